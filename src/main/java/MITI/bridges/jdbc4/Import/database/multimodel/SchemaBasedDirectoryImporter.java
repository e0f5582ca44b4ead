/*
 * Builds a directory-structure model with one node per database schema. It first drains the
 * streaming loader, keeping the schema objects and their names in load order, and registers the
 * full name set as local connections. It then walks the schemas one by one: it points the loader
 * and the import options at that schema's quoted name, rebuilds the schema filters, and passes a
 * sub-loader to the model item importer, which creates the node. A failure in one schema is logged
 * and the loop goes on.
 */
package MITI.bridges.jdbc4.Import.database.multimodel;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.jdbc4.Import.database.metadata.StreamingLoader;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.mir.ModelProcessor;
import MITI.bridges.jdbc4.Import.database.multimodel.mir.SchemaBasedModelProcessor;
import MITI.bridges.jdbc4.Import.database.objects.Schema;
import MITI.messages.MIRJdbcCommon.MBI_JDBC4;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.mix.MIRMixManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class SchemaBasedDirectoryImporter extends DirectoryImporterAbstract {
	private String dbEntityType = "schema";

	@Override
	protected Set<String> loadDatabaseElements(MIRMixManager mix, MIMBCache model_manager, MIRDirectoryStructureModel mirDirModel, StreamingLoader loader) throws MIRException {
		BLIB.DBG_DEBUG.log("Building schema based directory structure model");
		// Any system case value other than 2 is treated as case sensitive when the filters are
		// built.
		boolean caseSensitive = (mirDirModel.getSystemCase() != 2);
		BLIB.DBG_DEBUG.log("CaseSensitive: " + caseSensitive);

		// Insertion-ordered sets keep the loader's order, and the name set drops repeated names.
		Set<Schema> databaseSchemas = new LinkedHashSet<>();
		Set<String> allSchemas = new LinkedHashSet<>();

		Schema next;

		// The loader is drained fully first, so the complete name set exists before
		// setLocalConnections and before any per-schema loading starts.
		while ((next = loader.getNextSchema()) != null) {
			databaseSchemas.add(next);
			allSchemas.add(next.getName());
		}

		setLocalConnections(mirDirModel, allSchemas);

		for (Schema schema : databaseSchemas) {
			try {

				String origName = schema.getOriginalName();
				// The loader gets the original name, which falls back to the plain name, while the
				// options and filters get the quoted name; for example, SALES becomes 'SALES'.
				loader.setOriginalSchema(origName);
				String schemaName = "'" + schema.getName() + "'";
				options.setSchemas(schemaName);
				bridge.createSchemaFilters(options, schemaName, caseSensitive);
				setMetadataLoadingMode(model_manager, loader, schemaName);

				StreamingLoader subloader = loader.subLoader(schemaName);
				BLIB.DBG_DEBUG.log("Processing " + dbEntityType + " " + schema);

				mi.createDirectoryStructureNode(mix, model_manager, mirDirModel, origName, dbEntityType, subloader);
			} catch (Exception exc) {
				MBI_JDBC4.ERR_MODEL_LOADING.log(exc, schema, exc.getMessage());
			}
		}

		return allSchemas;
	}

	@Override
	protected ModelItemImporter createModelItemImporter() {
		return new ModelItemImporter(bridge, this, false);
	}

	@Override
	protected String getDbEntityType() {
		return dbEntityType;
	}

	/**
	 * Each call builds a new processor from the given options.
	 */
	@Override
	protected ModelProcessor getMultiModelProcessor(ImportOptions options) { return new SchemaBasedModelProcessor(options); }
}
