package MITI.BiBridgeLib;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.mix.MIRMixManager;
import MITI.sdk.util.ObjectCollector;

/**
 * The end of a BI repository import whose contents' models were saved and let go: the connection
 * models get what the contents' store connections use, and they and the structure are saved.
 */
public class MIRBiSummarizer {
	public void run(MIRDirectoryStructureModel structure, MIRMixManager mixManager) throws MIRException {
		for (MIRStoreContent content : structure.getConnectionStoreContents())
			load(content, mixManager);
		ObjectCollector contents = new ObjectCollector(new short[] { 159 });
		structure.depthTraversal(contents);
		for (MIRObject object : contents.getObjects()) {
			MIRContent content = (MIRContent) object;
			if (!structure.getConnectionStoreContents().contains(content) && load(content, mixManager)) {
				MIRConnectionSummarizer.summarizeConnections(content.getModel());
				content.removeModel();
			}
		}
		MIRConnectionSummarizer.saveConnectionModels(structure, mixManager);
		mixManager.saveDirectoryStructure(structure);
	}

	/** Reads the content's saved model unless it holds one; false when there is none. */
	private boolean load(MIRContent content, MIRMixManager mixManager) throws MIRException {
		if (content.getModel() == null && mixManager.getFile(content).exists())
			mixManager.loadModel(content);
		return content.getModel() != null;
	}
}
