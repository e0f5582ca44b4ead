package stubs.atlas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Stands in for the type definition API of an Apache Atlas server (REST v2), on 127.0.0.1.
 * POST .../api/atlas/v2/types/typedefs creates the definitions of the body's lists (enumDefs, entityDefs, ...) and
 * answers them with a guid and version: 409 when a name is taken, 400 when a super type or a relationship end names
 * no known type (Atlas' Referenceable, Asset, DataSet, Process and Infrastructure are known), and then nothing is
 * created. GET on that path lists every definition. They are kept in typedefs.json in the data folder.
 * Start: AtlasServer port data-folder (port 0 takes a free port).
 */
public class AtlasServer {
	private static final String PATH = "/api/atlas/v2/types/typedefs";
	private static final List<String> LISTS = List.of("enumDefs", "structDefs", "classificationDefs", "entityDefs", "relationshipDefs",
			"businessMetadataDefs");
	private static final Set<String> BUILT_IN = Set.of("Referenceable", "Asset", "DataSet", "Process", "Infrastructure");

	private final File file;
	private final Map<String, JSONObject> types = new LinkedHashMap<>();
	private final HttpServer server;

	public AtlasServer(int port, File dataFolder) throws IOException {
		file = new File(dataFolder, "typedefs.json");
		if (file.exists())
			for (JSONObject def : defs((JSONObject) JSONValue.parse(Files.readString(file.toPath()))).values())
				types.put((String) def.get("name"), def);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AtlasServer atlas = new AtlasServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Atlas stand-in at http://127.0.0.1:" + atlas.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Object answer;
		int status = 200;
		if (!exchange.getRequestURI().getPath().endsWith(PATH)) {
			status = 404;
			answer = error("ATLAS-404-00-001", "No API at " + exchange.getRequestURI().getPath());
		} else if (exchange.getRequestMethod().equals("GET"))
			answer = typesDef(types.values());
		else {
			Object body = JSONValue.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Map<String, JSONObject> created = body instanceof JSONObject ? defs((JSONObject) body) : Map.of();
			String taken = created.keySet().stream().filter(types::containsKey).findFirst().orElse(null);
			String unknown = unknown(created);
			if (taken != null) {
				status = 409;
				answer = error("ATLAS-409-00-001", "Given type " + taken + " already exists");
			} else if (created.isEmpty() || unknown != null) {
				status = 400;
				answer = error("ATLAS-400-00-01A", created.isEmpty() ? "No type definition in the body" : "Unknown type " + unknown);
			} else {
				String user = exchange.getRequestHeaders().getFirst("Authorization");
				user = user == null ? "admin" : new String(Base64.getDecoder().decode(user.replace("Basic ", "")), StandardCharsets.UTF_8).split(":")[0];
				long now = System.currentTimeMillis();
				for (JSONObject def : created.values()) {
					def.put("guid", UUID.randomUUID().toString());
					def.put("version", 1);
					def.put("createTime", now);
					def.put("updateTime", now);
					def.put("createdBy", user);
					def.put("updatedBy", user);
				}
				types.putAll(created);
				Files.writeString(file.toPath(), typesDef(types.values()).toJSONString());
				answer = typesDef(created.values());
			}
		}
		byte[] bytes = JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The definitions of the lists by name, each with the category of its list ("entityDefs" gives ENTITY). */
	private static Map<String, JSONObject> defs(JSONObject typesDef) {
		Map<String, JSONObject> defs = new LinkedHashMap<>();
		for (String list : LISTS)
			for (Object def : typesDef.get(list) instanceof JSONArray ? (JSONArray) typesDef.get(list) : new JSONArray()) {
				((JSONObject) def).put("category", category(list));
				defs.put((String) ((JSONObject) def).get("name"), (JSONObject) def);
			}
		return defs;
	}

	/** A super type or relationship end of the new definitions that is neither built in, kept nor new; or null. */
	private String unknown(Map<String, JSONObject> created) {
		for (JSONObject def : created.values()) {
			JSONArray named = new JSONArray();
			if (def.get("superTypes") instanceof JSONArray)
				named.addAll((JSONArray) def.get("superTypes"));
			for (String end : new String[] { "endDef1", "endDef2" })
				if (def.get(end) instanceof JSONObject)
					named.add(((JSONObject) def.get(end)).get("type"));
			for (Object type : named)
				if (!BUILT_IN.contains(type) && !types.containsKey(type) && !created.containsKey(type))
					return (String) type;
		}
		return null;
	}

	/** "entityDefs" gives ENTITY, "businessMetadataDefs" BUSINESS_METADATA. */
	private static String category(String list) {
		return list.replace("Defs", "").replaceAll("([A-Z])", "_$1").toUpperCase();
	}

	private static JSONObject typesDef(Iterable<JSONObject> defs) {
		JSONObject typesDef = new JSONObject();
		for (String list : LISTS)
			typesDef.put(list, new JSONArray());
		for (JSONObject def : defs)
			for (String list : LISTS)
				if (category(list).equals(def.get("category")))
					((JSONArray) typesDef.get(list)).add(def);
		return typesDef;
	}

	private static JSONObject error(String code, String message) {
		JSONObject error = new JSONObject();
		error.put("errorCode", code);
		error.put("errorMessage", message);
		return error;
	}
}
