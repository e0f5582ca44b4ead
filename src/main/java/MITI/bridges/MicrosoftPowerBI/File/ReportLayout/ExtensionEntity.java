package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A table of a model extension, with the measures the report adds to it.
 */
public class ExtensionEntity {
	private final String name;
	private final List<ExtensionMeasure> measures = new ArrayList<ExtensionMeasure>();

	ExtensionEntity(JSONObject json) {
		name = Json.string(json, "name");
		for (JSONObject measure : Json.objects(json, "measures"))
			measures.add(new ExtensionMeasure(measure));
	}

	public String getName() {
		return name;
	}

	public List<ExtensionMeasure> getMeasures() {
		return measures;
	}
}
