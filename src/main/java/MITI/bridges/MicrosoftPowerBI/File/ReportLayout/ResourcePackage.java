/*
 * Wraps one resource package and builds its items once, from the "items" array.
 */
package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A resource package of the report; type 0 holds custom visuals.
 */
public class ResourcePackage {
	private final JSONObject json;
	private final List<ResourceItem> items = new ArrayList<ResourceItem>();

	/**
	 * A null json, which ReportLayout passes when an entry has no resourcePackage, gives no items,
	 * a null name and type -1.
	 */
	ResourcePackage(JSONObject json) {
		this.json = json;
		for (JSONObject item : Json.objects(json, "items"))
			items.add(new ResourceItem(item));
	}

	public String getName() {
		return Json.string(json, "name");
	}

	/**
	 * A missing type gives -1, so it never equals 0.
	 */
	public long getType() {
		return (long) Json.number(json, -1, "type");
	}

	public List<ResourceItem> getItems() {
		return items;
	}
}
