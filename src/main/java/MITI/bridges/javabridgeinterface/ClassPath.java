package MITI.bridges.javabridgeinterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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

	/** The class path of a child of this program: it starts with this program's own classes and libraries. */
	public ClassPath(MIRSetup setup, MIRLogger logger) {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			entries.add(new File(entry));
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
