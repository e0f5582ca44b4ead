package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The Report/Layout part of a Power BI file: its pages (sections) of visuals, its resource packages
 * and, in its config, the measures the report adds to the model.
 */
public class ReportLayout {
	private final JSONObject json;
	private final List<ResourcePackage> resourcePackages = new ArrayList<ResourcePackage>();
	private final List<ReportSection> sections = new ArrayList<ReportSection>();

	public ReportLayout(JSONObject json) {
		this.json = json;
		for (JSONObject resourcePackage : Json.objects(json, "resourcePackages"))
			resourcePackages.add(new ResourcePackage(Json.object(resourcePackage, "resourcePackage")));
		for (JSONObject section : Json.objects(json, "sections"))
			sections.add(new ReportSection(section));
	}

	public ReportLayoutConfig getConfig() {
		JSONObject config = Json.parsed(json, "config");
		return config == null ? null : new ReportLayoutConfig(config);
	}

	public List<ResourcePackage> getResourcePackages() {
		return resourcePackages;
	}

	public List<ReportSection> getSections() {
		return sections;
	}

	/** The resource package named after a visual type (a custom visual's), or null. */
	public ResourcePackage getResourcePackage(String visualType) {
		for (ResourcePackage resourcePackage : resourcePackages)
			if (visualType.equals(resourcePackage.getName()))
				return resourcePackage;
		return null;
	}
}
