package MITI.bridges.javabridgeinterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import MITI.bridges.maven.ArtifactId;
import MITI.bridges.mimb.MIRSetup;
import MITI.util.log.MIRLogger;

/**
 * The jars a bridge runs with; it is complete when every required jar exists. Artifacts are found in the local
 * Maven repository (system property maven.repo.local, default ~/.m2/repository).
 */
public class ClassPath {
	private final List<File> entries = new ArrayList<File>();
	private boolean complete = true;

	public ClassPath(BridgeEnvironment bridgeEnv, MIRLogger logger, MimbOptions mimbOptions) {
	}

	public ClassPath(MIRSetup setup, MIRLogger logger) {
	}

	public void addRelativePaths(File directory, String... names) {
		for (String name : names) {
			File file = new File(directory, name);
			entries.add(file);
			complete &= file.exists();
		}
	}

	public void addSingleArtifact(ArtifactId artifact) {
		addArtifacts(new ArtifactId[] { artifact });
	}

	public void addArtifacts(ArtifactId[] artifacts) {
		File repository = new File(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
		for (ArtifactId artifact : artifacts)
			addRelativePaths(repository, artifact.getPath());
	}

	/** The existing entries, then this program's own class path, which holds its classes and libraries. */
	public String build() {
		StringBuilder path = new StringBuilder();
		for (File entry : entries)
			if (entry.exists())
				path.append(entry.getPath()).append(File.pathSeparator);
		return path.append(System.getProperty("java.class.path")).toString();
	}

	public boolean isComplete() {
		return complete;
	}
}
