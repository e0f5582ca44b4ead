package MITI.bridges.javabridgeinterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import MITI.util.log.MIRLogger;

/**
 * The jars a bridge runs with; it is complete when every required jar exists.
 */
public class ClassPath {
	private final List<File> entries = new ArrayList<File>();
	private boolean complete = true;

	public ClassPath(BridgeEnvironment bridgeEnv, MIRLogger logger, MimbOptions mimbOptions) {
	}

	public void addRelativePaths(File directory, String... names) {
		for (String name : names) {
			File file = new File(directory, name);
			entries.add(file);
			complete &= file.exists();
		}
	}

	public boolean isComplete() {
		return complete;
	}
}
