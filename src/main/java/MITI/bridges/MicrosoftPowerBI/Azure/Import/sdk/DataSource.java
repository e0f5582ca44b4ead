package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * POJO representing a Datasource of a dataset in the PowerBI REST API
 *
 */
public class DataSource {
	private String datasourceType;
	private Map<String, String> connectionDetails = new HashMap<String, String>();

	/**
	 * As in DataSourceInstance, only the string connection details are kept.
	 */
	public DataSource(JSONObject json) {
		this.datasourceType = (String) json.get("datasourceType");
		Object obj = json.get("connectionDetails");
		if (obj instanceof JSONObject) {
			JSONObject cdJson = (JSONObject) obj;
			for (Object key : cdJson.keySet()) {
				Object value = cdJson.get(key);
				if (key instanceof String && value instanceof String) {
					this.connectionDetails.put((String) key, (String) value);
				}
			}
		}
	}

	public String getDatasourceType() {
		return datasourceType;
	}

	public Map<String, String> getConnectionDetails() {
		return connectionDetails;
	}
}
