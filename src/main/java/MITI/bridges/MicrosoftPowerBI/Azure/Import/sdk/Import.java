/*
 * Builds an Import from a REST JSON object. The two date strings are copied as they are, and the
 * reports and datasets arrays are turned into PowerBIReport and DataSet objects.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * POJO representing an Import in the PowerBI REST API
 *
 */
public class Import {
	private String createdDateTime;
	private String updatedDateTime;
	private List<PowerBIReport> reports = new ArrayList<PowerBIReport>();
	private List<DataSet> datasets = new ArrayList<DataSet>();

	public Import(JSONObject json) {
		this.createdDateTime = (String) json.get("createdDateTime");
		this.updatedDateTime = (String) json.get("updatedDateTime");
		// If the "reports" key is missing or is not an array, the list stays empty, and entries
		// that are not objects are skipped; "datasets" below is handled the same way.
		Object val = json.get("reports");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					this.reports.add(new PowerBIReport((JSONObject) o));
				}
			}
		}
		val = json.get("datasets");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					this.datasets.add(new DataSet((JSONObject) o));
				}
			}
		}
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public String getUpdatedDateTime() {
		return updatedDateTime;
	}

	public List<PowerBIReport> getReports() {
		return reports;
	}

	public List<DataSet> getDatasets() {
		return datasets;
	}
}
