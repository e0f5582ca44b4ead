package MITI.bridges.atlas.export.types.utils;

public class NameUtils {
	/**
	 * The name as one segment of an Atlas qualified name: '%', '/', '#', '?' and spaces are percent-encoded as in a
	 * URL path. No type has rules of its own.
	 */
	public static String encodeName(String name, String typeName) {
		StringBuilder encoded = new StringBuilder();
		for (char c : name.toCharArray())
			encoded.append("%/#? ".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
		return encoded.toString();
	}
}
