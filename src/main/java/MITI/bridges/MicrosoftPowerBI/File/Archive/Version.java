package MITI.bridges.MicrosoftPowerBI.File.Archive;

/**
 * The Version part of a Power BI file, e.g. 1.28.
 */
public class Version {
	private final String text;

	Version(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
