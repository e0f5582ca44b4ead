/*
 * Turns a dataflow definition file into a store model by rewriting it in memory as a tabular model
 * schema and handing that to the tabular model import. The mashup document is split into named
 * queries first. Each entity then takes and removes its query as the M partition of its table, so
 * only the queries that no entity claims become shared expressions. The model takes the file's
 * name and description and the tabular data type store.
 */
package MITI.bridges.MicrosoftPowerBI.DataflowFile.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.MicrosoftSqlServerAs.Import.DataModelSchema;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelDataTypeMapper;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelImport;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelObjectCache;
import MITI.bridges.MicrosoftSqlServerAs.Import.Util;
import MITI.bridges.datatypelib.MIRDataTypeLib;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The model of a dataflow from its definition (model.json): each entity is a table with its
 * attributes, fed by the Power Query query of the same name in the dataflow's mashup document; the
 * other queries are the shared expressions that the queries may name. A linked entity (a reference
 * to another dataflow's entity) adds a store connection to that dataflow.
 */
public class DataFlowImport {
	private final MIRLogger logger;

	public DataFlowImport(MIRLogger logger) {
		this.logger = logger;
	}

	@SuppressWarnings("unchecked")
	public MIRStoreModel importDataFlow(File modelJson) throws MIRException {
		JSONObject json = JsonUtil.parseJson(modelJson, StandardCharsets.UTF_8, logger);
		// A missing, empty or unparsable file, or one whose top value is not an object, stops the
		// import here with the file path in the message.
		if (json == null) {
			throw new MIRException(MBI_PWBI.ERROR_PARSING_RESPONSE_FROM_URL.getMessage(modelJson.getPath(), ""));
		}
		MIRStoreModel model = new MIRStoreModel();
		model.setName((String) json.get("name"));
		model.setDescription((String) json.get("description"));
		MIRDataTypeLib.setDataStore(model, TabularModelDataTypeMapper.get().getTargetDataStore());

		Object mashup = json.get("pbi:mashup");
		Map<String, String> queries = getQueries(mashup instanceof JSONObject ? (String) ((JSONObject) mashup).get("document") : null);

		JSONArray tables = new JSONArray();
		Object entities = json.get("entities");
		// If "entities" is missing or is not an array, an empty array is iterated, which gives a
		// model with no tables.
		for (Object entityObj : entities instanceof JSONArray ? (JSONArray) entities : new JSONArray()) {
			if (!(entityObj instanceof JSONObject)) {
				continue;
			}
			JSONObject entity = (JSONObject) entityObj;
			String name = (String) entity.get("name");
			JSONObject table = new JSONObject();
			table.put("name", name);
			table.put("description", entity.get("description"));
			table.put("columns", entity.get("attributes"));
			// remove is used rather than get, so a query used by an entity is not also emitted
			// below as an expression. An entity with no matching query gets no partitions.
			String query = queries.remove(name);
			if (query != null) {
				JSONObject source = new JSONObject();
				source.put("type", "m");
				source.put("expression", query);
				JSONObject partition = new JSONObject();
				partition.put("name", name);
				partition.put("source", source);
				JSONArray partitions = new JSONArray();
				partitions.add(partition);
				table.put("partitions", partitions);
			}
			tables.add(table);

			// A linked entity still becomes a table. It also records a connection whose text is
			// the referenced modelId, with a dataflow system type.
			if ("ReferenceEntity".equals(entity.get("$type"))) {
				String modelId = (String) entity.get("modelId");
				MBI_PWBI.DETECTED_DATAFLOW_LINKED_ENTITY.log(logger, name, modelId);
				MIRStoreConnection connection = Util.getConnection(model, modelId);
				connection.setStoreType((byte) 1);
				connection.setSystemType("MICROSOFT POWERBI DATAFLOW");
				connection.setConnection(modelId);
			}
		}
		JSONArray expressions = new JSONArray();
		queries.forEach((name, query) -> {
			JSONObject expression = new JSONObject();
			expression.put("name", name);
			expression.put("expression", query);
			expressions.add(expression);
		});
		JSONObject tabularModel = new JSONObject();
		tabularModel.put("tables", tables);
		tabularModel.put("expressions", expressions);
		JSONObject schema = new JSONObject();
		schema.put("model", tabularModel);
		new TabularModelImport(model, new TabularModelObjectCache(model), logger).processModel(new DataModelSchema(schema), null, false,
				model.getName());
		return model;
	}

	/**
	 * The shared queries of a section document ("section S; shared Q = let ... in ...; shared
	 * #\"Q 2\" = ...;") by name. Members end at a semicolon outside strings, quoted names and
	 * comments.
	 */
	private static Map<String, String> getQueries(String document) {
		Map<String, String> queries = new LinkedHashMap<>();
		if (document == null) {
			return queries;
		}
		int start = 0;
		// Scans one character at a time, jumping over string literals, line comments and block
		// comments so that a semicolon inside them does not end a member. start marks where the
		// current member begins.
		for (int i = 0; i < document.length(); i++) {
			char c = document.charAt(i);
			if (c == '"') {
				// A doubled quote is an escaped quote, so the search goes on past it. For "a""b",
				// the first search stops at index 2, index 3 is also a quote, so i moves to 3, and
				// the next search ends at index 5. A missing closing quote gives -1.
				do {
					i = document.indexOf('"', i + 1);
				} while (i >= 0 && i + 1 < document.length() && document.charAt(i + 1) == '"' && ++i > 0);
			} else if (c == '/' && document.startsWith("//", i)) {
				i = document.indexOf('\n', i);
			} else if (c == '/' && document.startsWith("/*", i)) {
				int end = document.indexOf("*/", i + 2);
				i = end < 0 ? -1 : end + 1;
			} else if (c == ';') {
				String member = document.substring(start, i).trim();
				start = i + 1;
				int equals = member.indexOf('=');
				// A member becomes a query only if it starts with "shared" and contains '='. A
				// header such as "section Section1" has no '=' and is dropped.
				if (member.startsWith("shared") && equals > 0) {
					String name = member.substring("shared".length(), equals).trim();
					// A quoted name #"Q 2" becomes Q 2: the #" prefix and the closing quote are
					// cut, and doubled quotes become one.
					queries.put(name.startsWith("#\"") ? name.substring(2, name.length() - 1).replace("\"\"", "\"") : name,
							member.substring(equals + 1).trim());
				}
			}
			// A -1 from any search means the rest of the document is an unclosed string or
			// comment, so scanning stops and no further member is read.
			if (i < 0) {
				break;
			}
		}
		return queries;
	}
}
