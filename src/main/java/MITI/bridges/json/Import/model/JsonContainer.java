package MITI.bridges.json.Import.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import MITI.bridges.json.Import.metadata.DbType.FieldType;

/** An object or array of the inferred schema: its properties and nested containers, in the order seen. */
public class JsonContainer {
	private final String name;
	private final boolean isArray;
	private final Map<String, JsonContainer> containers = new LinkedHashMap<String, JsonContainer>();
	private final Map<String, JsonProperty> properties = new LinkedHashMap<String, JsonProperty>();
	final Map<String, Set<FieldType>> registeredTypes = new HashMap<String, Set<FieldType>>();

	public JsonContainer(String name, boolean isArray) {
		this.name = name;
		this.isArray = isArray;
	}

	public String getName() {
		return name;
	}

	public boolean isArray() {
		return isArray;
	}

	public Map<String, JsonContainer> getContainers() {
		return containers;
	}

	public Map<String, JsonProperty> getProperties() {
		return properties;
	}

	/** The child at the key, whatever its kind, or a new object. */
	public JsonContainer getOrCreateObject(String key) {
		return containers.computeIfAbsent(key, k -> new JsonContainer(k, false));
	}

	/** The array at the key, or a new one in place of an object there. */
	public JsonContainer createArray(String key) {
		JsonContainer container = containers.get(key);
		if (container == null || !container.isArray())
			containers.put(key, container = new JsonContainer(key, true));
		return container;
	}

	public void createProperty(String key, FieldType type) {
		properties.computeIfAbsent(key, k -> new JsonProperty()).types.add(type);
	}

	/** A scalar type that the child container at the key was also seen with. */
	public void registerType(String key, FieldType type) {
		registeredTypes.computeIfAbsent(key, k -> new LinkedHashSet<FieldType>()).add(type);
	}
}
