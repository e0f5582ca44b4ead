package MITI.bridges.DatabricksUnityCatalogMetastore.filtering;

import java.util.regex.Pattern;

/**
 * A name pattern, matched whole and ignoring case: [name] is the name as written (it may hold dots), a text with
 * one of ^ $ + ( ) | { } \ is a regular expression, and any other is a wildcard pattern where * and % stand for any
 * run of characters and ? for one.
 */
public class WildCardOrRegexPattern {
	private final String text;
	private final Pattern pattern;

	public WildCardOrRegexPattern(String text) {
		this.text = text;
		String regex;
		if (text.length() > 1 && text.startsWith("[") && text.endsWith("]"))
			regex = Pattern.quote(text.substring(1, text.length() - 1));
		else if (text.matches(".*[\\^$+()|{}\\\\].*"))
			regex = text;
		else {
			StringBuilder wildcard = new StringBuilder();
			for (char c : text.toCharArray())
				wildcard.append(c == '*' || c == '%' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			regex = wildcard.toString();
		}
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/** A null name is a level the caller does not ask about, and matches. */
	public boolean matche(String name) {
		return name == null || pattern.matcher(name).matches();
	}

	@Override
	public String toString() {
		return text;
	}
}
