package MITI.bridges.bridgelib;

public class MIRBridgeLib {
	/** Strips one surrounding pair of "", `` or []. */
	public static String removeQuotes(String name) {
		if (name != null && name.length() > 1) {
			char first = name.charAt(0), last = name.charAt(name.length() - 1);
			if ((first == '"' || first == '`') && last == first || first == '[' && last == ']')
				return name.substring(1, name.length() - 1);
		}
		return name;
	}
}
