/*
 * Builds one directory-structure node for a database element. A folder named after the element
 * holds a store content, and a new store model is filled by the database importer, then its views
 * are parsed. The connections found are recorded in the directory importer's shared
 * connectionUsages and localConnections. Last, the content is saved and the model is detached and
 * deleted.
 */
package MITI.bridges.jdbc4.Import.database.multimodel;

import java.util.Map;
import java.util.Set;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.jdbc4.Import.DataIntegration.DiOperationHelper;
import MITI.bridges.jdbc4.Import.database.jdbc.JdbcImportBridge;
import MITI.bridges.jdbc4.Import.database.metadata.StreamingLoader;
import MITI.bridges.profiles.ProfileIds;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContentModel;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;

/**
 * Imports one database element (a catalog or schema) as a node of the directory structure: a
 * folder holding the store content of its model, and the data integration models of its
 * procedures.
 */
public class ModelItemImporter {
	private final JdbcImportBridge bridge;
	private final DirectoryImporterAbstract directoryImporter;
	/**
	 * Passed to ConnectionHelper as its catalog-support flag.
	 */
	private final boolean catalogBased;

	public ModelItemImporter(JdbcImportBridge bridge, DirectoryImporterAbstract directoryImporter, boolean catalogBased) {
		this.bridge = bridge;
		this.directoryImporter = directoryImporter;
		this.catalogBased = catalogBased;
	}

	public void createDirectoryStructureNode(MIRMixManager mix, MIMBCache cache, MIRDirectoryStructureModel dsm,
			String name, String dbEntityType, StreamingLoader loader) throws MIRException {
		MIRFolder folder = new MIRFolder();
		folder.setName(name);
		dsm.addFolderContent(folder);
		MIRStoreContent content = new MIRStoreContent();
		content.setName(name);
		content.setNativeType(dbEntityType.toUpperCase());
		content.setLastModificationTime(new MIRDate());
		folder.addFolderContent(content);
		MIRStoreModel model = new MIRStoreModel();
		model.setName(name);
		model.setNativeType("DATABASE_" + dbEntityType.toUpperCase());
		// Adding the origin first lets getMetadataOrigin on the next line set its profile id.
		model.addMetadataOrigin(bridge.generateMetadataOrigin());
		model.getMetadataOrigin().setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__DATABASE);
		content.addModel(model);
		bridge.getDatabaseImporter(name).importModel(model,
				directoryImporter.getMultiModelProcessor(directoryImporter.options), loader);
		// Runs after importModel, which sets the view statements to parse.
		bridge.parseViews(model);
		ConnectionHelper helper = new ConnectionHelper(bridge, catalogBased);
		// Adds to the directory importer's shared connectionUsages, which importDirectory joins to
		// store contents once every element is loaded. The checksum is null unless
		// setMetadataLoadingMode set it on this loader.
		helper.processOperations(mix, cache, model, directoryImporter.connectionUsages,
				directoryImporter.localConnections, name + ".", loader.getChecksumData());
		helper.processConnections(directoryImporter.connectionUsages, directoryImporter.localConnections, dsm, content);
		// Saving before removeModel and delete, so each element's model lives only during this
		// call.
		mix.saveModel(content);
		content.removeModel();
		model.delete();
	}

	/** Records the connections of the store content as those of its procedures' models. */
	private static class ConnectionHelper extends DiOperationHelper {
		ConnectionHelper(JavaBridge bridge, boolean isCatalogSupported) {
			super(bridge, isCatalogSupported);
		}

		/**
		 * Only delegates; declaring it in this nested class lets ModelItemImporter call it on the
		 * helper.
		 */
		@Override
		protected void processConnections(Map<MIRContent, Map<String, short[]>> connectionUsages, Set<String> connNames,
				MIRFolderContentModel dirModel, MIRContent content) throws MIRException {
			super.processConnections(connectionUsages, connNames, dirModel, content);
		}
	}
}
