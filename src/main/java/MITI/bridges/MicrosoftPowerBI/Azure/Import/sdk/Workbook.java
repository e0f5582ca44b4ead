package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a Workbook in the PowerBI REST API
 *
 */
public class Workbook {

	/**
	 * The JSON object is accepted but no field is read from it.
	 */
	public Workbook(JSONObject json) {
	}
}
