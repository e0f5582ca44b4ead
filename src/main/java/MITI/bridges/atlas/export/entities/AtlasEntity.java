package MITI.bridges.atlas.export.entities;

import MITI.bridges.atlas.export.types.AtlasTypeDef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * An Atlas entity being made: its type, name, qualified name, attributes, references to other entities and, for a
 * process, the mapping of the columns it reads to the columns it writes. Its guid is negative, as Atlas wants for an
 * entity to create, and unique in the run.
 */
public class AtlasEntity implements JSONAware {
	private static final AtomicLong guids = new AtomicLong();

	private final String guid = String.valueOf(-guids.incrementAndGet());
	private final String typeName;
	private final String displayText;
	private final boolean proxy;
	private final boolean incomplete;
	private String name;
	private String qualifiedName;
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final Map<String, Object> relationshipAttributes = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> datasetMappings = new LinkedHashMap<>();

	public AtlasEntity(String name, String typeName, String displayText, boolean proxy, boolean incomplete) {
		this.name = name;
		this.typeName = typeName;
		this.displayText = displayText;
		this.proxy = proxy;
		this.incomplete = incomplete;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	/** The type the entity was made with; no export changes it. */
	public String getOriginalTypeName() {
		return typeName;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	/** The text put before the encoded name in a qualified name: none for the types of these exports. */
	public String getQualifiedNameDelimiter() {
		return "";
	}

	public String getGuid() {
		return guid;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/** Refers to the parent from the type's attribute of the parent's type, as a relationship attribute or else a plain one. */
	public void addNonLeafAttributes(AtlasEntity parent, AtlasTypeDef typeDef, boolean relationship) {
		String attribute = typeDef.getAttributeOfType(parent.getTypeName());
		if (attribute != null)
			(relationship ? relationshipAttributes : attributes).put(attribute, parent.getObjectId());
	}

	/** Maps a column of the source data set to one of the sink, under the pair of data sets. */
	public void addColumnMapping(AtlasEntity source, AtlasEntity sink, String sourceName, String sinkName) {
		Map<String, Object> mapping = datasetMappings.computeIfAbsent(source.getQualifiedName() + "\n" + sink.getQualifiedName(), k -> {
			Map<String, Object> datasets = new LinkedHashMap<>();
			datasets.put("Source", source.getQualifiedName());
			datasets.put("Sink", sink.getQualifiedName());
			Map<String, Object> datasetMapping = new LinkedHashMap<>();
			datasetMapping.put("DatasetMapping", datasets);
			datasetMapping.put("ColumnMapping", new ArrayList<Object>());
			return datasetMapping;
		});
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("Source", sourceName);
		columns.put("Sink", sinkName);
		((List<Object>) mapping.get("ColumnMapping")).add(columns);
	}

	/** How Atlas finds the entity from another request: its type and qualified name. */
	public Map<String, Object> getObjectId() {
		Map<String, Object> id = new LinkedHashMap<>();
		id.put("typeName", typeName);
		id.put("uniqueAttributes", Map.of("qualifiedName", qualifiedName));
		return id;
	}

	@Override
	public String toJSONString() {
		Map<String, Object> values = new LinkedHashMap<>(attributes);
		values.put("qualifiedName", qualifiedName);
		values.put("name", name);
		if (!datasetMappings.isEmpty())
			values.put("columnMapping", JSONValue.toJSONString(new ArrayList<>(datasetMappings.values())));
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("typeName", typeName);
		json.put("guid", guid);
		json.put("displayText", displayText);
		json.put("isProxy", proxy);
		json.put("isIncomplete", incomplete);
		json.put("attributes", values);
		json.put("relationshipAttributes", relationshipAttributes);
		return JSONValue.toJSONString(json);
	}
}
