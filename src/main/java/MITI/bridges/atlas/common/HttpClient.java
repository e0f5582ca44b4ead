package MITI.bridges.atlas.common;

import MITI.MIRException;
import MITI.messages.MIRAtlas.ATLAS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Calls the REST API of an Atlas server at a base URL, with basic authentication when a user is given. */
public class HttpClient {
	private final String baseUrl;
	private final String authorization;

	public HttpClient(String baseUrl, String user, String password) {
		this.baseUrl = baseUrl;
		this.authorization = user == null ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** Gets the text of the answer; an answer other than 2xx is an error. */
	public String get(String url) throws MIRException {
		return post(url, null);
	}

	/** Posts the JSON text (gets when it is null) and returns the text of the answer; an answer other than 2xx is an error. */
	public String post(String url, String json) throws MIRException {
		try {
			HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
			connection.setRequestMethod(json == null ? "GET" : "POST");
			connection.setDoOutput(json != null);
			connection.setRequestProperty("Content-Type", "application/json");
			if (authorization != null)
				connection.setRequestProperty("Authorization", authorization);
			if (json != null)
				try (OutputStream out = connection.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			int status = connection.getResponseCode();
			String answer = "";
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				if (in != null)
					answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (status / 100 != 2)
				throw new MIRException(ATLAS.HTTP_ERROR.getMessage(status, url, answer));
			return answer;
		} catch (IOException e) {
			throw new MIRException(ATLAS.CONNECTION_FAILED.getMessage(url, e.getMessage()), e);
		}
	}
}
