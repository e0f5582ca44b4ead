package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.Comparator;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A visual on a page: its place, its config and its query, both JSON written as strings. Containers
 * sort from top to bottom, then left to right, then by depth.
 */
public class VisualContainer implements Comparable<VisualContainer> {
	private static final Comparator<VisualContainer> ORDER = Comparator.<VisualContainer>comparingDouble(c -> c.get("y"))
			.thenComparingDouble(c -> c.get("x")).thenComparingDouble(c -> c.get("z"));

	private final JSONObject json;

	VisualContainer(JSONObject json) {
		this.json = json;
	}

	private double get(String key) {
		return Json.number(json, 0, key);
	}

	public int compareTo(VisualContainer other) {
		return ORDER.compare(this, other);
	}

	public VisualContainerConfig getConfig() {
		JSONObject config = Json.parsed(json, "config");
		return new VisualContainerConfig(config != null ? config : new JSONObject());
	}

	public String getQuery() {
		return Json.string(json, "query");
	}

	public String getFilters() {
		return Json.string(json, "filters");
	}

	public String getDataTransforms() {
		return Json.string(json, "dataTransforms");
	}

	public SemanticQueryDataShapeCommand getSemanticQuery() {
		JSONObject query = Json.parsed(json, "query");
		JSONObject command = Json.object(query, "Commands", "SemanticQueryDataShapeCommand");
		return command == null ? null : new SemanticQueryDataShapeCommand(command);
	}
}
