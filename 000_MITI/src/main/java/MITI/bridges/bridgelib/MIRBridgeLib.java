package MITI.bridges.bridgelib;

import java.io.File;
import java.io.IOException;
import java.util.StringJoiner;

import MITI.MIRException;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIROperation;

public class MIRBridgeLib {
	/** A new empty file in the temporary folder, deleted when the program ends; the extension is given without its dot. */
	public static File makeTempFile(String prefix, String extension) throws MIRException {
		try {
			File file = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())),
					extension.isEmpty() ? "" : "." + extension);
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new MIRException("Cannot make a temporary file: " + e.getMessage(), e);
		}
	}

	/** Strips one surrounding pair of "", `` or []. */
	public static String removeQuotes(String name) {
		if (name != null && name.length() > 1) {
			char first = name.charAt(0), last = name.charAt(name.length() - 1);
			if ((first == '"' || first == '`') && last == first || first == '[' && last == ']')
				return name.substring(1, name.length() - 1);
		}
		return name;
	}

	/** The operation's name and its argument types by position, "name(type,type)", which tells overloads apart. */
	public static String getOperationUniqueName(MIROperation operation) {
		StringJoiner types = new StringJoiner(",", operation.getName() + "(", ")");
		for (MIRArgument argument : operation.getArgumentByPosition())
			types.add(argument.getType() == null ? "" : argument.getType().getName());
		return types.toString();
	}
}
