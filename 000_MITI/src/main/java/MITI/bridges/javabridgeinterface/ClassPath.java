package MITI.bridges.javabridgeinterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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

	/** Adds the jars that exist; a missing one leaves the class path complete. */
	public void addOptionalRelativePaths(File directory, String... names) {
		for (String name : names)
			if (new File(directory, name).exists())
				entries.add(new File(directory, name));
	}

	/** The class path text, its entries joined by the platform's path separator. */
	public String build() {
		return entries.stream().map(File::getPath).collect(Collectors.joining(File.pathSeparator));
	}

	public boolean isComplete() {
		return complete;
	}
}
