package MITI.bridges.filesystem;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.filesystem.mimb.cache.CacheManager;
import MITI.bridges.filesystem.processor.FileSystemProcessor;
import MITI.bridges.filesystem.walker.FilesIterator;
import MITI.bridges.javabridge.Browse;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.StringDigest;
import MITI.util.log.MIRLogger;

/**
 * Base of the bridges that import a Hadoop file system as a directory structure: a subclass reads its options into
 * the Hadoop configuration, then walks its root folders.
 */
public abstract class ImportBridge extends JavaBridge implements MultiModelImport, Browse {
	protected MIRMixManager manager;
	protected MIMBCache cache;
	protected String fileSystemUniqueId;
	protected DirectoryStructureBuilder directoryBuilder;
	protected FileSystemProcessor fileSystemProcessor;
	protected FilesIterator filesIterator;
	protected MIRLogger logger;
	protected Configuration config;
	private CacheManager cacheManager;

	protected abstract void createOptions(BridgeOptions options) throws MIRException;

	protected abstract ImportOptions getOptions();

	protected abstract void loadMetadata() throws MIRException;

	/** Reads the options; the cache of the run is that of these root folders and settings. */
	protected void init(BridgeOptions options) throws MIRException {
		logger = MIRLogger.getLogger();
		config = new Configuration();
		// s3:// paths, which are kept as given with a custom S3 URL, are read by the s3a file system.
		config.set("fs.s3.impl", "org.apache.hadoop.fs.s3a.S3AFileSystem");
		createOptions(options);
		fileSystemUniqueId = StringDigest.getMd5().update(getOptions().getRootFolderPath() + getOptions().getAdditionalRootFolderPaths()
				+ getOptions().getMisc()).toString();
	}

	public CacheManager getCacheManager() {
		if (cacheManager == null)
			cacheManager = new CacheManager(cache, manager);
		return cacheManager;
	}

	protected void mergePartitions() throws MIRException {
		filesIterator.mergePartitions();
	}

	protected void iterateAdditionalPaths() throws MIRException {
		for (String path : getOptions().getAdditionalRootFolderPaths()) {
			filesIterator.iterate(path);
			mergePartitions();
		}
	}

	protected int extractSampleSize(BridgeOptions options) throws MIRException {
		String size = MiscParams.parse(options.getValue(MBI_FILEMCOM.BP_MISCELLANEOUS, false)).getValue("-sample.size");
		return size == null || size.isEmpty() ? 0 : Integer.parseInt(size);
	}

	/** Miscellaneous -hadoop key=value[;key=value] settings go to the Hadoop configuration. */
	protected void setHadoopConfigFromMisc(ImportOptions options) {
		String settings = options.getMiscParams().getValue("-hadoop");
		for (String setting : settings == null ? new String[0] : settings.split(";"))
			if (setting.indexOf('=') > 0)
				config.set(setting.substring(0, setting.indexOf('=')).trim(), setting.substring(setting.indexOf('=') + 1).trim());
	}

	/** Finds or makes the path's folder and those above it, the bucket's at the top. */
	protected void processBrowsingPathRecursively(Path path, String bucketName, MIRDirectoryStructureModel model) {
		browsingFolder(path, bucketName, model);
	}

	private MIRFolder browsingFolder(Path path, String bucketName, MIRDirectoryStructureModel model) {
		MIRFolder parent = path.isRoot() ? null : browsingFolder(path.getParent(), bucketName, model);
		String name = path.isRoot() ? bucketName : path.getName();
		MIRFolderContent folder = parent == null ? model.getFolderContent(name) : parent.getFolderContent(name);
		if (folder == null) {
			folder = new MIRFolder();
			folder.setName(name);
			folder.setNativeId(path.toString());
			if (parent == null)
				model.addFolderContentUniqueName(folder);
			else
				parent.addFolderContentUniqueName(folder);
		}
		return (MIRFolder) folder;
	}
}
