package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The config of a visual container: its name and, for a single visual, its definition.
 */
public class VisualContainerConfig {
	private final JSONObject json;

	VisualContainerConfig(JSONObject json) {
		this.json = json;
	}

	public String getName() {
		return Json.string(json, "name");
	}

	/** The single visual, or null when there is none with a visual type (a group of visuals). */
	public VisualDefinition getVisualDefinition() {
		JSONObject visual = Json.object(json, "singleVisual");
		return Json.string(visual, "visualType") == null ? null : new VisualDefinition(visual);
	}
}
