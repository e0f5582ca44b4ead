package MITI.bridges.jdbc4.Import.database.multimodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.jdbc4.Import.database.jdbc.JdbcImportBridge;
import MITI.bridges.jdbc4.Import.database.metadata.StreamingLoader;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.mir.ModelProcessor;
import MITI.expression.analyzer.MIRExpressionAnalyzerHelper;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.mix.MIRMixManager;

/**
 * Imports a database into a directory structure with a node per database element (schema). The
 * connections of the models to the database's own elements are recorded while they are imported,
 * and joined to those elements' contents once all exist.
 */
public abstract class DirectoryImporterAbstract {
	protected ImportOptions options;
	protected JdbcImportBridge bridge;
	protected ModelItemImporter mi;
	/** By content: the connections to the database's own elements, by name, with their matching rule and usage. */
	final Map<MIRContent, Map<String, short[]>> connectionUsages = new HashMap<MIRContent, Map<String, short[]>>();
	Set<String> localConnections = Set.of();

	public void init(JdbcImportBridge bridge, ImportOptions options) {
		this.bridge = bridge;
		this.options = options;
		mi = createModelItemImporter();
	}

	public void importDirectory(MIRMixManager mix, MIMBCache cache, MIRDirectoryStructureModel dsm,
			StreamingLoader loader) throws MIRException {
		loadDatabaseElements(mix, cache, dsm, loader);
		for (Map.Entry<MIRContent, Map<String, short[]>> usages : connectionUsages.entrySet())
			for (Map.Entry<String, short[]> usage : usages.getValue().entrySet()) {
				MIRObject folder = MIRExpressionAnalyzerHelper.getItem(usage.getKey(), false, dsm.getFolderContents(),
						CollationMode.CaseInsensitive);
				MIRObject store = folder instanceof MIRFolder ? MIRExpressionAnalyzerHelper.getItem(usage.getKey(), false,
						((MIRFolder) folder).getFolderContents(), CollationMode.CaseInsensitive) : null;
				if (store instanceof MIRStoreContent && usages.getKey().getClientOfConnection(usage.getKey()) == null) {
					MIRConnection connection = new MIRConnection();
					connection.setName(usage.getKey());
					connection.setMatchingRule(usage.getValue()[0]);
					connection.setUsage((byte) usage.getValue()[1]);
					usages.getKey().addClientOfConnection(connection);
					((MIRStoreContent) store).addSupplierOfConnection(connection);
				}
			}
		MIRConnectionSummarizer.saveConnectionModels(dsm, mix);
	}

	/** The names of the database's elements: a connection to one of them is local, not external. */
	protected void setLocalConnections(MIRDirectoryStructureModel dsm, Set<String> names) {
		localConnections = names;
	}

	/** Reads the schema's checksum, against which the models cached for it are reused or made anew. */
	protected void setMetadataLoadingMode(MIMBCache cache, StreamingLoader loader, String schema) throws MIRException {
		loader.setChecksumData(bridge.getDatabaseImporter(schema).getChecksumData(loader.getOriginalSchema()));
	}

	protected abstract Set<String> loadDatabaseElements(MIRMixManager mix, MIMBCache cache,
			MIRDirectoryStructureModel dsm, StreamingLoader loader) throws MIRException;

	protected abstract ModelItemImporter createModelItemImporter();

	protected abstract String getDbEntityType();

	protected abstract ModelProcessor getMultiModelProcessor(ImportOptions options);
}
