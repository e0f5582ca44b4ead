/*
 * Serves Power BI and Azure AD answers over HTTPS from one tenant folder. handle reads each
 * request and hands it to answer, which routes it by path while holding the instance lock. Answers
 * that are not 200 travel back to handle as Reply exceptions, and handle writes either JSON or the
 * raw bytes of a content file.
 */
package stubs.powerbi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Stands in for the Power BI service, over HTTPS on 127.0.0.1 with the self-signed certificate tls.p12 beside this
 * class (for api.powerbi.com, login.microsoftonline.com, localhost and 127.0.0.1; password "powerbi"): the
 * environment discovery, the Azure AD token end point (password and client-credentials grants), the Power BI REST
 * API (admin scanner, admin and user lists, report and dataflow export, gateways, push datasets, modified
 * workspaces, available features) and the Report Server REST API v2.0. Every answer is computed from the tenant
 * folder: tenant.json holds "clouds" (the discovery's environments), "users" (name: password), "apps" (client id:
 * secret), "tenant" (the id that client credentials sign in to), "workspaces" (each with its datasets, their tables,
 * datasources and upstreamDataflows, reports with pages, dashboards with tiles, dataflows with their "mashup"
 * document and "entities"), "gateways" (in the service's shape: id, name, type, publicKey, gatewayAnnotation and
 * gatewayStatus, with their datasources), "features" and "reportServer" ("System" and
 * "CatalogItems", with their DataSources); the file named after an id (r1.pbix, ...) is that report's or catalog
 * item's content; a report without one answers its export with 404 ItemNotFound. Created push datasets and added
 * rows are written back to tenant.json. REST calls need a token
 * that this server issued. A scan moves from NotStarted over Running to Succeeded, one step per status request.
 * Start: PowerBIService port tenant-folder (443 where the fixed host names are pointed at 127.0.0.1 with
 * -Djdk.net.hosts.file; clients trust tls.p12 with -Djavax.net.ssl.trustStore).
 */
@SuppressWarnings("unchecked")
public class PowerBIService {
	private static final String[] CONTENTS = { "datasets", "reports", "dashboards", "dataflows" };
	private final File folder;
	private final JSONObject tenant;
	private final Set<String> tokens = new HashSet<>();
	private final Map<String, JSONObject> scans = new HashMap<>();
	private final Map<String, List<String>> scanned = new HashMap<>();
	private final HttpsServer server;
	private String[] ids;

	public PowerBIService(int port, File folder) throws IOException, GeneralSecurityException {
		this.folder = folder;
		tenant = (JSONObject) JSONValue.parse(Files.readString(new File(folder, "tenant.json").toPath()));
		char[] password = "powerbi".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = PowerBIService.class.getResourceAsStream("tls.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		PowerBIService service = new PowerBIService(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Power BI service stand-in at https://127.0.0.1:" + service.server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	/** A non-200 answer. */
	private static class Reply extends RuntimeException {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer;
		int status = 200;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), form(exchange.getRequestURI().getRawQuery()), body,
					String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		} catch (Reply reply) {
			status = reply.status;
			answer = reply.body;
		} catch (RuntimeException e) {
			status = 400;
			answer = error("BadRequest", e.toString());
		}
		byte[] bytes = answer instanceof File ? Files.readAllBytes(((File) answer).toPath())
				: JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof File ? "application/octet-stream" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized Object answer(String method, String path, Map<String, String> query, String body, String auth) throws IOException {
		if (path.endsWith("/environments/discover"))
			return o("environments", tenant.get("clouds"));
		if (path.endsWith("/oauth2/v2.0/token"))
			return token(path.split("/")[1], form(body));
		if (path.startsWith("/api/v2.0/"))
			return reportServer(path.substring("/api/v2.0/".length()));
		// Every token this server issued stays accepted for as long as the server runs, since none
		// is ever removed from tokens. Azure AD tokens lapse after their lifetime, so a client
		// here never meets the 401 for an expired token.
		if (!tokens.contains(auth.replaceFirst("^Bearer ", "")))
			throw new Reply(401, error("TokenExpired", "The access token is missing, unknown or expired."));
		Matcher m = Pattern.compile("/v1\\.0/myorg(/admin)?(?:/groups/([^/]+))?(/.*)?").matcher(path);
		if (!m.matches())
			throw notFound(path);
		boolean admin = m.group(1) != null;
		JSONObject group = m.group(2) == null ? null : find(list(tenant, "workspaces"), m.group(2));
		List<JSONObject> scope = group != null ? List.of(group) : admin ? list(tenant, "workspaces") : List.of();
		String rest = m.group(3) == null ? "" : m.group(3);
		boolean post = method.equals("POST");

		// Any caller, admin or not, gets every workspace of tenant.json. The service lists to a
		// user only the workspaces that user can access.
		if (is(rest, "/groups"))
			return groups(query);
		// No role is checked on admin paths, so any issued token may call them. The service allows
		// these calls only to a Power BI administrator or to a service principal permitted for
		// admin APIs.
		if (admin && post && is(rest, "/workspaces/getInfo"))
			return startScan(((JSONObject) JSONValue.parse(body)).get("workspaces"));
		if (admin && is(rest, "/workspaces/scanStatus/*"))
			return scanStatus(ids[0]);
		if (admin && is(rest, "/workspaces/scanResult/*"))
			return scanResult(ids[0]);
		if (admin && is(rest, "/workspaces/modified")) {
			JSONArray modified = new JSONArray();
			for (JSONObject workspace : list(tenant, "workspaces"))
				if (workspace.get("modifiedDateTime") != null
						&& ((String) workspace.get("modifiedDateTime")).compareTo(query.getOrDefault("modifiedSince", "")) > 0)
					modified.add(o("id", workspace.get("id")));
			return modified;
		}
		if (is(rest, "/availableFeatures"))
			return o("features", tenant.get("features"));
		if (is(rest, "/gateways"))
			return value(strip(list(tenant, "gateways"), "datasources"));
		if (is(rest, "/gateways/*"))
			return strip(find(list(tenant, "gateways"), ids[0]), "datasources");
		if (is(rest, "/gateways/*/datasources"))
			return value(gatewayDataSources(find(list(tenant, "gateways"), ids[0])));
		if (is(rest, "/gateways/*/datasources/*"))
			return find(gatewayDataSources(find(list(tenant, "gateways"), ids[0])), ids[1]);

		if (post && group != null && is(rest, "/datasets")) {
			JSONObject created = (JSONObject) JSONValue.parse(body);
			created.putAll(o("id", UUID.randomUUID().toString(), "addRowsAPIEnabled", true, "createdDate", Instant.now().toString()));
			list(group, "datasets").add(created);
			save();
			throw new Reply(201, strip(created, "tables"));
		}
		if (is(rest, "/datasets"))
			return value(strip(contents(scope, "datasets"), "tables", "datasources", "upstreamDataflows", "expressions"));
		if (is(rest, "/datasets/upstreamDataflows")) {
			List<JSONObject> links = new ArrayList<>();
			for (JSONObject dataset : contents(scope, "datasets"))
				for (JSONObject link : list(dataset, "upstreamDataflows"))
					links.add(with(link, "datasetObjectId", dataset.get("id")));
			return value(links);
		}
		if (is(rest, "/datasets/*/datasources"))
			return value(list(find(contents(scope, "datasets"), ids[0]), "datasources"));
		if (is(rest, "/datasets/*/parameters")) {
			List<JSONObject> parameters = new ArrayList<>();
			for (JSONObject expression : list(find(contents(scope, "datasets"), ids[0]), "expressions")) {
				String text = (String) expression.get("expression");
				if (text.contains("IsParameterQuery=true"))
					parameters.add(o("name", expression.get("name"), "currentValue", text.substring(0, text.indexOf(" meta")).replace("\"", "")));
			}
			return value(parameters);
		}
		if (is(rest, "/datasets/*/Default.GetBoundGatewayDataSources")) {
			List<JSONObject> bound = new ArrayList<>();
			for (JSONObject source : list(find(contents(scope, "datasets"), ids[0]), "datasources"))
				for (JSONObject gateway : list(tenant, "gateways"))
					if (gateway.get("id").equals(source.get("gatewayId")))
						bound.add(find(gatewayDataSources(gateway), (String) source.get("datasourceId")));
			return value(bound);
		}
		if (is(rest, "/datasets/*/tables"))
			return value(strip(list(pushDataset(scope, ids[0]), "tables"), "rows"));
		if (post && is(rest, "/datasets/*/tables/*/rows")) {
			list(find(list(pushDataset(scope, ids[0]), "tables"), ids[1]), "rows").addAll(list((JSONObject) JSONValue.parse(body), "rows"));
			save();
			return o();
		}

		if (is(rest, "/reports"))
			return value(strip(contents(scope, "reports"), "pages"));
		if (is(rest, "/reports/*/pages"))
			return value(list(find(contents(scope, "reports"), ids[0]), "pages"));
		if (is(rest, "/reports/*/Export")) {
			File content = content(find(contents(scope, "reports"), ids[0]).get("id"));
			if (content != null)
				return content;
		}
		if (is(rest, "/imports"))
			return value(imports(scope));
		if (is(rest, "/dashboards"))
			return value(strip(contents(scope, "dashboards"), "tiles"));
		if (is(rest, "/dashboards/*/tiles"))
			return value(list(find(contents(scope, "dashboards"), ids[0]), "tiles"));
		if (is(rest, "/dataflows"))
			return value(strip(contents(scope, "dataflows"), "mashup", "entities"));
		if (!admin && is(rest, "/dataflows/*") || admin && is(rest, "/dataflows/*/export")) {
			JSONObject dataflow = find(contents(scope, "dataflows"), ids[0]);
			return o("name", dataflow.get("name"), "description", dataflow.get("description"), "version", "1.0", "pbi:mashup",
					o("document", dataflow.get("mashup")), "entities", dataflow.get("entities"));
		}
		throw notFound(path);
	}

	/** Whether rest matches the pattern, where * stands for one path segment; the segments go to ids. */
	private boolean is(String rest, String pattern) {
		Matcher m = Pattern.compile(pattern.replace(".", "\\.").replace("*", "([^/]+)")).matcher(rest);
		if (!m.matches())
			return false;
		ids = new String[m.groupCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = m.group(i + 1);
		return true;
	}

	private Object token(String tenantId, Map<String, String> form) {
		Map<String, String> apps = (Map<String, String>) tenant.get("apps");
		Set<Object> publicClients = new HashSet<>(apps.keySet());
		for (JSONObject cloud : list(tenant, "clouds"))
			for (JSONObject client : list(cloud, "clients"))
				publicClients.add(client.get("appId"));
		String grant = form.get("grant_type"), client = form.get("client_id"), who;
		boolean valid;
		if ("password".equals(grant)) {
			who = form.get("username");
			valid = publicClients.contains(client) && form.get("password").equals(((Map<String, String>) tenant.get("users")).get(who));
		} else {
			who = client;
			// A wrong client secret is refused here as invalid_grant, while Azure AD reports it as
			// invalid_client. The scope parameter, which the v2.0 token end point requires, is
			// never read, so a request without it still succeeds.
			valid = "client_credentials".equals(grant) && tenantId.equals(tenant.get("tenant")) && form.get("client_secret").equals(apps.get(client));
		}
		if (!valid)
			throw new Reply(400, o("error", "invalid_grant", "error_description", "Sign-in of '" + who + "' refused: wrong name, password or secret."));
		// The token is a random UUID, not the signed JWT Azure AD issues, so a client that decodes
		// claims from it finds none.
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return o("token_type", "Bearer", "expires_in", 3600L, "access_token", token);
	}

	/** The page $skip/$top of the workspaces that match the $filter, which joins "name eq|ne 'value'" terms by "and". */
	private Object groups(Map<String, String> query) {
		List<JSONObject> matching = new ArrayList<>();
		for (JSONObject workspace : list(tenant, "workspaces")) {
			boolean match = true;
			for (String term : query.getOrDefault("$filter", "").replaceAll("[()]", "").split(" and ")) {
				Matcher m = Pattern.compile("(\\w+) (eq|ne) '(.*)'").matcher(term.trim());
				if (!term.isBlank() && !m.matches())
					throw new Reply(400, error("InvalidRequest", "Unsupported filter: " + term));
				match &= term.isBlank() || m.group(3).equals(workspace.get(m.group(1))) == m.group(2).equals("eq");
			}
			if (match)
				matching.add(strip(workspace, CONTENTS));
		}
		// The service requires $top on the admin workspace list. Here a missing $top falls back to
		// 5000 and is accepted.
		int skip = Math.min(matching.size(), Integer.parseInt(query.getOrDefault("$skip", "0")));
		int top = Math.min(matching.size() - skip, Integer.parseInt(query.getOrDefault("$top", "5000")));
		return o("@odata.count", (long) matching.size(), "value", matching.subList(skip, skip + top));
	}

	private Object startScan(Object workspaceIds) {
		List<String> requested = (List<String>) workspaceIds;
		if (requested.isEmpty() || requested.size() > 100)
			throw new Reply(400, error("InvalidRequest", "A scan takes 1 to 100 workspaces."));
		for (String id : requested)
			find(list(tenant, "workspaces"), id);
		String id = UUID.randomUUID().toString();
		JSONObject scan = o("id", id, "createdDateTime", Instant.now().toString(), "status", "NotStarted");
		scans.put(id, scan);
		scanned.put(id, requested);
		throw new Reply(202, scan);
	}

	private Object scanStatus(String id) {
		JSONObject scan = scans.get(id);
		if (scan == null)
			throw notFound(id);
		scan.put("status", scan.get("status").equals("NotStarted") ? "Running" : "Succeeded");
		return scan;
	}

	/** The scanned workspaces with their contents, datasets naming their data sources by usage; the instances listed once. */
	private Object scanResult(String id) {
		if (!"Succeeded".equals(scans.containsKey(id) ? scans.get(id).get("status") : null))
			throw new Reply(400, error("ScanNotReady", "Scan " + id + " has not succeeded."));
		JSONArray workspaces = new JSONArray();
		Map<Object, JSONObject> instances = new LinkedHashMap<>();
		for (String workspaceId : scanned.get(id)) {
			JSONObject source = find(list(tenant, "workspaces"), workspaceId), workspace = strip(source, CONTENTS);
			List<JSONObject> datasets = strip(list(source, "datasets"), "datasources", "upstreamDataflows");
			for (int i = 0; i < datasets.size(); i++) {
				JSONArray usages = new JSONArray();
				for (JSONObject datasource : list(list(source, "datasets").get(i), "datasources")) {
					instances.put(datasource.get("datasourceId"), datasource);
					usages.add(o("datasourceInstanceId", datasource.get("datasourceId")));
				}
				datasets.get(i).put("datasourceUsages", usages);
			}
			workspace.putAll(o("datasets", datasets, "reports", strip(list(source, "reports"), "pages"), "dashboards", list(source, "dashboards"),
					"dataflows", strip(list(source, "dataflows"), "mashup", "entities")));
			workspaces.add(workspace);
		}
		return o("workspaces", workspaces, "datasourceInstances", new ArrayList<>(instances.values()));
	}

	/** One import per (not push) dataset: the dataset and the reports on it, updated when the last of them was. */
	private List<JSONObject> imports(List<JSONObject> scope) {
		List<JSONObject> imports = new ArrayList<>();
		for (JSONObject dataset : contents(scope, "datasets"))
			if (!Boolean.TRUE.equals(dataset.get("addRowsAPIEnabled"))) {
				List<JSONObject> reports = new ArrayList<>();
				String updated = (String) dataset.get("createdDate");
				for (JSONObject report : contents(scope, "reports"))
					if (dataset.get("id").equals(report.get("datasetId"))) {
						reports.add(strip(report, "pages"));
						updated = String.valueOf(report.get("modifiedDateTime")).compareTo(updated) > 0 ? (String) report.get("modifiedDateTime") : updated;
					}
				imports.add(o("id", "import-" + dataset.get("id"), "name", dataset.get("name"), "importState", "Succeeded", "createdDateTime",
						dataset.get("createdDate"), "updatedDateTime", updated, "datasets", List.of(strip(dataset, "tables", "datasources",
								"upstreamDataflows", "expressions")), "reports", reports));
			}
		return imports;
	}

	private JSONObject pushDataset(List<JSONObject> scope, String id) {
		JSONObject dataset = find(contents(scope, "datasets"), id);
		if (!Boolean.TRUE.equals(dataset.get("addRowsAPIEnabled")))
			throw new Reply(404, error("ItemNotFound", "Dataset " + id + " is not a push dataset."));
		return dataset;
	}

	private static List<JSONObject> gatewayDataSources(JSONObject gateway) {
		List<JSONObject> sources = new ArrayList<>();
		for (JSONObject source : list(gateway, "datasources"))
			sources.add(with(source, "gatewayId", gateway.get("id")));
		return sources;
	}

	/** Paths: System, CatalogItems (with each item's Size, that of its content), DataSources, Types(id)/List, Types(id)/Content/$value. */
	private Object reportServer(String rest) {
		JSONObject reportServer = (JSONObject) tenant.get("reportServer");
		List<JSONObject> items = list(reportServer, "CatalogItems");
		if (rest.equals("System"))
			return reportServer.get("System");
		List<JSONObject> listed = new ArrayList<>();
		for (JSONObject item : items)
			if (rest.equals("CatalogItems") || rest.equals("DataSources") && item.get("Type").equals("DataSource")) {
				File content = content(item.get("Id"));
				listed.add(with(strip(item, "DataSources", "SharedDataSets"), "Size", content == null ? 0L : content.length()));
			}
		if (rest.equals("CatalogItems") || rest.equals("DataSources"))
			return value(listed);
		Matcher m = Pattern.compile("(\\w+)s\\(([^)]+)\\)/(.+)").matcher(rest);
		JSONObject item = m.matches() ? find(items, m.group(2)) : null;
		if (item == null || !item.get("Type").equals(m.group(1)))
			throw notFound(rest);
		if (m.group(3).equals("Content/$value")) {
			File content = content(item.get("Id"));
			if (content == null)
				throw notFound(rest);
			return content;
		}
		return value(list(item, m.group(3)));
	}

	/** The file of the tenant folder named after the id, with any extension. */
	private File content(Object id) {
		File[] files = folder.listFiles((dir, name) -> name.startsWith(id + "."));
		return files == null || files.length == 0 ? null : files[0];
	}

	private void save() throws IOException {
		Files.writeString(new File(folder, "tenant.json").toPath(), tenant.toJSONString());
	}

	private static List<JSONObject> contents(List<JSONObject> workspaces, String kind) {
		List<JSONObject> contents = new ArrayList<>();
		for (JSONObject workspace : workspaces)
			contents.addAll(list(workspace, kind));
		return contents;
	}

	private static List<JSONObject> list(JSONObject object, String key) {
		return (List<JSONObject>) object.computeIfAbsent(key, k -> new JSONArray());
	}

	/** The item whose id (id, objectId or Id), else name, is the given one, any case; else 404. */
	private static JSONObject find(List<JSONObject> items, String id) {
		for (String key : new String[] { "id", "objectId", "Id", "name" })
			for (JSONObject item : items)
				if (id.equalsIgnoreCase(String.valueOf(item.get(key))))
					return item;
		throw notFound(id);
	}

	private static JSONObject strip(JSONObject object, String... keys) {
		JSONObject copy = new JSONObject();
		copy.putAll(object);
		for (String key : keys)
			copy.remove(key);
		return copy;
	}

	private static List<JSONObject> strip(List<JSONObject> objects, String... keys) {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject object : objects)
			copies.add(strip(object, keys));
		return copies;
	}

	private static JSONObject with(JSONObject object, String key, Object value) {
		JSONObject copy = strip(object);
		copy.put(key, value);
		return copy;
	}

	private static JSONObject o(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.put(pairs[i], pairs[i + 1]);
		return o;
	}

	private static JSONObject value(List<JSONObject> items) {
		return o("value", items);
	}

	private static JSONObject error(String code, String message) {
		return o("error", o("code", code, "message", message));
	}

	private static Reply notFound(String what) {
		return new Reply(404, error("ItemNotFound", "Not found: " + what));
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int equals = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}
}
