/*
 * Answers Qlik Sense requests from saved JSON files: each request name selects a subfolder of the
 * restore folder whose response.json is read as UTF-8. Typed calls parse that text with the
 * inherited gson, and raw calls return it as is. A missing response file yields null.
 */
package MITI.bridges.qliksense.Import.CloudClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class QliksenseRestoreClient extends CloudClient {

	private File restoreFolder = null;

	public QliksenseRestoreClient(String url, File restoreFolder) {
		super();
		this.url = url;
		this.restoreFolder = restoreFolder;
		// The folder must already exist as a directory, or construction fails.
		if (!restoreFolder.exists() || !restoreFolder.isDirectory()) {
			throw new IllegalArgumentException("dumpFodler");
		}
	}

	@Override
	public <T> T doGetData(String urlName, Type type, Map<String, String> params) {
		Path path = Paths.get(restoreFolder.getPath(), urlName, "response.json");
		return readFromFile(type, path, path.toFile());
	}

	private <T> T readFromFile(Type type, Path path, File file) {
		T result = null;
		// When the file is missing or is a directory, the result is null rather than an exception.
		if (file.exists() && !file.isDirectory()) {
			try {
				String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
				if (content != null) {
					result = gson.fromJson(content, type);
				}
			} catch (IOException e) {
				// an unreadable file yields no result
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public String doGetDataRaw(String urlName, Map<String, String> params) {
		Path path = Paths.get(restoreFolder.getPath(), urlName, "response.json");
		File file = path.toFile();
		// An unreadable file keeps this empty string, while a missing file gives null.
		String result = "";
		if (file.exists() && !file.isDirectory()) {
			try {
				result = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			} catch (IOException e) {
				// an unreadable file yields an empty result
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public <T> T doGetDataByUrl(String requestUrl, Type type) {
		String mangledName = requestUrl.substring(url.length() - 1);
		Path path = Paths.get(restoreFolder.getPath(), mangledName.replace('?', '_'), "response.json");
		return readFromFile(type, path, path.toFile());
	}

}
