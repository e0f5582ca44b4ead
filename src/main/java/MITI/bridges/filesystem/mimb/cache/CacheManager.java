package MITI.bridges.filesystem.mimb.cache;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListMap;

import MITI.MIRException;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.mix.MIRMixManager;

/**
 * Gives the file contents their models through the bridge's cache, and counts the models found there.
 */
public class CacheManager {
	/** Each file's native id, and whether its model came from the cache, since the last statistic. */
	private static final Map<String, Boolean> files = new ConcurrentSkipListMap<String, Boolean>();
	private final MIMBCache cache;
	private final MIRMixManager manager;

	public CacheManager(MIMBCache cache, MIRMixManager manager) {
		this.cache = cache;
		this.manager = manager;
	}

	/**
	 * The model goes to the content's file: from the cache when what it is read from (id) is unchanged, else read
	 * and cached.
	 */
	public void setModel(MIRStoreContent content, String id, Callable<MIRModel> reader) throws MIRException {
		MIMBCacheResourceFile resource = cache.getXmiFile(id, content.getLastModificationTime());
		boolean cached = resource.isWritten();
		if (!cached) {
			try {
				content.addModel(reader.call());
			} catch (MIRException e) {
				throw e;
			} catch (Exception e) {
				throw new MIRException(MBI_FILEMCOM.ERR_CANNOT_READ.getMessage(content.getNativeId(), e.toString()), e);
			}
			manager.saveModel(content, resource.getFile());
			content.removeModel();
			resource.setWritten();
		}
		manager.copyModel(content, resource.getFile());
		files.put(content.getNativeId(), cached);
	}

	/** Logs how many models came from the cache, and with a directory (incremental debug) each file's. */
	public static void printStatistic(MIRDirectoryStructureModel directory) {
		MBI_FILEMCOM.MSG_CACHE_STATISTIC.log(files.values().stream().filter(cached -> cached).count(), files.size());
		if (directory != null)
			files.forEach((file, cached) -> MBI_FILEMCOM.MSG_CACHED_FILE.log(file, cached));
		files.clear();
	}
}
