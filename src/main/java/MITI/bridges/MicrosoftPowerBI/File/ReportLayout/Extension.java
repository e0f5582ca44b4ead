package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A model extension: tables of the model that the report adds measures to.
 */
public class Extension {
	private final List<ExtensionEntity> entities = new ArrayList<ExtensionEntity>();

	Extension(JSONObject json) {
		for (JSONObject entity : Json.objects(json, "entities"))
			entities.add(new ExtensionEntity(entity));
	}

	public List<ExtensionEntity> getEntities() {
		return entities;
	}
}
