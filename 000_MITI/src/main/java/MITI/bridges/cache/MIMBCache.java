package MITI.bridges.cache;

import java.io.File;

import MITI.bridges.mimb.MIRSetup;
import MITI.sdk.MIRDate;
import MITI.util.StringDigest;

/**
 * A bridge's model files kept between runs, in the temporary folder under MIMBCache/bridge/key: one file for each
 * native id and modification date.
 */
public class MIMBCache {
	private final File directory;

	public MIMBCache(String bridgeName, String key, int maxPartitionDepth, int rootElementLevel) {
		directory = new File(new File(new File(MIRSetup.getDefault().getTempDirectory(), "MIMBCache"), bridgeName),
				key.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public MIMBCacheResourceFile getXmiFile(String nativeId, MIRDate modified) {
		directory.mkdirs();
		return new MIMBCacheResourceFile(new File(directory, StringDigest.getMd5().update(nativeId + "|" + modified) + ".mir"));
	}
}
