package MITI.sdk;

import java.util.List;

/** Connection usages: 0 read, 1 write, 2 read and write. */
public class MIRConnectionUsageType {
	private static final List<String> NAMES = List.of("READ", "WRITE", "READ_WRITE");

	/** The usage of a name such as READ, or -1. */
	public static byte parseString(String name) {
		return (byte) NAMES.indexOf(name);
	}

	/** The usage of a C++ name such as MIRConnectionUsageType::READ, or -1. */
	public static byte parseCppString(String name) {
		String prefix = "MIRConnectionUsageType::";
		return name != null && name.startsWith(prefix) ? parseString(name.substring(prefix.length())) : -1;
	}
}
