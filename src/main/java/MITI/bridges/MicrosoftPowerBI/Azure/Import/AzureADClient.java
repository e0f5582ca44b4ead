/*
 * Gets and caches an OAuth 2 access token for the Power BI API from the Azure AD v2.0 token end
 * point. The constructor turns null credentials into empty strings, so getAccessToken only tests
 * whether they are empty. It returns null when neither a user nor a client id is set, and the
 * cached token while that token is still valid. Otherwise it posts a form request and caches the
 * new token with its expiry. Services that the given environment lacks are taken from the public
 * cloud.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudEnvironment;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudService;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.util.log.MIRLogger;
import MITI.util.rest.RestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.json.simple.JSONObject;

/**
 * Access tokens for the Power BI REST API from the Azure AD token end point of the cloud: with a
 * user name by the user's password, else with a client id by the client's secret (the password).
 * With neither there is no token. A token is kept until shortly before it expires.
 */
public class AzureADClient {
	private final CloudEnvironment environment;
	private final String user;
	private final String password;
	private final String clientId;
	private final String tenantId;

	/**
	 * The cached token and the wall-clock millisecond after which it must be fetched again; only
	 * the synchronized getAccessToken writes them, so callers on several threads share one token.
	 */
	private String accessToken;
	private long expiresAt;

	public AzureADClient(CloudEnvironment environment, String user, String password, String clientId, String tenantId) {
		this.environment = environment;
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
		this.clientId = clientId == null ? "" : clientId;
		this.tenantId = tenantId == null ? "" : tenantId;
	}

	/**
	 * Synchronized so that concurrent callers do not race on the cache: a caller that waits while
	 * another fetches then finds the new token cached.
	 */
	public synchronized String getAccessToken() throws MIRException {
		// With no user and no client id there is nothing to authenticate with, so callers get null
		// rather than an error.
		if (user.isEmpty() && clientId.isEmpty()) {
			return null;
		}
		if (accessToken != null && System.currentTimeMillis() < expiresAt) {
			return accessToken;
		}
		CloudEnvironment global = CloudEnvironment.getDefaultGlobalCloudEnvironment();
		// Each service comes from the cloud's own description where it has one, and otherwise from
		// the public cloud, so a discovered cloud that lacks aad still authenticates at the public
		// end point.
		CloudService aad = environment.getService("aad") != null ? environment.getService("aad") : global.getService("aad");
		CloudService backend = environment.getService("powerbi-backend") != null ? environment.getService("powerbi-backend") : global.getService("powerbi-backend");
		// With no tenant id the authority ends in organizations instead.
		String authority = RestUtil.appendURLPath(aad.getEndPoint(), tenantId.isEmpty() ? "organizations" : tenantId);
		String url = authority + "/oauth2/v2.0/token";
		String scope = backend.getResourceId() + "/.default";

		String form;
		// A user name selects the password grant. Its client id is the one given, or else the
		// environment's app id for the client named by RestClient.CLIENT_POWERBI_MSOLAP; an
		// unknown app id is sent empty, because encode maps null to an empty string.
		if (!user.isEmpty()) {
			String appId = clientId.isEmpty() ? environment.getClientAppId(RestClient.CLIENT_POWERBI_MSOLAP) : clientId;
			form = "grant_type=password&client_id=" + encode(appId) + "&username=" + encode(user) + "&password=" + encode(password);
		} else {
			// Without a user the client credentials grant is used, and the password is sent as the
			// client secret.
			form = "grant_type=client_credentials&client_id=" + encode(clientId) + "&client_secret=" + encode(password);
		}
		form += "&scope=" + encode(scope);
		// Logs the authority and whichever identity is used; the password is not passed to the
		// log.
		MBI_PWBI.AZURE_AUTHENTICATION_LOG_MESSAGE.log(authority, user.isEmpty() ? clientId : user);

		JSONObject json;
		HttpURLConnection conn = null;
		try {
			conn = RestUtil.openConnection(new URL(url));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			// A failed request's body is on the error stream, which may be null; json is then
			// null.
			InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			json = in == null ? null : JsonUtil.parseJson(in, StandardCharsets.UTF_8, MIRLogger.getLogger());
			// A 200 reply that has no access_token counts as a failure too.
			if (status != HttpURLConnection.HTTP_OK || json == null || json.get("access_token") == null) {
				// With a JSON body the message is error: error_description; without one it is the
				// status and reason, e.g. 401 Unauthorized.
				String error = json == null ? status + " " + conn.getResponseMessage() : json.get("error") + ": " + json.get("error_description");
				// This MIRException passes through the catch below, which only wraps I/O and
				// security errors.
				throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, error));
			}
		} catch (IOException | GeneralSecurityException e) {
			// Connection and read failures are wrapped with the URL, and the cause is kept.
			throw new MIRException(MBI_PWBI.ERROR_CONNECTING_TO_URL.getMessage(url, "", e.getMessage()), e);
		} finally {
			// The connection is released on success and on every failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// expires_in is a number of seconds, sent as a number or as a string.
		Object expiresIn = json.get("expires_in");
		// A missing expires_in is taken as 3600 seconds.
		long seconds = expiresIn == null ? 3600 : Long.parseLong(expiresIn.toString());
		accessToken = (String) json.get("access_token");
		// The token is dropped 60 seconds early: expires_in 3600 keeps it for 3540 seconds, and a
		// value of 60 or less is refetched on the next call.
		expiresAt = System.currentTimeMillis() + Math.max(0, seconds - 60) * 1000;
		return accessToken;
	}

	private static String encode(String value) {
		return value == null ? "" : RestUtil.encodeUrlParameter(value);
	}
}
