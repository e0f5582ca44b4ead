package MITI.bridges.MicrosoftSqlServerAs.Import;

import java.util.Map;
import java.util.TreeMap;

/**
 * The values of a connection string "key=value;key=value", by key in any case. A value may be quoted with " or ',
 * its quote doubled inside; a later key replaces an earlier one.
 */
public class ConnectionStringParser {
	private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public ConnectionStringParser(String connectionString) {
		String s = connectionString == null ? "" : connectionString;
		int i = 0;
		while (i < s.length()) {
			int equals = s.indexOf('=', i), semicolon = s.indexOf(';', i);
			if (equals < 0 || semicolon >= 0 && semicolon < equals) {
				i = semicolon < 0 ? s.length() : semicolon + 1;
				continue;
			}
			String key = s.substring(i, equals).trim();
			int j = equals + 1;
			while (j < s.length() && Character.isWhitespace(s.charAt(j)))
				j++;
			StringBuilder value = new StringBuilder();
			char quote = j < s.length() ? s.charAt(j) : 0;
			if (quote == '"' || quote == '\'') {
				for (j++; j < s.length(); j++)
					if (s.charAt(j) != quote)
						value.append(s.charAt(j));
					else if (j + 1 < s.length() && s.charAt(j + 1) == quote)
						value.append(s.charAt(++j));
					else
						break;
				semicolon = s.indexOf(';', j);
			} else {
				semicolon = s.indexOf(';', j);
				value.append(s.substring(j, semicolon < 0 ? s.length() : semicolon).trim());
			}
			if (!key.isEmpty())
				values.put(key, value.toString());
			i = semicolon < 0 ? s.length() : semicolon + 1;
		}
	}

	/** The value of the key, or null. */
	public String get(String key) {
		return values.get(key);
	}
}
