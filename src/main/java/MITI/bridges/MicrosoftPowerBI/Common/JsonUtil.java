/*
 * Each public method reads its input into text, drops a leading byte order mark, parses the text
 * with json-simple and casts the result to the kind asked for. A path that is not a regular file,
 * or that cannot be read, gives null text, and null or blank text gives null without parsing. A
 * parse failure is logged at debug level through the given logger, except in
 * parseJsonTemporaryFile, which logs it as an error for the URL.
 */
package MITI.bridges.MicrosoftPowerBI.Common;

import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text, files and streams. A missing or empty input, text that does not parse and a
 * value of another kind than asked for all give null.
 */
public final class JsonUtil {
	private JsonUtil() {
	}

	public static JSONObject parseJson(File file, Charset charset, MIRLogger logger) {
		return as(JSONObject.class, parse(read(file, charset), logger));
	}

	public static JSONObject parseJson(InputStream in, Charset charset, MIRLogger logger) {
		// The try-with-resources closes the caller's stream on every path. A read failure is
		// logged at debug level and gives null.
		try (in) {
			return as(JSONObject.class, parse(new String(in.readAllBytes(), charset), logger));
		} catch (IOException e) {
			BLIB.DBG_DEBUG.log(logger, e, e.toString());
			return null;
		}
	}

	public static JSONObject parseJson(String text, MIRLogger logger) {
		return as(JSONObject.class, parse(text, logger));
	}

	public static JSONArray parseJsonArray(File file, Charset charset, MIRLogger logger) {
		return as(JSONArray.class, parse(read(file, charset), logger));
	}

	public static JSONArray parseJsonArray(String text, MIRLogger logger) {
		return as(JSONArray.class, parse(text, logger));
	}

	/**
	 * Parses the file, then deletes it; text that does not parse is logged as an error of the
	 * answer from url.
	 */
	public static JSONObject parseJsonTemporaryFile(File file, Charset charset, String url) {
		String text = read(file, charset);
		// The file is deleted right after it is read and before parsing, so it is gone whether or
		// not the text parses.
		file.delete();
		try {
			return as(JSONObject.class, parse(text));
		} catch (ParseException e) {
			MBI_PWBI.ERROR_PARSING_RESPONSE_FROM_URL.log(url, e.toString());
			return null;
		}
	}

	private static String read(File file, Charset charset) {
		try {
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), charset) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static Object parse(String text, MIRLogger logger) {
		try {
			return parse(text);
		} catch (ParseException e) {
			BLIB.DBG_DEBUG.log(logger, e, "Cannot parse JSON: " + e);
			return null;
		}
	}

	private static Object parse(String text) throws ParseException {
		// A leading U+FEFF is a byte order mark decoded as a character, not JSON text, so it is
		// dropped before parsing.
		if (text != null && text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		return text == null || text.isBlank() ? null : new JSONParser().parse(text);
	}

	private static <T> T as(Class<T> type, Object value) {
		// isInstance is false for null, so a null value gives null. An array asked for as an
		// object also gives null.
		return type.isInstance(value) ? type.cast(value) : null;
	}
}
