package MITI.util.rest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;

/** Helpers for REST calls over HTTP(S). */
public class RestUtil {
	/** UTF-8 URL encoding with a space as %20. */
	public static String encodeUrlParameter(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** base and path joined by exactly one slash. */
	public static String appendURLPath(String base, String path) {
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return path.startsWith("/") ? base + path : base + "/" + path;
	}

	/** An HTTPS connection uses the JVM's default trust settings. */
	public static HttpURLConnection openConnection(URL url) throws IOException, GeneralSecurityException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(600000);
		return connection;
	}

	public static void downloadFile(InputStream in, File file) throws IOException {
		try (in) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static String readStream(InputStream in, String charset) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
