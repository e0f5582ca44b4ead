package MITI.bridges.mimb;

import java.io.File;

/**
 * Where the program finds its jars (system property miti.java.dir, default the current folder), and its temporary
 * folder (miti.temp.dir, default java.io.tmpdir).
 */
public class MIRSetup {
	private static final MIRSetup setup = new MIRSetup();

	public static MIRSetup getDefault() {
		return setup;
	}

	public String getJavaExecutable() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	public File getJavaDirectory() {
		return new File(System.getProperty("miti.java.dir", "."));
	}

	public File getTempDirectory() {
		return new File(System.getProperty("miti.temp.dir", System.getProperty("java.io.tmpdir")));
	}
}
