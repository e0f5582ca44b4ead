package MITI.bridges.cognos.repository.common;

/** A Cognos version: major, minor, release and build numbers. */
public class Version implements Comparable<Version> {
	public static final Version V1100 = new Version(11, 0, 0, 0);
	public static final Version V1010 = new Version(10, 1, 0, 0);
	public static final Version V840 = new Version(8, 4, 0, 0);
	public static final Version V830 = new Version(8, 3, 0, 0);
	public static final Version V810 = new Version(8, 1, 0, 0);
	public static final Version V800 = new Version(8, 0, 0, 0);
	public static final Version V110 = new Version(1, 1, 0, 0);

	private final int[] parts = new int[4];

	public Version(int major, int minor, int release, int build) {
		parts[0] = major;
		parts[1] = minor;
		parts[2] = release;
		parts[3] = build;
	}

	/** Reads up to four dotted numbers, up to the first character that is neither a digit nor a dot; a missing part is 0. */
	public Version(String text) {
		int part = 0;
		for (int i = 0; i < text.length() && part < parts.length; i++) {
			char c = text.charAt(i);
			if (c == '.')
				part++;
			else if (Character.isDigit(c))
				parts[part] = parts[part] * 10 + (c - '0');
			else
				break;
		}
	}

	public int getMajor() {
		return parts[0];
	}

	public int getMinor() {
		return parts[1];
	}

	public int getRelease() {
		return parts[2];
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != other.parts[i])
				return Integer.compare(parts[i], other.parts[i]);
		return 0;
	}
}
