/*
 * Holds the result of one Power BI workspace scan. The JSON constructor turns the workspaces array
 * into Group objects, which in turn build their datasets, reports and other content. It also turns
 * the datasourceInstances array into DataSourceInstance objects. Gateways are not read from the
 * JSON and are supplied through setGateways. The no-argument constructor leaves all three lists
 * empty.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The result of the metadata enrichment through the Power BI REST API
 *
 */
@SuppressWarnings("unchecked")
public class ScanResult {
	
	private List<Group> workspaces = new ArrayList<Group>();
	private List<DataSourceInstance> datasourceInstances = new ArrayList<DataSourceInstance>();
	/**
	 * No constructor fills this list. It holds only what setGateways or callers of getGateways put
	 * into it.
	 */
	private List<Gateway> gateways = new ArrayList<Gateway>();
	
	public ScanResult() {
	}
	
	public ScanResult(JSONObject json) {
		Object val = json.get("workspaces");
		if (val instanceof JSONArray) {
			JSONArray workspacesJson = (JSONArray) val;
			for (Object o : workspacesJson) {
				if (o instanceof JSONObject) {
					this.workspaces.add(new Group((JSONObject) o));
				}
			}
		}
		val = json.get("datasourceInstances");
		if (val instanceof JSONArray) {
			JSONArray dsiJson = (JSONArray) val;
			for (Object o : dsiJson) {
				if (o instanceof JSONObject) {
					this.datasourceInstances.add(new DataSourceInstance((JSONObject) o));
				}
			}
		}
	}

	public List<Group> getWorkspaces() {
		return workspaces;
	}

	public void setWorkspaces(List<Group> workspaces) {
		this.workspaces = workspaces;
	}

	public List<DataSourceInstance> getDatasourceInstances() {
		return datasourceInstances;
	}

	public void setDatasourceInstances(List<DataSourceInstance> datasourceInstances) {
		this.datasourceInstances = datasourceInstances;
	}
	
	/**
	 * Searches linearly by exact, case-sensitive datasourceId and returns the first match or null.
	 * The argument must not be null because equals is called on it, and instances without an id
	 * never match.
	 */
	public DataSourceInstance getDatasourceInstance(String datasourceId) {
		for (DataSourceInstance dsi : this.datasourceInstances) {
			if (datasourceId.equals(dsi.getDatasourceId())) {
				return dsi;
			}
		}
		return null;
	}

	public List<Gateway> getGateways() {
		return gateways;
	}

	public void setGateways(List<Gateway> gateways) {
		this.gateways = gateways;
	}

	

}
