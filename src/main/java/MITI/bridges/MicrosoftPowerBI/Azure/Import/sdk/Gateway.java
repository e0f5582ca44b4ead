/*
 * Holds one gateway read from a Power BI JSON object. The constructor copies the id, name and type
 * and keeps the numeric gatewayId when one is present. It also parses the gatewayAnnotation string
 * as a second JSON document to get the gateway version and machine.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.util.log.MIRLogger;

import org.json.simple.JSONObject;

/**
 * POJO representing a Gateway in the POWER BI API
 *
 */
public class Gateway {

	private String id;
	private String name;
	private String type;
	/**
	 * This is a primitive long, so a missing or non-numeric gatewayId leaves it at 0 rather than
	 * null.
	 */
	private long gatewayId;
	private String gatewayVersion;
	private String gatewayMachine;
	
	public Gateway(JSONObject json) {
		this.setId((String) json.get("id"));
		this.setName((String) json.get("name"));
		this.setType((String) json.get("type"));
		// gatewayId is kept only when the answer holds it as a number; the service's answers name
		// a gateway by its id alone.
		if (json.get("gatewayId") instanceof Long) {
			this.setGatewayId((Long) json.get("gatewayId"));
		}
		
		Object o = json.get("gatewayAnnotation");
		// gatewayAnnotation holds JSON encoded inside a string value. It therefore needs its own
		// parse through JsonUtil before its keys can be read, and when the value is absent or not
		// a string, version and machine stay null.
		if (o!=null && o instanceof String) {
			JSONObject gwAnnotation = JsonUtil.parseJson((String) o, MIRLogger.getLogger());
			setGatewayVersion((String) gwAnnotation.get("gatewayVersion"));
			setGatewayMachine((String) gwAnnotation.get("gatewayMachine"));
		}
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public long getGatewayId() {
		return gatewayId;
	}
	public void setGatewayId(long gatewayId) {
		this.gatewayId = gatewayId;
	}
	public String getGatewayVersion() {
		return gatewayVersion;
	}
	public void setGatewayVersion(String gatewayVersion) {
		this.gatewayVersion = gatewayVersion;
	}
	public String getGatewayMachine() {
		return gatewayMachine;
	}
	public void setGatewayMachine(String gatewayMachine) {
		this.gatewayMachine = gatewayMachine;
	}
}
