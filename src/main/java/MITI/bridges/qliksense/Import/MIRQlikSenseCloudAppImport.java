/*
 * Imports one Qlik Sense cloud app into a MIRStoreModel by storing the engine URL, cloud token,
 * spaces and options on the inherited app importer, then calling importQVF with no local file. The
 * overrides replace file-based steps with REST calls through the ICloudClient: the reload-log list
 * decides whether data exists and which log to parse, the chosen log is fed to ScriptParser line
 * by line, and data connections are keyed by space and name. The overrides read the token, spaces
 * and engine URL that importQVFCloud sets, so they depend on it having run for the same instance.
 */
package MITI.bridges.qliksense.Import;

import MITI.MIRException;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.qliksense.Import.CloudClient.ICloudClient;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.CloudDocument;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Connections;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Reload;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Reloads;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Space;
import MITI.bridges.qliksense.Import.QlikSenseObject.Connection;
import MITI.bridges.qliksense.Import.ScriptParser.LogLine;
import MITI.bridges.qliksense.Import.ScriptParser.ScriptParser;
import MITI.bridges.qliksense.Import.WebSocketClient.IController;
import MITI.bridges.qliksense.Import.Wrappers.QlikEngineAPIWrapper;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRQlikSense.MBI_QS;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports a Qlik Sense cloud app through the cloud REST client and the engine websocket,
 * authenticating with the cloud token.
 */
public class MIRQlikSenseCloudAppImport extends MIRQlikSenseAppImport {
	/**
	 * Single REST client, set in the constructor and used for every cloud call below.
	 */
	ICloudClient client;
	/**
	 * Spaces keyed by space id; getConnections uses it to prefix connection names, so it must be
	 * set before that runs.
	 */
	private Map<String, Space> spaces;
	private String cloudToken;
	protected WEBSOCKET_SECURITY_TYPE security_type = WEBSOCKET_SECURITY_TYPE.TOKEN;

	public MIRQlikSenseCloudAppImport(ICloudClient client) {
		// Cloud imports match names case-sensitively.
		super.isCaseSensitive = true;
		this.client = client;
	}

	public MIRStoreModel importQVFCloud(CloudDocument qvfDoc, List<String> qmls, String host, String qlikSenseCloudToken,
			Map<String, Space> spaces, boolean requireLog, String backup, String restore, String cust,
			MIRStoreContent appContent, MIRDirectoryStructureModel directory) throws MIRException {
		super.qvdAsFile = false;
		theModel = new MIRStoreModel();
		MBI_QS.IMPORTING_FILE.log(log, qvfDoc.getName());

		super.bo_qlikSenseEngineAPIUrl = "wss" + host.substring(5);
		this.cloudToken = qlikSenseCloudToken;
		this.spaces = spaces;
		super.bo_customization = cust;
		processCustomizationOption();

		super.backup = backup;
		super.requireLog = requireLog;
		super.restore = restore;
		try {

			MIRMetadataOrigin metaData = generateMetadataOrigin();
			theModel.addMetadataOrigin(metaData);
			metaData.setToolVersion(applicationVersion);
			metaData.setFormatVersion(applicationVersion);
			fieldDataTypeConverter = new MIRDataTypeConverter(fieldDataStoreVersion, "QLIKVIEW");
			metaData.setFormatName("qvf");

			// No local file is passed, so the overrides below locate the app only by its id; the
			// empty string and zero are passed positionally to the inherited importer.
			importQVF(null, qvfDoc.getId(), qvfDoc.getName(), qvfDoc.getModifiedDate(), qmls, "", cust, websocketTimeout,
					0);

			metaData.setProfileId(ProfileIds.QLIKSENSE__APP);
			this.summarizeConnection(directory, appContent);
		} catch (Exception e) {
			// Any failure, including MIRExceptions raised inside the import, has its full stack
			// trace written to the debug log and is then rethrown wrapped in a new MIRException.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			BLIB.DBG_DEBUG.log(sw.toString());
			throw new MIRException(e);

		}
		return theModel;
	}

	@Override
	protected boolean isNoData(File qvfFile, String qvfId) {
		// Returns true only when the reload-log list contains at least one reload whose success
		// value is the string "true"; a null list gives false.
		boolean result = false;
		String reloadId = null;
		Reloads reloadLogs = client.doGetData("/api/v1/apps/" + qvfId + "/reloads/logs", Reloads.class, null);
		if (reloadLogs != null) {
			for (Reload reload : reloadLogs.reloads) {
				if (reload.success.equals("true")) {
					reloadId = reload.id;
					break;
				}
			}
		}

		if (reloadId != null) {
			result = true;
		}
		return result;
	}

	@Override
	protected List<LogLine> processLogs(File qvfFile, String qvfId, String qvfName, ScriptParser parser)
			throws MIRException {
		List<LogLine> result = new ArrayList<LogLine>();
		String lastReloadId = null;
		// Same reload-log request as isNoData, so both choose the same reload.
		Reloads reloadLogs = client.doGetData("/api/v1/apps/" + qvfId + "/reloads/logs", Reloads.class, null);
		if (reloadLogs != null) {
			// Takes the first successful reload in the order the service lists them.
			for (Reload reload : reloadLogs.reloads) {
				if (reload.success.equals("true")) {
					lastReloadId = reload.id;
					break;
				}
			}
		}
		String resultText = "";

		if (lastReloadId != null) {
			// Fetches the raw text of the chosen reload; each line is parsed independently and
			// appended to the result list, which ScriptParser.processLine fills.
			String rawLog = client.doGetDataRaw("/api/v1/apps/" + qvfId + "/reloads/logs/" + lastReloadId, null);
			// a missing log is treated like an empty one
			resultText = rawLog != null ? rawLog : "";
			// Splits on both LF and CRLF line endings.
			String[] lines = resultText.split("\\r?\\n");
			if (lines != null) {
				for (String line : lines) {
					ScriptParser.processLine(result, line);
				}
			}

		}

		// Empty text means no successful reload, no log, or an empty log; with requireLog set,
		// this stops the import.
		if (resultText.isEmpty()) {
			if (requireLog) {
				MBI_QS.LOG_FILE_IS_UNAVAILABLE_REQUIRE_YES_CLOUD.log(qvfName);
				throw new MIRException(MBI_QS.LOG_FILE_IS_UNAVAILABLE_REQUIRE_YES_CLOUD.getMessage(qvfName));
			} else {
				MBI_QS.LOG_FILE_IS_UNAVAILABLE_REQUIRE_NO_CLOUD.log(qvfName);
			}
		}
		return result;
	}

	@Override
	protected Map<String, Connection> getConnections() throws IOException {
		Map<String, Connection> result = new HashMap<String, Connection>();
		// A null response yields an empty map rather than an error.
		Connections connections = client.doGetData("/api/v1/data-connections", Connections.class, null);
		if (connections == null) {
			return result;
		}
		// Keys are "SPACE:NAME" in upper case, or just the name when the space is unknown; a
		// duplicate key keeps the last connection.
		for (Connection con : connections.connections) {
			// A connection whose spaceId is not in the spaces map keeps its bare name; for
			// example, space "Sales" with connection "db" gives key "SALES:DB", and no matching
			// space gives "DB".
			Space space = spaces.get(con.spaceId);
			String key = con.getName();
			if (space != null) {
				key = space.name + ":" + key;
			}
			result.put(key.toUpperCase(), con);
		}
		return result;
	}

	@Override
	protected void createWebsocketController(File file, String id, String name, String modifiedDate,
			List<String> qmlNames, IController controller, int timeout, int inMemoryMax, boolean useInMemoryCacheForImport)
			throws IOException, URISyntaxException, MIRException {
		 // The app's modified date is parsed into the model's modification time before the engine
		 // wrapper is built; the wrapper gets the app id and the wss URL from importQVFCloud, with
		 // null passed for four of its arguments.
		 theModel.setModificationTime(new MIRDate(modifiedDate));
		// The engine connection always uses TOKEN security with the cloud token.
		qlikSenseApi = new QlikEngineAPIWrapper(id, bo_qlikSenseEngineAPIUrl, null, null, null, null, backup, restore, qmlNames,
				cloudToken, WEBSOCKET_SECURITY_TYPE.TOKEN, timeout,inMemoryMax, useInMemoryCacheForImport);
	}

}
