package MITI.bridges.atlas.export.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * An Atlas entity type: its name, its super type (null for a type that the catalog already has) and its own
 * attributes with their types. Every type has the attributes of Atlas' Asset.
 */
public class AtlasTypeDef implements JSONAware {
	private static final List<String> ASSET_ATTRIBUTES = List.of("qualifiedName", "name", "description", "owner");

	private final String name;
	private final String superType;
	private final Map<String, String> attributes;

	public AtlasTypeDef(String name, String superType, Map<String, String> attributes) {
		this.name = name;
		this.superType = superType;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	/** True for a type that the export must create. */
	public boolean isNew() {
		return superType != null;
	}

	public boolean hasAttribute(String attrName) {
		return attributes.containsKey(attrName) || ASSET_ATTRIBUTES.contains(attrName);
	}

	/** The attribute whose type is typeName, or null. */
	public String getAttributeOfType(String typeName) {
		for (Map.Entry<String, String> attribute : attributes.entrySet())
			if (attribute.getValue().equals(typeName))
				return attribute.getKey();
		return null;
	}

	@Override
	public String toJSONString() {
		List<Map<String, Object>> attributeDefs = new ArrayList<>();
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			Map<String, Object> def = new LinkedHashMap<>();
			def.put("name", attribute.getKey());
			def.put("typeName", attribute.getValue());
			def.put("isOptional", true);
			def.put("cardinality", "SINGLE");
			attributeDefs.add(def);
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("category", "ENTITY");
		json.put("name", name);
		json.put("superTypes", superType == null ? List.of() : List.of(superType));
		json.put("attributeDefs", attributeDefs);
		return JSONValue.toJSONString(json);
	}
}
