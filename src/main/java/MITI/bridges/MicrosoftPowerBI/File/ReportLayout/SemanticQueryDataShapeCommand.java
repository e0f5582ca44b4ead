package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The query command of a visual; its extension holds measures the visual defines.
 */
public class SemanticQueryDataShapeCommand {
	private final JSONObject json;

	SemanticQueryDataShapeCommand(JSONObject json) {
		this.json = json;
	}

	public Extension getExtension() {
		JSONObject extension = Json.object(json, "Extension");
		if (extension == null)
			extension = Json.object(json, "Query", "Extension");
		return extension == null ? null : new Extension(extension);
	}
}
