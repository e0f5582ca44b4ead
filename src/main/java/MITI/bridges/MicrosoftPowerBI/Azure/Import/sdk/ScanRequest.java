package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a workspace scan request and its status in the PowerBI REST API
 *
 */
public class ScanRequest {
	private String id;
	private String status;
	private String error;

	/**
	 * An error object gives the error text "code: message".
	 */
	public ScanRequest(JSONObject json) {
		this.id = (String) json.get("id");
		this.status = (String) json.get("status");
		Object errorObj = json.get("error");
		if (errorObj instanceof JSONObject) {
			this.error = ((JSONObject) errorObj).get("code") + ": " + ((JSONObject) errorObj).get("message");
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * NotStarted, Running, Succeeded or Failed.
	 */
	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}
}
