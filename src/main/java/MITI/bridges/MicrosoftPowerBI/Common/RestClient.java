/*
 * Sends GET and POST requests to URLs built from a base URL and saves each answer's body to a
 * file. A request with a JSON body is sent as POST; otherwise it is sent as GET. When an Azure AD
 * client is given and returns a token, the Authorization header carries it. A status other than
 * the expected one, or any I/O or security failure, is thrown as a MIRException that names the
 * URL.
 */
package MITI.bridges.MicrosoftPowerBI.Common;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.AzureADClient;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.util.rest.RestUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Calls of a REST API under a base URL; with an Azure AD client each call carries its bearer token.
 */
public class RestClient {
	protected static final Charset UTF8 = StandardCharsets.UTF_8;

	private final String baseUrl;
	private final AzureADClient client;

	public RestClient(String baseUrl, AzureADClient client) throws MIRException {
		this.baseUrl = baseUrl;
		this.client = client;
	}

	protected String prepareUrl(String relativePath) {
		return RestUtil.appendURLPath(baseUrl, relativePath);
	}

	protected void executeGetRequest(String url, File output) throws MIRException {
		// GET accepts only 200 OK. POST callers pass their own expected status, so a service that
		// answers, for example, 202 can still succeed.
		executeRequest(url, null, output, HttpURLConnection.HTTP_OK);
	}

	protected void executePostRequest(String url, String jsonBody, File output, int expectedStatus) throws MIRException {
		executeRequest(url, jsonBody, output, expectedStatus);
	}

	/**
	 * The answer's body is written to output only when the status is the expected one; otherwise
	 * nothing is written and the status and the error body are thrown.
	 */
	private void executeRequest(String url, String jsonBody, File output, int expectedStatus) throws MIRException {
		HttpURLConnection conn = null;
		try {
			conn = RestUtil.openConnection(new URL(url));
			conn.setRequestProperty("Accept", "application/json");
			// With no client, or when the client returns no token, the request goes out with no
			// Authorization header.
			String token = client == null ? null : client.getAccessToken();
			if (token != null) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			// The method, the output flag and the body must be set before getResponseCode sends
			// the request. A null body leaves the default GET.
			if (jsonBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(jsonBody.getBytes(UTF8));
				}
			}
			int status = conn.getResponseCode();
			if (status != expectedStatus) {
				InputStream err = conn.getErrorStream();
				String errMsg = err == null ? "" : RestUtil.readStream(err, UTF8.name());
				throw new MIRException(MBI_PWBI.ERROR_CONNECTING_TO_URL.getMessage(url, String.valueOf(status), conn.getResponseMessage() + ": " + errMsg));
			}
			RestUtil.downloadFile(conn.getInputStream(), output);
		} catch (IOException | GeneralSecurityException e) {
			throw new MIRException(MBI_PWBI.ERROR_CONNECTING_TO_URL.getMessage(url, "", e.getMessage()), e);
		} finally {
			// The connection is released on every path, including the status error thrown above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
