/*
 * Reads one report page from JSON: its internal name, its display name and its order. Each is null
 * when its key is absent, and the order is read as a JSON integer.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a report Page in the PowerBI REST API
 *
 */
public class PowerBIReportPage {
	private String name;
	private String displayName;
	private Long order;

	public PowerBIReportPage(JSONObject json) {
		this.name = (String) json.get("name");
		this.displayName = (String) json.get("displayName");
		this.order = (Long) json.get("order");
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Long getOrder() {
		return order;
	}
}
