package MITI.bridges.cache;

import java.io.File;

import MITI.sdk.MIRDate;
import MITI.util.StringDigest;

/**
 * A bridge's cache of model files across runs, in java.io.tmpdir/MIMBCache/bridge/key: a source object's model file
 * is named after the object's id and last modification, so a changed object misses.
 */
public class MIMBCache {
	private final File folder;

	public MIMBCache(String bridgeName, String key, int maxPartitionDepth, int rootElementLevel) {
		folder = new File(System.getProperty("java.io.tmpdir"), "MIMBCache/" + bridgeName + "/" + key.replaceAll("[^\\w.-]", "_"));
		folder.mkdirs();
	}

	public MIMBCacheResourceFile getXmiFile(String nativeId, MIRDate modified) {
		return new MIMBCacheResourceFile(new File(folder, StringDigest.getMd5().update(nativeId + "@" + modified).toString() + ".mir"));
	}
}
