package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The config of a report layout: the model extensions that hold the report's own measures.
 */
public class ReportLayoutConfig {
	private final List<Extension> modelExtensions = new ArrayList<Extension>();

	ReportLayoutConfig(JSONObject json) {
		for (JSONObject extension : Json.objects(json, "modelExtensions"))
			modelExtensions.add(new Extension(extension));
	}

	public List<Extension> getModelExtensions() {
		return modelExtensions;
	}
}
