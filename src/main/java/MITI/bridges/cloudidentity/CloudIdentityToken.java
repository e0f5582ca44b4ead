/*
 * Holds cloud credentials in an EnumMap keyed by Credential and converts them to and from one
 * flow-style map string through SnakeYAML. JSON text loads because YAML reads it, and serialize
 * writes a single-line, double-quoted form. Absent or null values are left out in both directions.
 */
package MITI.bridges.cloudidentity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Credentials of a cloud identity, serialized as one JSON object keyed by the credentials' names.
 */
public class CloudIdentityToken {
	public enum Credential {
		ACCESS_KEY_ID("AccessKeyId"), SECRET_ACCESS_KEY("SecretAccessKey"), SESSION_TOKEN("SessionToken"),
		/**
		 * Each constant's name is its key in the serialized map; ACCESS_TOKEN and EXPIRE use
		 * snake_case keys, the rest PascalCase.
		 */
		EXPIRATION("Expiration"), ACCESS_TOKEN("access_token"), EXPIRE("expires_on");

		private final String name;

		Credential(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final Map<Credential, String> credentials = new EnumMap<Credential, String>(Credential.class);

	public CloudIdentityToken() {
	}

	public CloudIdentityToken(String serialized) {
		// A key that is absent or mapped to null leaves its credential unset; any other value, a
		// number included, is kept as its toString text.
		Map<?, ?> values = new Yaml().load(serialized);
		for (Credential credential : Credential.values())
			if (values.get(credential.getName()) != null)
				credentials.put(credential, values.get(credential.getName()).toString());
	}

	public CloudIdentityToken putCredentials(Credential credential, String value) {
		credentials.put(credential, value);
		return this;
	}

	public String getCredentials(Credential credential) {
		return credentials.get(credential);
	}

	public String serialize() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// EnumMap iterates in declaration order, so the written keys follow the Credential order,
		// not the order of the puts.
		credentials.forEach((credential, value) -> {
			if (value != null)
				values.put(credential.getName(), value);
		});
		DumperOptions json = new DumperOptions();
		json.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
		json.setDefaultScalarStyle(DumperOptions.ScalarStyle.DOUBLE_QUOTED);
		json.setSplitLines(false);
		return new Yaml(json).dump(values).trim();
	}
}
