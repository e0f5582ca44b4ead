/*
 * Holds one link from a dataset to a dataflow. It reads the "datasetObjectId", "workspaceObjectId"
 * and "dataflowObjectId" keys into read-only fields, and DataSet collects these links through
 * addDatasetToDataflowLink.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a DataSetToDataFlow in the POWER BI API
 *
 */
public class DatasetToDataflowLink {

	private String datasetId;
	private String workspaceId;
	private String dataflowId;
	
	public DatasetToDataflowLink(JSONObject json) {
		this.datasetId = (String) json.get("datasetObjectId");
		this.workspaceId = (String) json.get("workspaceObjectId");
		this.dataflowId = (String) json.get("dataflowObjectId");
	}

	public String getDatasetId() {
		return this.datasetId;
	}
	
	public String getWorkspaceId() {
		return this.workspaceId;
	}

	public String getDataflowId() {
		return this.dataflowId;
	}
}
