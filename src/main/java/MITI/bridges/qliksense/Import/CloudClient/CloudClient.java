/*
 * All GETs, whether by path or by full URL, go through the private get, which sends the API key as
 * a bearer token. It returns the body, or null for any failure, so callers test for null instead
 * of catching exceptions. doGetData and doGetDataByUrl parse a non-null body with Gson into the
 * requested type.
 */
package MITI.bridges.qliksense.Import.CloudClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import com.google.gson.Gson;

import MITI.messages.MIRModelBridge.BLIB;

/**
 * The Qlik Cloud REST API at url (which ends with "/"), with an API key. With a backup folder, each answer is also
 * saved as backup/path/response.json, where QliksenseRestoreClient reads it.
 */
public class CloudClient implements ICloudClient {
	protected String url;
	protected Gson gson = new Gson();
	private String token;
	private File backup;
	private final HttpClient http = HttpClient.newHttpClient();

	public CloudClient() {
	}

	public CloudClient(String url, String token, File backup) {
		this.url = url;
		this.token = token;
		this.backup = backup;
	}

	@Override
	public <T> T doGetData(String urlPath, Type type, Map<String, String> params) {
		String text = doGetDataRaw(urlPath, params);
		return text == null ? null : gson.fromJson(text, type);
	}

	@Override
	public String doGetDataRaw(String urlPath, Map<String, String> params) {
		return get(url + urlPath.substring(1), urlPath);
	}

	public <T> T doGetDataByUrl(String requestUrl, Type type) {
		String text = get(requestUrl, requestUrl.substring(url.length() - 1));
		return text == null ? null : gson.fromJson(text, type);
	}

	/** The body of a successful GET, else null. */
	private String get(String address, String path) {
		try {
			HttpResponse<String> response = http.send(HttpRequest.newBuilder(new URI(address))
					.header("Authorization", "Bearer " + token).header("Accept", "application/json").build(),
					HttpResponse.BodyHandlers.ofString());
			// Any status other than 200, including other 2xx codes, is logged and gives null, and
			// nothing is written to the backup.
			if (response.statusCode() != HttpURLConnection.HTTP_OK) {
				BLIB.DBG_DEBUG.log("GET " + address + ": " + response.statusCode());
				return null;
			}
			if (backup != null) {
				// The path becomes folders under the backup, with each "?" turned into "_":
				// "/v1/items?limit=10" is saved as backup/v1/items_limit=10/response.json.
				Path file = Paths.get(backup.getPath(), path.replace('?', '_'), "response.json");
				Files.createDirectories(file.getParent());
				Files.writeString(file, response.body());
			}
			return response.body();
		} catch (IOException | InterruptedException | URISyntaxException e) {
			BLIB.DBG_DEBUG.log("GET " + address + ": " + e);
			return null;
		}
	}
}
