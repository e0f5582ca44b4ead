/*
 * importQVF opens the app through the wrapper made by createWebsocketController and reads the load
 * script and the tables and keys. It adds a class for each table and an attribute for each field,
 * then a store connection for each source found in the reload log or, when that log is empty, in
 * the script. The hooks isNoData, processLogs and getConnections let subclasses change how the app
 * is opened and where its log and connections come from. theModel must be set before importQVF
 * runs.
 */
package MITI.bridges.qliksense.Import;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.qliksense.Import.QlikSenseObject.Connection;
import MITI.bridges.qliksense.Import.ScriptParser.LogLine;
import MITI.bridges.qliksense.Import.ScriptParser.ScriptParser;
import MITI.bridges.qliksense.Import.WebSocketClient.IController;
import MITI.bridges.qliksense.Import.Wrappers.QlikEngineAPIWrapper;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

/**
 * Imports one app through the engine API into a store model: a class for each table of its data model, with its
 * fields, and a store connection for each source that its reload log, or else its load script, reads or writes
 * (Usage and AppId properties). The hooks read an app of a server or desktop engine: no reload log, the engine's
 * data connections; MIRQlikSenseCloudAppImport reads them from Qlik Cloud.
 */
public class MIRQlikSenseAppImport {
	private static final Pattern LIB = Pattern.compile("lib://([^/\\\\]+)[/\\\\](.*)", Pattern.CASE_INSENSITIVE);
	/**
	 * Arguments of GetTablesAndKeys; importQVF reads only the qName and qFields of each entry of
	 * the answer's qtr array.
	 */
	private static final String TABLES_AND_KEYS = "{\"qWindowSize\":{\"qcx\":0,\"qcy\":0},\"qNullSize\":{\"qcx\":0,\"qcy\":0},"
			+ "\"qCellHeight\":0,\"qSyntheticMode\":false,\"qIncludeSysVars\":false}";

	protected boolean isCaseSensitive;
	protected boolean qvdAsFile;
	protected MIRStoreModel theModel;
	protected MIRLogger log = MIRLogger.getLogger();
	protected String bo_qlikSenseEngineAPIUrl;
	protected String bo_certificate;
	protected String bo_certificatePassword;
	protected String bo_user_directory;
	protected String bo_user;
	protected String bo_customization = "";
	protected String backup;
	protected String restore;
	protected boolean requireLog;
	protected String applicationVersion = "";
	protected MIRDataStoreVersion fieldDataStoreVersion = new MIRDataStoreVersion("QLIKSENSE", 0, 0, 0);
	protected MIRDataTypeConverter fieldDataTypeConverter = new MIRDataTypeConverter(fieldDataStoreVersion, "QLIKVIEW");
	protected int websocketTimeout = 60;
	protected QlikEngineAPIWrapper qlikSenseApi;

	/** Reads Timeout=seconds of the engine's answers from the customization "key=value,...". */
	protected void processCustomizationOption() {
		// An entry counts only when splitting it on "=" gives exactly two parts, so "Timeout=90"
		// sets 90, while "Timeout", "a=b=c" and an empty customization change nothing. A later
		// Timeout entry wins, and a value that is not an integer makes parseInt throw.
		for (String option : bo_customization.split(",")) {
			String[] keyValue = option.split("=");
			if (keyValue.length == 2 && keyValue[0].trim().equalsIgnoreCase("Timeout"))
				websocketTimeout = Integer.parseInt(keyValue[1].trim());
		}
	}

	protected MIRMetadataOrigin generateMetadataOrigin() {
		return new MIRMetadataOrigin();
	}

	/** A new origin of the model, whose profile the caller sets. */
	public static MIRMetadataOrigin createMetadataOriginGeneric(MIRStoreModel model) {
		MIRMetadataOrigin origin = new MIRMetadataOrigin();
		model.addMetadataOrigin(origin);
		return origin;
	}

	/**
	 * The wrapper is created first and is closed in the finally block whatever fails after it. A
	 * null script parses as empty and a null tables answer adds no classes.
	 */
	protected void importQVF(File file, String id, String name, String modifiedDate, List<String> qmlNames, String extra,
			String customization, int timeout, int inMemoryMax) throws Exception {
		boolean noData = isNoData(file, id);
		createWebsocketController(file, id, name, modifiedDate, qmlNames, null, timeout, inMemoryMax, false);
		try {
			qlikSenseApi.openDoc(noData);
			JsonObject script = qlikSenseApi.call("GetScript", new JsonObject());
			JsonObject tables = qlikSenseApi.call("GetTablesAndKeys", JsonParser.parseString(TABLES_AND_KEYS).getAsJsonObject());
			ScriptParser parser = new ScriptParser(script == null ? "" : script.get("qScript").getAsString());
			// This class gives no log lines; a subclass's lines then replace the script as the
			// source of store connections.
			List<LogLine> logs = processLogs(file, id, name, parser);
			Map<String, Connection> connections = getConnections();
			theModel.setName(name);
			MIRDataPackage data = new MIRDataPackage();
			data.setName(name);
			theModel.addDataPackage(data);
			// Each field's qTags goes to addField as its JSON text, or as "null" when it is
			// absent, which types the field UNDEFINED.
			for (JsonElement table : tables == null ? List.<JsonElement>of() : tables.getAsJsonArray("qtr")) {
				MIRClass qlikTable = addTable(data, table.getAsJsonObject().get("qName").getAsString());
				for (JsonElement field : table.getAsJsonObject().getAsJsonArray("qFields"))
					addField(qlikTable, field.getAsJsonObject().get("qName").getAsString(),
							String.valueOf(field.getAsJsonObject().get("qTags")), fieldDataTypeConverter);
			}
			// Log statements are joined as "statement;\n" lines and parsed again, so the sources
			// come from what the reload ran instead of from the script text.
			if (!logs.isEmpty()) {
				StringBuilder statements = new StringBuilder();
				logs.forEach(line -> statements.append(line.statement).append(";\n"));
				parser = new ScriptParser(statements.toString());
			}
			for (ScriptParser.Source source : parser.sources)
				addSource(source, connections);
			MIRTypeLib.factorizeTypes(theModel, false, false);
		} finally {
			qlikSenseApi.close();
		}
	}

	/** A store connection for the source: a table of a connection, a file of a folder, or an app or QVD file by its path. */
	private void addSource(ScriptParser.Source source, Map<String, Connection> connections) {
		String connectionName = source.connection, path = source.path;
		Matcher lib = LIB.matcher(path);
		if (source.storeType != 1 && lib.matches()) {
			connectionName = lib.group(1);
			path = lib.group(2);
		} else if (source.storeType == 2) {
			connectionName = new File(path).getParent() == null ? "" : new File(path).getParent();
			path = new File(path).getName();
		}
		String name = source.storeType == 1 ? path : connectionName;
		// Sources with the same store name share one store connection, so the native type,
		// connection string and AppId are set only the first time that name is seen.
		MIRStoreConnection store = theModel.getStoreConnection(name);
		if (store == null) {
			store = new MIRStoreConnection();
			store.setName(name);
			store.setStoreType(source.storeType);
			theModel.addStoreConnection(store);
			// The connection is matched first by its upper-case name. Failing that, the first key
			// in the map's iteration order that ends with ":" plus that name is used, as
			// "SPACE:DATAFILES" is for "DataFiles".
			Connection connection = connections.get(connectionName.toUpperCase());
			for (Map.Entry<String, Connection> entry : connections.entrySet())
				if (connection == null && entry.getKey().endsWith(":" + connectionName.toUpperCase()))
					connection = entry.getValue();
			if (connection != null) {
				store.setNativeType(connection.type);
				store.setConnection(connection.connectionString);
			}
			// "sales.qvf" gives no AppId, because only a non-empty path without a dot is taken.
			if (source.storeType == 1 && !path.contains(".") && !path.isEmpty())
				MIRUdpLib.setPropertyValue(udp("AppId"), path, store);
		}
		// An empty value takes this usage and the same usage stays. A different usage gives
		// READ_WRITE, which then stays whatever comes after it.
		String usage = source.write ? "WRITE" : "READ", old = MIRUdpLib.getPropertyValueValue(udp("Usage"), store);
		MIRUdpLib.setPropertyValue(udp("Usage"), old.isEmpty() || old.equals(usage) ? usage : "READ_WRITE", store);
		if (source.storeType != 1) {
			// Type 0 splits at the last dot and type 2 at the last slash of either kind:
			// "dbo.Orders" gives "dbo" and "Orders". A path with neither gives package "" and the
			// whole path as the class.
			int dot = source.storeType == 0 ? path.lastIndexOf('.') : Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
			String packageName = dot < 0 ? "" : path.substring(0, dot), className = path.substring(dot + 1);
			MIRConnectionPackage connectionPackage = store.getConnectionPackage(packageName);
			if (connectionPackage == null) {
				connectionPackage = new MIRConnectionPackage();
				connectionPackage.setName(packageName);
				store.addConnectionPackage(connectionPackage);
			}
			// A table that is read or written more than once is added only once.
			if (connectionPackage.getClassifier(className) == null) {
				MIRClass table = new MIRClass();
				table.setName(className);
				connectionPackage.addClassifier(table);
			}
		}
	}

	private MIRPropertyType udp(String name) {
		return MIRUdpLib.fetchPropertyType(theModel, (short) 216, name, (byte) 0, "BI", "", "SQL_VARCHAR", true);
	}

	static MIRClass addTable(MIRDataPackage data, String name) {
		MIRClass table = new MIRClass();
		table.setName(name);
		data.addNamespaceElement(table);
		return table;
	}

	/** A field typed by the most telling of the tags in its tag list: $date, $timestamp, $integer, $numeric, $text. */
	static void addField(MIRClass table, String name, String tags, MIRDataTypeConverter converter) {
		MIRAttribute field = new MIRAttribute();
		field.setName(name);
		field.setPosition((short) (table.getFeatureCount() + 1));
		table.addFeature(field);
		String type = "UNDEFINED";
		// The first pair found wins, so tags holding both $numeric and $integer give INTEGER. The
		// search is on the whole text, and with no match the type stays UNDEFINED.
		for (String[] tag : new String[][] { { "$date", "DATE" }, { "$timestamp", "TIMESTAMP" }, { "$integer", "INTEGER" },
				{ "$numeric", "NUMERIC" }, { "$text", "STRING" } })
			if (type.equals("UNDEFINED") && tags.contains(tag[0]))
				type = tag[1];
		MIRDerivedType derivedType = converter.getImportType(type, 0, 0, type);
		table.getRootModel().addType(derivedType);
		field.addType(derivedType);
	}

	/** Links the app's content to a connection model for each table or file connection of the model, and fills them. */
	protected void summarizeConnection(MIRDirectoryStructureModel directory, MIRStoreContent appContent) {
		appContent.addModel(theModel);
		// Type-1 stores get no connection. Each other store gets one whose client is the app
		// content and whose supplier is the directory's content for the store's name.
		for (MIRStoreConnection store : theModel.getStoreConnections())
			if (store.getStoreType() != 1) {
				MIRConnection connection = new MIRConnection();
				connection.setName(store.getName());
				connection.setUsage(MIRQlikMultiModelCommon.getConnectionUsage(store, theModel));
				connection.addClientContent(appContent);
				connection.addSupplierStoreContent(createConnectionModel(store, directory, theModel));
			}
		MIRConnectionSummarizer.summarizeConnections(theModel, false);
	}

	/** The connection content of the directory for the store connection, made with an empty model when it is missing. */
	public static MIRStoreContent createConnectionModel(MIRStoreConnection sc, MIRDirectoryStructureModel dir, MIRStoreModel fileModel) {
		// Contents are shared by name, so apps that read one connection link to the same content.
		// A new content gets the current time and an empty model marked with the data store
		// summary profile.
		MIRStoreContent content = dir.getConnectionStoreContent(sc.getName());
		if (content == null) {
			content = new MIRStoreContent();
			content.setName(sc.getName());
			content.setNativeType(sc.getNativeType());
			content.setLastModificationTime(MIRDate.getCurrentDate());
			dir.addConnectionStoreContent(content);
			MIRStoreModel model = new MIRStoreModel();
			model.setName(sc.getName());
			model.setStoreType(sc.getStoreType());
			createMetadataOriginGeneric(model).setProfileId(ProfileIds.META_INTEGRATION_ETL_SUMMARY__DATA_STORE);
			content.addModel(model);
		}
		return content;
	}

	/**
	 * In this class the app is always opened with false; a subclass can decide per file or id.
	 */
	protected boolean isNoData(File qvfFile, String qvfId) {
		return false;
	}

	/** The statements of the app's last reload log: none is known here, so the load script tells the sources. */
	protected List<LogLine> processLogs(File qvfFile, String qvfId, String qvfName, ScriptParser parser) throws MIRException {
		return new ArrayList<LogLine>();
	}

	/** The engine's data connections, by upper-case name. */
	protected Map<String, Connection> getConnections() throws IOException {
		// Names that differ only in case collide, and the later one wins. A null answer gives an
		// empty map, and any exception that is not an IOException is wrapped in one.
		Map<String, Connection> result = new HashMap<String, Connection>();
		try {
			JsonObject answer = qlikSenseApi.call("GetConnections", new JsonObject());
			if (answer != null)
				for (Connection connection : new Gson().fromJson(answer.get("qConnections"), Connection[].class))
					result.put(connection.getName().toUpperCase(), connection);
		} catch (Exception e) {
			throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
		}
		return result;
	}

	protected void createWebsocketController(File file, String id, String name, String modifiedDate, List<String> qmlNames,
			IController controller, int timeout, int inMemoryMax, boolean useInMemoryCacheForImport)
			throws IOException, URISyntaxException, MIRException {
		// theModel must already exist. The wrapper built here replaces any earlier one.
		theModel.setModificationTime(new MIRDate(modifiedDate));
		qlikSenseApi = new QlikEngineAPIWrapper(id, bo_qlikSenseEngineAPIUrl, bo_certificate, bo_certificatePassword,
				bo_user_directory, bo_user, backup, restore, qmlNames, null, WEBSOCKET_SECURITY_TYPE.CERTIFICATE, timeout,
				inMemoryMax, useInMemoryCacheForImport);
	}
}
