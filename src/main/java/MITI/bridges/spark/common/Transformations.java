package MITI.bridges.spark.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformation;
import MITI.util.StringUtil;

public class Transformations {
	/**
	 * The connection of a table name: a named connection, or one read from the qualifier parts of a name
	 * ([server.]schema, or [[server.]database.]schema where names are not schema-based).
	 */
	public static class ConnectionName {
		private final String systemType;
		private final String connection;
		private String server;
		private String schema = "";

		public ConnectionName(String systemType, String connection) {
			this.systemType = systemType;
			this.connection = connection;
		}

		/** A connection read from a name is named as the writers name theirs: "Hive" for HIVE. */
		public ConnectionName(String systemType, String[] qualifier) {
			this(systemType, systemType.charAt(0) + systemType.substring(1).toLowerCase());
			int schemaIndex = isSchemaBased() ? 1 : 2;
			if (qualifier.length > 0)
				schema = qualifier[Math.min(qualifier.length - 1, schemaIndex)];
			if (qualifier.length > schemaIndex)
				server = qualifier[0];
		}

		public boolean isSchemaBased() {
			return MIRExpressionAnalyzer.isSchemaBasedDatabase(MIRExpressionAnalyzer.getExpressionDatabaseType(systemType));
		}

		public String getServer() {
			return server;
		}

		public String getSchema() {
			return schema;
		}

		public String getConnection() {
			return connection;
		}
	}

	/**
	 * Models a write of the sources into the named table (a session view's whole name is the view, in no schema)
	 * as a transformation with this name, mapping each source column to the table's column of its name. The
	 * table's store is the name's server, or else the connection's, registered as source and destination; the
	 * table is reused when it exists. Returns the table, or nothing when no name is given.
	 */
	public static List<MIRObject> saveTable(String tableName, ConnectionName connection, String transformationName,
			List<MIRClassifier> sources, MIRDiModel model, boolean sessionView) {
		if (tableName == null || tableName.isEmpty())
			return Collections.emptyList();
		String[] name = sessionView ? new String[] { tableName } : tableName.split("\\.");
		ConnectionName qualifier = new ConnectionName(connection.systemType, Arrays.copyOf(name, name.length - 1));
		int tableIndex = Math.min(qualifier.isSchemaBased() ? 2 : 3, name.length - 1);
		String objectName = StringUtil.join(Arrays.copyOfRange(name, tableIndex, name.length), ".");
		String schemaName = qualifier.getSchema().isEmpty() ? connection.getSchema() : qualifier.getSchema();
		String storeName = qualifier.getServer() != null ? qualifier.getServer()
				: connection.getServer() != null ? connection.getServer() : connection.getConnection();

		MIRStoreConnection store = model.getStoreConnection(storeName);
		if (store == null) {
			store = new MIRStoreConnection();
			store.setStoreType((byte) 0);
			store.setName(storeName);
			store.setSystemType(connection.systemType);
			model.addStoreConnection(store);
		}
		model.addSourceStoreConnection(store);
		model.addDestinationStoreConnection(store);
		MIRConnectionPackage schema = store.getConnectionPackage(schemaName);
		if (schema == null) {
			schema = new MIRConnectionPackage();
			schema.setName(schemaName);
			store.addConnectionPackage(schema);
		}
		MIRConnectionDataSet table = (MIRConnectionDataSet) schema.getClassifier(objectName);
		if (table == null) {
			table = new MIRConnectionDataSet();
			table.setName(objectName);
			schema.addClassifier(table);
		}

		MIRTransformation transformation = new MIRTransformation();
		transformation.setName(transformationName);
		model.addTransformationUniqueName(transformation);
		MIRClassifierMap classifierMap = new MIRClassifierMap();
		transformation.addClassifierMap(classifierMap);
		classifierMap.addDestinationClassifier(table);
		Map<MIRFeature, MIRFeatureMap> featureMaps = new LinkedHashMap<MIRFeature, MIRFeatureMap>();
		for (MIRClassifier source : sources) {
			classifierMap.addSourceClassifier(source);
			for (MIRFeature feature : source.getFeatures()) {
				MIRFeature column = table.getFeature(feature.getName());
				if (column == null) {
					column = new MIRConnectionDataAttribute();
					column.setName(feature.getName());
					column.addType(feature.getType());
					column.setLineageOption(feature.getLineageOption());
					table.addFeature(column);
				}
				MIRFeatureMap featureMap = featureMaps.get(column);
				if (featureMap == null) {
					featureMap = new MIRFeatureMap();
					classifierMap.addFeatureMap(featureMap);
					featureMap.addDestinationFeature(column);
					featureMaps.put(column, featureMap);
				}
				featureMap.addSourceFeature(feature);
			}
		}
		return Collections.singletonList(table);
	}
}
