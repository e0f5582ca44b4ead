package MITI.bridges.maven;

/**
 * A library by its Maven coordinates.
 */
public class ArtifactId {
	private final String groupId, artifactId, version;

	public ArtifactId(String groupId, String artifactId, String version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
	}

	/** The jar's path in a Maven repository. */
	public String getPath() {
		return groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + artifactId + "-" + version + ".jar";
	}
}
