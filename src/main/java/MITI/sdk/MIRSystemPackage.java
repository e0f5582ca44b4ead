/*
 * Package that records a system type string and major, minor and release version numbers. Each
 * reads as empty or 0 until set.
 */
package MITI.sdk;

public abstract class MIRSystemPackage extends MIRPackage {
	public String getSystemType() {
		return value("SystemType", "");
	}

	/**
	 * Passing null clears the type, so the getter returns the empty string again.
	 */
	public void setSystemType(String systemType) {
		put("SystemType", systemType);
	}

	public int getSystemMajorVersion() {
		return value("SystemMajorVersion", 0);
	}

	public void setSystemMajorVersion(int systemMajorVersion) {
		put("SystemMajorVersion", systemMajorVersion);
	}

	public int getSystemMinorVersion() {
		return value("SystemMinorVersion", 0);
	}

	public void setSystemMinorVersion(int systemMinorVersion) {
		put("SystemMinorVersion", systemMinorVersion);
	}

	public int getSystemReleaseVersion() {
		return value("SystemReleaseVersion", 0);
	}

	public void setSystemReleaseVersion(int systemReleaseVersion) {
		put("SystemReleaseVersion", systemReleaseVersion);
	}
}
