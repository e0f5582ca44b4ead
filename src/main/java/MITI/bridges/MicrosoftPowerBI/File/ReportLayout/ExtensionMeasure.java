package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A measure the report adds to a table: its name, DAX expression and data type.
 */
public class ExtensionMeasure {
	private final JSONObject json;

	ExtensionMeasure(JSONObject json) {
		this.json = json;
	}

	public String getName() {
		return Json.string(json, "name");
	}

	public String getExpression() {
		return Json.string(json, "expression");
	}

	public Object getDatatype() {
		return Json.get(json, "dataType");
	}
}
