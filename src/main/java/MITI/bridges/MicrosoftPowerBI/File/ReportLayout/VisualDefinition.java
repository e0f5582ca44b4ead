package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A single visual: its type, texts, the query of its prototype and the projections that put the
 * query's columns on the visual's roles (axes).
 */
public class VisualDefinition {
	private final JSONObject json;

	VisualDefinition(JSONObject json) {
		this.json = json;
	}

	public String getVisualType() {
		return Json.string(json, "visualType");
	}

	public boolean isHidden() {
		return "hidden".equals(Json.string(json, "display", "mode"));
	}

	/** The text of each paragraph of a text box. */
	public List<String> getTextValues() {
		List<String> values = new ArrayList<String>();
		for (JSONObject paragraph : Json.objects(json, "objects", "general", "properties", "paragraphs")) {
			StringBuilder text = new StringBuilder();
			for (JSONObject run : Json.objects(paragraph, "textRuns"))
				text.append(Json.string(run, "value"));
			values.add(text.toString());
		}
		return values;
	}

	public String getImageFileName() {
		return Json.string(json, "objects", "general", "properties", "imageUrl", "expr", "ResourcePackageItem", "ItemName");
	}

	public String getTooltip() {
		return Json.literal(json, "vcObjects", "visualLink", "properties", "tooltip");
	}

	public String getShowText() {
		return Json.literal(json, "objects", "text", "properties", "text");
	}

	public String getTitle() {
		return Json.literal(json, "vcObjects", "title", "properties", "text");
	}

	public PrototypeQuery getPrototypeQuery() {
		JSONObject query = Json.object(json, "prototypeQuery");
		return query == null ? null : new PrototypeQuery(query);
	}

	/** The query references of each role, or null when the visual has no projections. */
	public Map<String, List<String>> getProjections() {
		JSONObject projections = Json.object(json, "projections");
		if (projections == null)
			return null;
		Map<String, List<String>> roles = new LinkedHashMap<String, List<String>>();
		for (Object role : projections.keySet()) {
			List<String> refs = new ArrayList<String>();
			for (JSONObject projection : Json.objects(projections, (String) role))
				refs.add(Json.string(projection, "queryRef"));
			roles.put((String) role, refs);
		}
		return roles;
	}

	/** The display name given to each query reference. */
	public Map<String, String> getColumnProperties() {
		Map<String, String> names = new HashMap<String, String>();
		JSONObject properties = Json.object(json, "columnProperties");
		if (properties != null)
			for (Object ref : properties.keySet())
				if (Json.string(properties, (String) ref, "displayName") != null)
					names.put((String) ref, Json.string(properties, (String) ref, "displayName"));
		return names;
	}
}
