package MITI.bridges.MicrosoftPowerBI.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.util.log.MIRLogger;

/**
 * Reads the JSON of a Power BI file's parts. A key is found in either case of its first letter, as
 * the parts write both (name and Name), and a path steps into the first element of an array.
 */
public final class Json {
	public static Object get(JSONObject json, String... path) {
		Object value = json;
		for (String key : path) {
			if (value instanceof JSONArray)
				value = ((JSONArray) value).isEmpty() ? null : ((JSONArray) value).get(0);
			if (!(value instanceof JSONObject))
				return null;
			JSONObject object = (JSONObject) value;
			value = object.containsKey(key) ? object.get(key)
					: object.get((Character.isUpperCase(key.charAt(0)) ? key.substring(0, 1).toLowerCase()
							: key.substring(0, 1).toUpperCase()) + key.substring(1));
		}
		return value;
	}

	public static String string(JSONObject json, String... path) {
		Object value = get(json, path);
		return value instanceof String ? (String) value : null;
	}

	public static double number(JSONObject json, double unset, String... path) {
		Object value = get(json, path);
		return value instanceof Number ? ((Number) value).doubleValue() : unset;
	}

	public static JSONObject object(JSONObject json, String... path) {
		Object value = get(json, path);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/** The objects of the array at the path; none when it is absent. */
	public static List<JSONObject> objects(JSONObject json, String... path) {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		Object value = get(json, path);
		if (value instanceof JSONArray)
			for (Object element : (JSONArray) value)
				if (element instanceof JSONObject)
					objects.add((JSONObject) element);
		return objects;
	}

	/** The JSON object written as a string at the path, as the report layout holds its configs and queries; null when absent. */
	public static JSONObject parsed(JSONObject json, String... path) {
		String text = string(json, path);
		return text == null ? null : JsonUtil.parseJson(text, MIRLogger.getLogger());
	}

	/** The text of a literal expression ({"expr":{"Literal":{"Value":"'text'"}}}) at the path, without its quotes. */
	public static String literal(JSONObject json, String... path) {
		String[] full = Arrays.copyOf(path, path.length + 3);
		full[path.length] = "expr";
		full[path.length + 1] = "Literal";
		full[path.length + 2] = "Value";
		String value = string(json, full);
		return value != null && value.length() > 1 && value.startsWith("'") && value.endsWith("'")
				? value.substring(1, value.length() - 1).replace("''", "'") : value;
	}
}
