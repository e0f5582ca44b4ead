package MITI.bridges.qliksense.Import.WebSocketClient;

/**
 * A controller of an engine session, which an app import may hand to createWebsocketController.
 */
public interface IController {
}
