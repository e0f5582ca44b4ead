package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a modified Workspace in the PowerBI REST API
 *
 */
public class ModifiedWorkspace {

	/**
	 * The JSON object is accepted but no field is read from it.
	 */
	public ModifiedWorkspace(JSONObject json) {
	}
}
