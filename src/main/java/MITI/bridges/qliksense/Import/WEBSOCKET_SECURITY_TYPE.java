package MITI.bridges.qliksense.Import;

/**
 * How an engine session authenticates: with a cloud token, or as the user of a server's certificate.
 */
public enum WEBSOCKET_SECURITY_TYPE {
	TOKEN, CERTIFICATE
}
