package MITI.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Miscellaneous option: keys that start with '-', each with an optional value (the next token
 * that is not a key, or the text after '='). A value in double quotes may hold spaces.
 */
public class MiscParams {
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	private final Map<String, String> values = new HashMap<String, String>();

	public static MiscParams parse(String misc) {
		MiscParams params = new MiscParams();
		String key = null;
		Matcher matcher = TOKEN.matcher(misc == null ? "" : misc);
		while (matcher.find()) {
			String token = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
			if (matcher.group(2) != null && token.startsWith("-")) {
				int equals = token.indexOf('=');
				key = equals < 0 ? token : token.substring(0, equals);
				params.values.put(key, equals < 0 ? "" : token.substring(equals + 1));
				if (equals >= 0)
					key = null;
			} else if (key != null) {
				params.values.put(key, token);
				key = null;
			}
		}
		return params;
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
