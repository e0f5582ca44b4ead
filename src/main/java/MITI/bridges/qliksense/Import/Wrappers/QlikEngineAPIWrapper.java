/*
 * Wraps one engine session for one app. Requests go out as JSON-RPC 2.0 messages carrying a rising
 * id and the handle of the opened app. The socket's listener thread puts every parsed message, and
 * a marker for a closed session, on a queue that call drains until it finds the answer with its
 * own id. openDoc must be called before app methods so their requests carry the app's handle. In
 * restore mode there is no socket at all, and call only reads saved files.
 */
package MITI.bridges.qliksense.Import.Wrappers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import MITI.MIRException;
import MITI.bridges.qliksense.Import.WEBSOCKET_SECURITY_TYPE;
import MITI.util.rest.RestUtil;

/**
 * A session with the engine's JSON-RPC API over the websocket engineUrl/app/appId, each answer awaited for timeout
 * seconds. With backup, each answer is also saved as backup/appId/Method.json; with restore, no socket is opened and
 * the answers are read from restore/appId/Method.json, a missing one being null.
 */
public class QlikEngineAPIWrapper {
	private final String appId, backup, restore;
	private final int timeout;
	/**
	 * Written by the websocket thread and read by the caller's thread; the blocking queue hands
	 * messages between them.
	 */
	private final BlockingQueue<JsonObject> messages = new LinkedBlockingQueue<JsonObject>();
	private WebSocketClient socket;
	/**
	 * handle stays -1 (the global context) until openDoc sets it. requestId is bumped before each
	 * send, so the first request has id 1.
	 */
	private int handle = -1, requestId;

	public QlikEngineAPIWrapper(String appId, String engineUrl, String certificate, String certificatePassword,
			String userDirectory, String user, String backup, String restore, List<String> qmlNames, String token,
			WEBSOCKET_SECURITY_TYPE security, int timeout, int inMemoryMax, boolean useInMemoryCache)
			throws IOException, URISyntaxException, MIRException {
		this.appId = appId;
		this.backup = backup;
		this.restore = restore;
		this.timeout = timeout;
		// With restore set, socket stays null; close copes with that and call never touches it.
		if (restore != null)
			return;
		Map<String, String> headers = new HashMap<String, String>();
		// A token session sends a bearer token. Otherwise the user directory and id go in the
		// X-Qlik-User header, and no header is added when user is null.
		if (security == WEBSOCKET_SECURITY_TYPE.TOKEN)
			headers.put("Authorization", "Bearer " + token);
		else if (user != null)
			headers.put("X-Qlik-User", "UserDirectory=" + userDirectory + "; UserId=" + user);
		socket = new WebSocketClient(new URI(engineUrl + "/app/" + RestUtil.encodeUrlParameter(appId)), headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(String message) {
				messages.add(JsonParser.parseString(message).getAsJsonObject());
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Queuing a marker lets a call waiting on the queue fail at once instead of
				// waiting out its timeout.
				JsonObject closed = new JsonObject();
				closed.addProperty("closed", code + " " + reason);
				messages.add(closed);
			}

			@Override
			public void onError(Exception e) {
			}
		};
		try {
			// On failure, the message polled from the queue is the close marker if the socket
			// closed, or null if nothing arrived.
			if (!socket.connectBlocking(timeout, TimeUnit.SECONDS))
				throw new MIRException("Cannot open the engine session " + socket.getURI() + ": " + messages.poll());
		} catch (InterruptedException e) {
			throw new MIRException(e);
		}
	}

	/** Opens the app, with or without its data; the later calls go to the app. */
	public void openDoc(boolean noData) throws Exception {
		JsonObject params = new JsonObject();
		params.addProperty("qDocName", appId);
		params.addProperty("qNoData", noData);
		JsonObject result = call("OpenDoc", params);
		// A restore with no saved OpenDoc answer falls back to handle 1.
		handle = result == null ? 1 : result.getAsJsonObject("qReturn").get("qHandle").getAsInt();
	}

	/** The result of the method; an error answer, a closed session or no answer in time ends in MIRException. */
	public JsonObject call(String method, JsonObject params) throws Exception {
		// Built even without backup or restore; String.valueOf keeps a null backup from throwing,
		// and the path is only used when one of them is set.
		File saved = new File(new File(restore != null ? restore : String.valueOf(backup), appId), method + ".json");
		if (restore != null)
			return saved.exists() ? JsonParser.parseString(Files.readString(saved.toPath())).getAsJsonObject() : null;
		JsonObject request = new JsonObject();
		request.addProperty("jsonrpc", "2.0");
		request.addProperty("id", ++requestId);
		request.addProperty("handle", handle);
		request.addProperty("method", method);
		request.add("params", params);
		socket.send(request.toString());
		JsonObject answer;
		// Messages without an id, or with another request's id, are dropped. For example, while
		// waiting for id 3, an answer with id 2 is discarded. The timeout applies to each poll, so
		// a steady flow of other messages can stretch the total wait.
		do {
			answer = messages.poll(timeout, TimeUnit.SECONDS);
			if (answer == null || answer.has("closed"))
				throw new MIRException("The engine gave no answer to " + method + (answer == null ? "" : ": " + answer.get("closed")));
		} while (!answer.has("id") || answer.get("id").getAsInt() != requestId);
		if (answer.has("error"))
			throw new MIRException("The engine answered " + method + " with " + answer.get("error"));
		JsonObject result = answer.getAsJsonObject("result");
		// Each answer is saved under its method name, so a later call of the same method
		// overwrites the earlier file.
		if (backup != null) {
			saved.getParentFile().mkdirs();
			Files.writeString(saved.toPath(), result.toString());
		}
		return result;
	}

	public void close() {
		if (socket != null)
			socket.close();
	}
}
