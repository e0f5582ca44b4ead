/*
 * Holds one datasource instance from a scan: its id, type, gateway id and a flat map of connection
 * details. The constructor copies the string entries of connectionDetails into a HashMap.
 * compareTo lets instances be sorted by datasourceId.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * POJO representing a datasourceInstance in the POWER BI API
 *
 */
@SuppressWarnings("unchecked")
public class DataSourceInstance implements Comparable<DataSourceInstance> {

	private String datasourceId;
	private String datasourceType;
	private String gatewayId;
	/**
	 * Starts empty, so a JSON object without connectionDetails still gives an empty map rather
	 * than null.
	 */
	private Map<String, String> connectionDetails = new HashMap<String, String>();
	
	public DataSourceInstance(JSONObject json) {
		this.datasourceId = (String) json.get("datasourceId");
		this.datasourceType = (String) json.get("datasourceType");
		this.gatewayId = (String) json.get("gatewayId");
		Object obj = json.get("connectionDetails");
		if (obj instanceof JSONObject) {
			JSONObject cdJson = (JSONObject) obj;
			for (Object key : cdJson.keySet()) {
				Object value= cdJson.get(key);
				// Keeps only string-to-string pairs. For {"server":"s1","port":1433}, only server
				// is kept, because the numeric port value is dropped.
				if (key instanceof String && value instanceof String) {
					this.connectionDetails.put((String)key, (String)value);
				}
			}
		}
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getDatasourceType() {
		return datasourceType;
	}

	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public Map<String, String> getConnectionDetails() {
		return connectionDetails;
	}

	public void setConnectionDetails(Map<String, String> connectionDetails) {
		this.connectionDetails = connectionDetails;
	}

	/**
	 * Orders by datasourceId when both ids are present. An instance without an id comes after those
	 * with one, and two without compare equal.
	 */
	@Override
	public int compareTo(DataSourceInstance o) {
		// String.compareTo is case-sensitive and compares by char code, so "B" sorts before "a".
		if (this.getDatasourceId()!=null && o.getDatasourceId()!=null) {
			return this.getDatasourceId().compareTo(o.getDatasourceId());
		}
		else {
			return this.getDatasourceId()==null && o.getDatasourceId()==null ? 0 : this.getDatasourceId()==null ? 1 : -1;
		}
	}
	
	
}
