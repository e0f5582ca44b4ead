/*
 * Records where a model's metadata came from: source, encoding, profile id, tool and format
 * versions, and format name. These values can only be set, and passing null to a string setter
 * clears it.
 */
package MITI.sdk;

public class MIRMetadataOrigin extends MIRObject {
	public void setSource(String source) {
		put("Source", source);
	}

	public void setEncoding(String encoding) {
		put("Encoding", encoding);
	}

	public void setProfileId(int profileId) {
		put("ProfileId", profileId);
	}

	public void setToolVersion(String toolVersion) {
		put("ToolVersion", toolVersion);
	}

	public void setFormatVersion(String formatVersion) {
		put("FormatVersion", formatVersion);
	}

	public void setFormatName(String formatName) {
		put("FormatName", formatName);
	}
}
