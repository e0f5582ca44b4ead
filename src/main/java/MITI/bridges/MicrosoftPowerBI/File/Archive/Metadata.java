package MITI.bridges.MicrosoftPowerBI.File.Archive;

import org.json.simple.JSONObject;

/**
 * The Metadata part of a Power BI file.
 */
public class Metadata {
	private final JSONObject json;

	Metadata(JSONObject json) {
		this.json = json;
	}

	public String getFileDescription() {
		return (String) json.get("FileDescription");
	}
}
