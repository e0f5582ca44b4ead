package MITI.summary;

import java.util.Set;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixCache;

/**
 * Links the data sets that a DI model reads and writes to the tables of the store models of its
 * directory structure: each column of a store connection's data set that a column of the store's
 * table of that name matches gets that column's path, "schema.table.column", as its native id.
 */
public class EtlSummarizer {
	private final MIRMixCache cache;

	public EtlSummarizer(MIRMixCache cache, boolean flag) {
		this.cache = cache;
	}

	public void buildSummaryLinks(MIRDiModel model) throws MIRException {
		if (model.getContent() == null || !(model.getContent().getRootModel() instanceof MIRDirectoryStructureModel))
			return;
		MIRDirectoryStructureModel dsm = (MIRDirectoryStructureModel) model.getContent().getRootModel();
		for (MIRStoreConnection connection : model.getStoreConnections()) {
			MIRFolderContent content = dsm.getFolderContent(connection.getName());
			if (content instanceof MIRFolder)
				content = ((MIRFolder) content).getFolderContent(connection.getName());
			MIRModel store = content instanceof MIRStoreContent ? cache.getModel((MIRStoreContent) content) : null;
			if (!(store instanceof MIRStoreModel))
				continue;
			for (MIRConnectionPackage connectionPackage : connection.getConnectionPackages()) {
				MIRDataPackage schema = ((MIRStoreModel) store).getDataPackage(connectionPackage.getName());
				for (MIRClassifier dataSet : connectionPackage.getClassifiers())
					for (MIRNamespaceElement table : schema != null ? schema.getNamespaceElements() : Set.<MIRNamespaceElement>of())
						if (table instanceof MIRClassifier && table.getName().equalsIgnoreCase(dataSet.getName()))
							link(dataSet, (MIRClassifier) table, schema.getName());
			}
		}
	}

	private static void link(MIRClassifier dataSet, MIRClassifier table, String schema) {
		for (MIRFeature column : dataSet.getFeatures())
			for (MIRFeature tableColumn : table.getFeatures())
				if (tableColumn.getName().equalsIgnoreCase(column.getName()))
					column.setNativeId(schema + "." + table.getName() + "." + tableColumn.getName());
	}
}
