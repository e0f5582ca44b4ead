package MITI.bridges.datatypelib;

/**
 * A data store type and its major, minor and release version.
 */
public class MIRDataStoreVersion {
	private final String dataStoreType;
	private final int majorVersion;
	private final int minorVersion;
	private final int releaseVersion;

	public MIRDataStoreVersion(String dataStoreType, int majorVersion, int minorVersion, int releaseVersion) {
		this.dataStoreType = dataStoreType;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.releaseVersion = releaseVersion;
	}

	/** A data store with a type. */
	public boolean isValid() {
		return dataStoreType != null && !dataStoreType.isEmpty();
	}

	public String getDataStoreType() {
		return dataStoreType;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getReleaseVersion() {
		return releaseVersion;
	}
}
