package MITI.bridges.atlas.common;

import MITI.messages.MIRAtlas.ATLAS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.simple.JSONValue;

public class GenericUtils {
	/** Writes data to the file as JSON text (a String as it is), making its folders; a failure is logged. */
	public static void backupResults(Object data, File file) {
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.writeString(file.toPath(), data instanceof String ? (String) data : JSONValue.toJSONString(data));
		} catch (IOException e) {
			ATLAS.BACKUP_FAILED.log(e, file, e.getMessage());
		}
	}
}
