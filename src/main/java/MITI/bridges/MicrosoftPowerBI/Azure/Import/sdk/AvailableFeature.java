/*
 * Holds one feature entry read from a Power BI JSON object, with its name, state and extended
 * state copied once and then exposed read-only.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing an AvailableFeature in the POWER BI API
 *
 */
public class AvailableFeature {

	private String name;
	private String state;
	private String extendedState;
	
	/**
	 * A missing key leaves its field null, and a non-string value under a key makes the cast throw
	 * ClassCastException.
	 */
	public AvailableFeature(JSONObject json) {
		this.name = (String) json.get("name");
		this.state = (String) json.get("state");
		this.extendedState = (String) json.get("extendedState");
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getExtendedState() {
		return extendedState;
	}
}
