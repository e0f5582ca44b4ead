package MITI.bridges.qliksense.Import;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.bridges.qliksense.Import.QlikSenseObject.BaseDocument;
import MITI.bridges.qliksense.Import.QlikSenseObject.Document;
import MITI.messages.MIRQlikSense.MBI_QS;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;

/**
 * The repository import of a folder: its QVD files in the folder QVDs, and its app documents (*.qvf) in the folder
 * Apps, read through the engine at the Engine API URL (or from the answers saved with -backup, with -restore), each
 * app linked to the QVD files and apps that it reads. Models are cached between runs by file and modification time.
 */
public class MIRQlikSenseRepositoryImport extends MIRQlikMultiModelCommon implements MultiModelImport {
	public MIRQlikSenseRepositoryImport() {
		super(MIRLogger.getLogger(), new ArrayList<BaseDocument>(), "", "qvf", "", null, null, false, false);
	}

	@Override
	public MIRDirectoryStructureModel run(BridgeOptions options, MIRMixManager mixManager) throws MIRException {
		File directory = new File(options.getValue(MBI_QS.BP_DIRECTORY, true)).getAbsoluteFile();
		if (!directory.isDirectory())
			throw new MIRException("The directory '" + directory + "' does not exist.");
		MiscParams misc = MiscParams.parse(options.getValue(MBI_QS.BP_MISCELLANEOUS));
		bo_directoryPath = directory.getPath();
		bo_qlikSenseEngineAPIUrl = options.getValue(MBI_QS.BP_ENGINE_API_URL);
		backup = misc.getValue("-backup");
		restore = misc.getValue("-restore");
		File[] files = directory.listFiles();
		Arrays.sort(files);
		for (File file : files)
			if (file.isFile() && file.getName().toLowerCase().endsWith("." + fileExt)) {
				Document doc = new Document();
				doc.id = doc.name = file.getName();
				doc.modifiedDate = Instant.ofEpochMilli(file.lastModified()).toString();
				doc.file = file;
				docs.add(doc);
			}
		MIRDirectoryStructureModel model = new MIRDirectoryStructureModel();
		model.setName(directory.getName());
		importApps(List.of(directory), mixManager, new MIMBCache("QlikSense", directory.getPath(), 1, 1), model, null,
				new ArrayList<String>(), new ArrayList<String>(), 60, 1, 4);
		return model;
	}

	@Override
	protected HashMap<String, String> getImportOptions(File bo_directoryPath, String bo_qserRequestGateway, String username,
			String password, String namespace) {
		return new HashMap<String, String>();
	}
}
