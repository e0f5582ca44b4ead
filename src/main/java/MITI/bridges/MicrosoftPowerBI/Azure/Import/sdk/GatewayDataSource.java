package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a data source of a gateway in the PowerBI REST API
 *
 */
public class GatewayDataSource {

	/**
	 * The JSON object is accepted but no field is read from it.
	 */
	public GatewayDataSource(JSONObject json) {
	}
}
