package MITI.bridges.MicrosoftPowerBI.Azure.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * An Azure cloud as the Power BI environment discovery describes it: its name, its services by
 * name (aad, powerbi-backend, powerbi-frontend, ...) and the application ids of its clients.
 */
public class CloudEnvironment {
	private final String name;
	private final Map<String, CloudService> services = new HashMap<>();
	private final Map<String, String> clientAppIds = new HashMap<>();

	private CloudEnvironment(String name) {
		this.name = name;
	}

	/**
	 * The environments of {"environments":[{"cloudName", "services":[{"name", "endpoint",
	 * "resourceId"}], "clients":[{"name", "appId"}]}]}; none for null.
	 */
	public static List<CloudEnvironment> parseEnvironments(JSONObject json) {
		List<CloudEnvironment> environments = new ArrayList<>();
		Object val = json == null ? null : json.get("environments");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					JSONObject envJson = (JSONObject) o;
					CloudEnvironment env = new CloudEnvironment((String) envJson.get("cloudName"));
					for (JSONObject s : objects(envJson.get("services"))) {
						env.services.put((String) s.get("name"), new CloudService((String) s.get("endpoint"), (String) s.get("resourceId")));
					}
					for (JSONObject c : objects(envJson.get("clients"))) {
						env.clientAppIds.put((String) c.get("name"), (String) c.get("appId"));
					}
					environments.add(env);
				}
			}
		}
		return environments;
	}

	private static List<JSONObject> objects(Object array) {
		List<JSONObject> objects = new ArrayList<>();
		if (array instanceof JSONArray) {
			for (Object o : (JSONArray) array) {
				if (o instanceof JSONObject) {
					objects.add((JSONObject) o);
				}
			}
		}
		return objects;
	}

	/**
	 * The public Azure cloud.
	 */
	public static CloudEnvironment getDefaultGlobalCloudEnvironment() {
		CloudEnvironment env = new CloudEnvironment("GlobalCloud");
		env.services.put("aad", new CloudService("https://login.microsoftonline.com", null));
		env.services.put("powerbi-backend", new CloudService("https://api.powerbi.com", "https://analysis.windows.net/powerbi/api"));
		env.services.put("powerbi-frontend", new CloudService("https://app.powerbi.com", null));
		return env;
	}

	public String getName() {
		return name;
	}

	/**
	 * The named service, or null.
	 */
	public CloudService getService(String serviceName) {
		return services.get(serviceName);
	}

	/**
	 * The application id of the named client, or null.
	 */
	public String getClientAppId(String clientName) {
		return clientAppIds.get(clientName);
	}
}
