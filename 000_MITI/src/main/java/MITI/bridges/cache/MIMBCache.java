package MITI.bridges.cache;

import java.io.File;

import MITI.bridges.mimb.MIRSetup;

/**
 * The cache of a bridge for one source, kept across runs: the folder
 * {@code <temporary folder>/MIMBCache/<bridge>/<source>}.
 */
public class MIMBCache {
	private final File directory;

	public MIMBCache(String bridgeName, String key) {
		directory = new File(MIRSetup.getDefault().getTempDirectory(),
				"MIMBCache/" + bridgeName + "/" + key.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public File getDirectory() {
		return directory;
	}
}
