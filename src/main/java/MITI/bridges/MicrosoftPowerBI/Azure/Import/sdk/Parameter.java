package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a Parameter in the PowerBI REST API
 *
 */
public class Parameter {
	
	/**
	 * The JSON object is accepted but no field is read from it.
	 */
	public Parameter(JSONObject o) {
		
	}

}
