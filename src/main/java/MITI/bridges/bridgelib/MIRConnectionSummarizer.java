/*
 * Fills the store models behind a directory structure's connection store contents with the
 * schemas, tables and columns that a model's store connections hold, then saves them.
 * summarizeConnections matches each store connection to the connection store content of the same
 * name in the root directory structure. It merges into that store model by name, so existing
 * schemas, tables and columns are reused and only missing ones are added. saveConnectionModels is
 * the later step: it saves each connection model through the mix manager and then deletes it.
 */
package MITI.bridges.bridgelib;

import java.util.ArrayList;
import java.util.List;

import MITI.MIRException;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;

/**
 * The connection models of a directory structure: the models of its connection store contents,
 * which stand for the data stores that its models' store connections name.
 */
public class MIRConnectionSummarizer {

	/**
	 * Adds to the connection model of each store connection of the model the schemas, tables and
	 * columns that the connection holds.
	 */
	public static void summarizeConnections(MIRModel model) {
		// Only a model whose content's root model is a directory structure has connection store
		// contents to fill; any other model is left unchanged.
		if (model.getContent() == null || !(model.getContent().getRootModel() instanceof MIRDirectoryStructureModel))
			return;
		MIRDirectoryStructureModel dsm = (MIRDirectoryStructureModel) model.getContent().getRootModel();
		for (MIRStoreConnection connection : model.getStoreConnections()) {
			// The content is looked up by the connection's name; a connection with no content, or
			// whose content holds no store model, is skipped.
			MIRStoreContent content = dsm.getConnectionStoreContent(connection.getName());
			if (content == null || !(content.getModel() instanceof MIRStoreModel))
				continue;
			MIRStoreModel store = (MIRStoreModel) content.getModel();
			for (MIRConnectionPackage connectionPackage : connection.getConnectionPackages()) {
				// Schemas match by the connection package's name; a missing one becomes a new
				// database schema of the store model.
				MIRDataPackage schema = store.getDataPackage(connectionPackage.getName());
				if (schema == null) {
					schema = new MIRDatabaseSchema();
					schema.setName(connectionPackage.getName());
					store.addDataPackage(schema);
				}
				// A connection package can list tables both as classifiers and as namespace
				// elements, and both are summarized; a table listed both ways adds nothing the
				// second time, because summarize matches tables and columns by name.
				List<MIRClassifier> classifiers = new ArrayList<MIRClassifier>(connectionPackage.getClassifiers());
				for (MIRNamespaceElement element : connectionPackage.getNamespaceElements())
					if (element instanceof MIRClassifier)
						classifiers.add((MIRClassifier) element);
				for (MIRClassifier classifier : classifiers)
					summarize(classifier, schema);
			}
		}
	}

	/** The same as summarizeConnections(model). */
	public static void summarizeConnections(MIRModel model, boolean flag) {
		summarizeConnections(model);
	}

	/**
	 * With several tables of the classifier's name the loop keeps the last one; with none, a new
	 * persistent class is made.
	 */
	private static void summarize(MIRClassifier classifier, MIRDataPackage schema) {
		MIRClass table = null;
		for (MIRNamespaceElement element : schema.getNamespaceElements())
			if (element instanceof MIRClass && element.getName().equals(classifier.getName()))
				table = (MIRClass) element;
		if (table == null) {
			table = new MIRClass();
			table.setName(classifier.getName());
			table.setCppClassType((byte) 0);
			table.setCppPersistent(true);
			schema.addNamespaceElement(table);
		}
		for (MIRFeature feature : classifier.getFeatureByPosition())
			if (table.getFeature(feature.getName()) == null) {
				MIRAttribute column = new MIRAttribute();
				column.setName(feature.getName());
				// Positions count from 1: a table that already has 3 features gets its new column
				// at position 4.
				column.setPosition((short) (table.getFeatureCount() + 1));
				table.addFeature(column);
			}
	}

	/** Saves the connection models and lets them go. */
	public static void saveConnectionModels(MIRDirectoryStructureModel dsm, MIRMixManager manager) throws MIRException {
		for (MIRStoreContent content : dsm.getConnectionStoreContents()) {
			// Contents without a loaded model are skipped, and each model is deleted only after it
			// is saved.
			MIRModel model = content.getModel();
			if (model != null) {
				manager.saveModel(content);
				model.delete();
			}
		}
	}
}
