package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRModel;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The model files of one run in one folder: model.mir for a single model, multimodel.mir for a directory structure,
 * and one file per content for the contents' models.
 */
public class MIRMixManager {
	private final File directory;

	public MIRMixManager(File directory) {
		this.directory = directory;
	}

	public static File getModelFile(File directory) {
		return new File(directory, "model.mir");
	}

	public static File getMultiModelFile(File directory) {
		return new File(directory, "multimodel.mir");
	}

	public synchronized File getFile(MIRContent content) {
		return content.getModelFile(directory);
	}

	/** Writes the content's model, which stays attached, to the content's file. */
	public synchronized void saveModel(MIRContent content) throws MIRException {
		saveModel(content, getFile(content));
	}

	public synchronized void saveModel(MIRContent content, File file) throws MIRException {
		if (content.getModel() == null)
			throw new MIRException("The content " + content.getName() + " has no model to save");
		MIRAllClasses.save(content.getModel(), file);
	}

	/** Same as saveModel: nothing reads a partial mark. */
	public synchronized void savePartialModel(MIRContent content) throws MIRException {
		saveModel(content);
	}

	public synchronized void copyModel(MIRContent content, File file) throws MIRException {
		try {
			Files.copy(file.toPath(), getFile(content).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MIRException("Cannot copy the model file " + file + ": " + e, e);
		}
	}

	/** Reads the content's file and attaches the model to the content. */
	public synchronized MIRModel loadModel(MIRContent content) throws MIRException {
		MIRModel model = MIRMIXImport.load(getFile(content));
		content.addModel(model);
		return model;
	}

	/** Writes the structure without the contents' models, which have their own files. */
	public synchronized void saveDirectoryStructure(MIRDirectoryStructureModel model) throws MIRException {
		MIRAllClasses.save(model, getMultiModelFile(directory));
	}
}
