package MITI.bridges.jdbc4.Import.cache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.sdk.MIRContent;
import MITI.sdk.mix.MIRMixManager;

/**
 * One model in a bridge's cache, under {@code <cache>/<category>/<model name>}: a copy of its
 * model file, and the checksum of the source it was made from.
 */
public class ModelCacheManager implements AutoCloseable {
	private final MIRMixManager mixManager;
	private final File modelFile;
	private final File checksumFile;
	private String checksum;

	public ModelCacheManager(MIRMixManager mixManager, MIMBCache cache, String category, String modelName) {
		this.mixManager = mixManager;
		String name = new File(cache.getDirectory(), category).getPath() + "/"
				+ modelName.replaceAll("[^A-Za-z0-9._-]", "_");
		modelFile = new File(name + ".mir");
		checksumFile = new File(name + ".checksum");
	}

	/** True when the model is cached for this checksum, which a later save records. */
	public boolean isObjectInCache(String checksum) throws MIRException {
		this.checksum = checksum;
		try {
			return modelFile.exists() && checksumFile.exists()
					&& Files.readString(checksumFile.toPath()).equals(checksum);
		} catch (IOException e) {
			throw new MIRException(e.getMessage(), e);
		}
	}

	public void restoreFromCache(MIRContent content) throws MIRException {
		mixManager.copyModel(content, modelFile);
	}

	/** Saves the content's model in the run's folder, and a copy of it in the cache. */
	public void saveModelToCache(MIRContent content, Object extra) throws MIRException {
		mixManager.saveModel(content);
		try {
			Files.createDirectories(modelFile.getParentFile().toPath());
			Files.copy(mixManager.getFile(content).toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.writeString(checksumFile.toPath(), checksum);
		} catch (IOException e) {
			throw new MIRException(e.getMessage(), e);
		}
	}

	/** Nothing stays open: each save is written at once. */
	@Override
	public void close() {
	}
}
