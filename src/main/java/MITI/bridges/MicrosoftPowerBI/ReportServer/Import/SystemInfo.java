package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * The report server's system information.
 */
public class SystemInfo {

	/**
	 * The JSON object is accepted but no field is read from it.
	 */
	public SystemInfo(JSONObject json) {
	}
}
