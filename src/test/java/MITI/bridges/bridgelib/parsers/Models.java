/*
 * Helpers for the parser tests. They build a store model named DB with schemas and tables, and
 * then read back the lineage the parsers wrote as classifier and feature maps. lineage() looks
 * only at maps whose destination is the given classifier object, and it renders their sources as
 * SCHEMA.TABLE.COLUMN paths.
 */
package MITI.bridges.bridgelib.parsers;

import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreModel;

import java.util.Map;
import java.util.TreeMap;

/** Builds small store models and reads back the lineage the parsers made. */
class Models {
	static MIRStoreModel model(String systemType) {
		MIRStoreModel model = new MIRStoreModel();
		model.setName("DB");
		model.setSystemType(systemType);
		return model;
	}

	static MIRDatabaseSchema schema(MIRStoreModel model, String name) {
		MIRDatabaseSchema schema = new MIRDatabaseSchema();
		schema.setName(name);
		model.addDataPackage(schema);
		return schema;
	}

	static MIRClass table(MIRDataPackage schema, String name, String... columns) {
		MIRClass table = new MIRClass();
		table.setName(name);
		schema.addNamespaceElement(table);
		for (int i = 0; i < columns.length; i++) {
			MIRAttribute column = new MIRAttribute();
			column.setName(columns[i]);
			// Positions start at 1 in the order the columns are given.
			column.setPosition((short) (i + 1));
			table.addFeature(column);
		}
		return table;
	}

	/** "SCHEMA.TABLE.COLUMN" of a feature. */
	static String path(MIRFeature feature) {
		MIRClassifier table = (MIRClassifier) feature.getParent();
		// A table without a parent gets no schema prefix.
		return (table.getParent() != null ? table.getParent().getName() + "." : "") + table.getName() + "."
				+ feature.getName();
	}

	/** Each column of the target that feature maps write, with the paths of the columns they read. */
	static Map<String, String> lineage(MIRModel model, MIRClassifier target) {
		Map<String, String> lineage = new TreeMap<String, String>();
		// Matches the target by identity, not by name.
		for (MIRClassifierMap map : model.getClassifierMaps())
			if (map.getDestinationClassifier() == target)
				for (MIRFeatureMap featureMap : map.getFeatureMaps())
					lineage.merge(featureMap.getDestinationFeature().getName(), String.join(",",
							featureMap.getSourceFeatures().stream().map(Models::path).sorted().toList()),
							(first, more) -> first + "," + more);
		return lineage;
	}
}
