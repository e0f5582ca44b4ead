package MITI.bridges.cache;

import java.io.File;

import MITI.MIRException;
import MITI.bridges.mimb.MIRSetup;
import MITI.sdk.MIRDate;
import MITI.util.StringDigest;

/**
 * The model files that a bridge keeps between runs, in <temp>/MIMBCache/<bridge>/<key>, one per
 * native id and modification date.
 */
public class MIMBCache {
	private static boolean resetXmiCache;
	private final File directory;

	public MIMBCache(String bridgeName, String key, int maxPartitionDepth, int rootElementLevel) throws MIRException {
		directory = new File(new File(new File(MIRSetup.getDefault().getTempDirectory(), "MIMBCache"), bridgeName),
				key.replaceAll("[^A-Za-z0-9._-]", "_"));
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new MIRException("Cannot make the cache folder " + directory);
		File[] files = directory.listFiles();
		if (resetXmiCache && files != null)
			for (File file : files)
				file.delete();
	}

	public static void setResetXmiCache(boolean reset) {
		resetXmiCache = reset;
	}

	/** This cache keeps no native files, so there is nothing to reset. */
	public static void setResetNativeCache(boolean reset) {
	}

	public File getDirectory() {
		return directory;
	}

	public MIMBCacheResourceFile getXmiFile(String nativeId, MIRDate modified) {
		String name = StringDigest.getMd5().update(nativeId + "|" + modified).toString();
		return new MIMBCacheResourceFile(new File(directory, name + ".mir"));
	}
}
