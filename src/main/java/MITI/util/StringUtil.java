package MITI.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtil {
	/** The parts with the separator between them; a null part counts as "". */
	public static String join(String[] parts, String separator) {
		return join(Arrays.asList(parts), separator);
	}

	/** The parts with the separator between them; a null part counts as "". */
	public static String join(Collection<String> parts, String separator) {
		return parts.stream().map(part -> part == null ? "" : part).collect(Collectors.joining(separator));
	}
}
