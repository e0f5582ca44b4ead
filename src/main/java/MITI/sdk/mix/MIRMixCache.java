package MITI.sdk.mix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRModel;

/** The models of contents, read through a manager. */
public class MIRMixCache {
	private final MIRMixManager manager;
	private final Map<MIRContent, MIRModel> models = new HashMap<MIRContent, MIRModel>();

	public MIRMixCache(MIRMixManager manager) {
		this.manager = manager;
	}

	/** The model attached to the content, else the one its saved file holds (read once), else null. */
	public synchronized MIRModel getModel(MIRContent content) throws MIRException {
		File file = manager.getFile(content);
		if (content.getModel() != null || !file.exists())
			return content.getModel();
		if (!models.containsKey(content))
			models.put(content, MIRMIXImport.load(file));
		return models.get(content);
	}
}
