/*
 * Builds the store model of one Power BI dataset from the dataset's REST metadata. importDataSet
 * first fills the model from the catalog content and attaches it. It then rebuilds the dataset
 * schema as a tabular model JSON in getTabularModel and runs the tabular model import on it.
 * Finally it adds a store connection for each listed data source and each dataflow link. Any
 * failure after the model is attached is logged, and the partly filled model is still returned.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSource;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DatasetToDataflowLink;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Expression;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Table;
import MITI.bridges.MicrosoftSqlServerAs.Import.DataModelSchema;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelDataTypeMapper;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelImport;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelObjectCache;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.datatypelib.MIRDataTypeLib;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The model of a dataset of the service: its schema (tables, columns, measures, the Power Query
 * sources of its tables and its shared expressions) is read as a tabular model, whose Power Query
 * lineage gives the store connections. The data sources that the service lists and the dataflows
 * that the dataset reads add their store connections.
 */
class DataSetImport {
	private final MIRLogger logger;
	private final DataSet dataset;

	DataSetImport(MIRLogger logger, RestClient client, MIMBCache cache, DataSet dataset) {
		this.logger = logger;
		this.dataset = dataset;
	}

	/**
	 * The model is added to the content. An error in the schema is logged and leaves the model as
	 * far as it was imported.
	 */
	MIRStoreModel importDataSet(MIRStoreContent content) throws MIRException {
		// Name, ids, authors and times are copied from the catalog content, so the model matches
		// the entry it belongs to.
		MIRStoreModel model = new MIRStoreModel();
		model.setName(content.getName());
		model.setDescription(dataset.getDescription());
		model.setNativeId(content.getNativeId());
		model.setNativeType(content.getNativeType());
		model.setAuthor(content.getAuthor());
		model.setModifier(content.getModifier());
		model.setCreationTime(content.getCreationTime());
		model.setModificationTime(content.getLastModificationTime());
		// Data types are those of the tabular model's target data store, which is the same one the
		// tabular import maps to.
		MIRDataTypeLib.setDataStore(model, TabularModelDataTypeMapper.get().getTargetDataStore());
		// Attached before the import runs, so that a failure below still leaves the model in the
		// content.
		content.addModel(model);

		// A schema retrieval error reported by the service is only logged; the import goes on with
		// whatever tables the dataset has.
		if (dataset.getSchemaRetrievalError() != null) {
			MBI_PWBI.DETECTED_DATASET_SCHEMA_RETRIEVAL_ERROR.log(logger, dataset.getName(), dataset.getSchemaRetrievalError());
		}
		try {
			// The tabular import reads the JSON built by getTabularModel, and the Power Query
			// lineage of each table partition gives the connections.
			new TabularModelImport(model, new TabularModelObjectCache(model), logger).processModel(new DataModelSchema(getTabularModel()), null, false,
					dataset.getName());

			for (DataSource datasource : dataset.getDatasources()) {
				Map<String, String> details = datasource.getConnectionDetails();
				String server = details.get("server");
				// A data source gives either a server or a URL or file path; the connection name
				// is built from the server if present, otherwise from the URL or path, together
				// with the database.
				String url = details.get("url") != null ? details.get("url") : details.get("path");
				String name = MITI.bridges.MicrosoftSqlServerAs.Import.Util.getConnectionName(server != null ? server : url, details.get("database"));
				MIRStoreConnection connection = MITI.bridges.MicrosoftSqlServerAs.Import.Util.getConnection(model, name);
				// The listed type, upper-cased, is used only when the connection has no system
				// type yet, so a type set by the tabular import is kept.
				if (connection.getSystemType().isEmpty() && datasource.getDatasourceType() != null) {
					connection.setSystemType(datasource.getDatasourceType().toUpperCase());
				}
				// Each detail becomes a Connection property; null or empty details are skipped.
				setConnectionProperty(connection, "Server", server);
				setConnectionProperty(connection, "Database", details.get("database"));
				setConnectionProperty(connection, "URL", url);
			}

			for (DatasetToDataflowLink link : dataset.getDataFlowLinks()) {
				// A dataflow connection is named workspaceId/dataflowId, e.g. w1/d7, and the same
				// text is its connection string, so links to one dataflow share one connection.
				String dataflow = link.getWorkspaceId() + "/" + link.getDataflowId();
				MIRStoreConnection connection = MITI.bridges.MicrosoftSqlServerAs.Import.Util.getConnection(model, dataflow);
				connection.setStoreType((byte) 1);
				connection.setSystemType("MICROSOFT POWERBI DATAFLOW");
				connection.setConnection(dataflow);
			}
		} catch (MIRException | RuntimeException e) {
			// Both import and REST errors end here: they are logged with the dataset name, and the
			// model is kept as far as it got.
			MBI_PWBI.ERROR_IMPORTING_DATASET.log(logger, e, dataset.getName(), e.toString());
		}
		return model;
	}

	/**
	 * The dataset's schema as a tabular model definition; each table's source expression is its
	 * Power Query partition.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getTabularModel() {
		// Builds {"model":{"tables":[...],"expressions":[...]}}. Each table has columns with name,
		// expression and dataType, measures with name and expression, and at most one partition.
		JSONArray tables = new JSONArray();
		for (Table table : dataset.getTables()) {
			JSONObject tableJson = item(table.getName(), null);
			JSONArray columns = new JSONArray();
			for (Table.Column column : table.getColumns()) {
				JSONObject columnJson = item(column.getName(), column.getExpression());
				columnJson.put("dataType", column.getDataType());
				columns.add(columnJson);
			}
			JSONArray measures = new JSONArray();
			for (Table.Measure measure : table.getMeasures()) {
				measures.add(item(measure.getName(), measure.getExpression()));
			}
			JSONArray partitions = new JSONArray();
			// A partition is made only when the table has a Power Query source. It is named after
			// the table, and its source has type m and the M text as its expression.
			if (table.getSourceExpression() != null) {
				JSONObject source = item(null, table.getSourceExpression());
				source.put("type", "m");
				JSONObject partition = item(table.getName(), null);
				partition.put("source", source);
				partitions.add(partition);
			}
			tableJson.put("columns", columns);
			tableJson.put("measures", measures);
			tableJson.put("partitions", partitions);
			tables.add(tableJson);
		}
		JSONArray expressions = new JSONArray();
		// The dataset's shared expressions go under model.expressions, where the table partitions
		// can refer to them.
		for (Expression expression : dataset.getExpressions()) {
			expressions.add(item(expression.getName(), expression.getExpression()));
		}
		JSONObject tabularModel = new JSONObject();
		tabularModel.put("tables", tables);
		tabularModel.put("expressions", expressions);
		JSONObject schema = new JSONObject();
		schema.put("model", tabularModel);
		return schema;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject item(String name, String expression) {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("expression", expression);
		return json;
	}

	/**
	 * Sets the store connection's property in the group Connection, where the service import reads
	 * it.
	 */
	private static void setConnectionProperty(MIRStoreConnection connection, String name, String value) {
		// Empty values are skipped, so no connection property is created without a value.
		if (value != null && !value.isEmpty()) {
			MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(connection, connection.getElementType(), name, (byte) 0, "Connection", "",
					"SQL_VARCHAR", true, ""), value, connection);
		}
	}
}
