/*
 * Wraps one report page. The constructor builds its visual containers once, in the order they
 * appear in the file. Name and display name are read from the JSON on each call.
 */
package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A page of the report, with its visual containers.
 */
public class ReportSection {
	private final JSONObject json;
	private final List<VisualContainer> visualContainers = new ArrayList<VisualContainer>();

	ReportSection(JSONObject json) {
		this.json = json;
		// Containers keep the file's order; sorting them by position is left to the caller.
		for (JSONObject container : Json.objects(json, "visualContainers"))
			visualContainers.add(new VisualContainer(container));
	}

	public String getName() {
		return Json.string(json, "name");
	}

	public String getDisplayName() {
		return Json.string(json, "displayName");
	}

	/**
	 * A missing ordinal gives 0, and a fraction is truncated, so 2.7 becomes 2.
	 */
	public Integer getOrdinal() {
		return (int) Json.number(json, 0, "ordinal");
	}

	public List<VisualContainer> getVisualContainers() {
		return visualContainers;
	}
}
