package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * An item of a resource package; type 5 is a custom visual.
 */
public class ResourceItem {
	private final JSONObject json;

	ResourceItem(JSONObject json) {
		this.json = json;
	}

	public long getType() {
		return (long) Json.number(json, -1, "type");
	}

	public String getPath() {
		return Json.string(json, "path");
	}
}
