package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A table of a visual's query; a schema ("extension") marks a table of the report's own measures.
 */
public class FromTable {
	private final JSONObject json;

	FromTable(JSONObject json) {
		this.json = json;
	}

	public String getEntity() {
		return Json.string(json, "Entity");
	}

	public String getSchema() {
		return Json.string(json, "Schema");
	}
}
