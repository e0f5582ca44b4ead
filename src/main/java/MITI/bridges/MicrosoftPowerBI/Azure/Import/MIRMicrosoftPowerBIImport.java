/*
 * Imports the workspaces of a Power BI tenant into a directory-structure model. The options are
 * decoded first, then an Azure cloud environment and its endpoints are chosen. Workspace metadata
 * comes either from a scan-result JSON file or from the REST client, which runs batched admin
 * scans or per-workspace user calls, and reports and dataflows are downloaded in thread pools. The
 * scan results are then walked twice: a first pass creates folders and empty contents and records
 * them in id-keyed maps, and a second pass imports each item's model and links it to datasets,
 * dataflows and shared data-source contents found through those maps. The test and browse entry
 * points reuse the same option decoding, environment and client setup, and every entry point
 * writes the backup index on exit.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.BiBridgeLib.MIRBiSummarizer;
import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudEnvironment;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudService;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Dashboard;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DashboardTile;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataFlow;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DatasetToDataflowLink;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Gateway;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Import;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ScanResult;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.MicrosoftPowerBI.DataflowFile.Import.DataFlowImport;
import MITI.bridges.bridgelib.BackupStorage;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.DownloadTask;
import MITI.bridges.concurrent.MIRThreadPoolManager;
import MITI.bridges.concurrent.Task;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.Browse;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.javabridge.ModelTest;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.bridges.profiles.ProfileIds;
import MITI.messages.MIR.MIRSDK;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.powerquery.PowerQueryOptions;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.sdk.util.ObjectCollector;
import MITI.util.MiscParams;
import MITI.util.file.FileUtil;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Bridge entry point class for MicrosoftPowerBI bridge.
 *
 */
public class MIRMicrosoftPowerBIImport extends JavaBridge implements MultiModelImport, ModelTest, Browse {
	/**
	 * Mix manager handed to run; each content's model is saved through it as soon as that model is
	 * built.
	 */
	private MIRMixManager xmiManager = null;
	private MIRDirectoryStructureModel directoryStructure = null;
	/**
	 * Bridge logger; configureLog also routes java.util.logging records into it through a
	 * LogAppender.
	 */
	private MIRLogger logger = MIRLogger.getLogger();
	/**
	 * Converter for the .NET data store, created in run and handed to every limited report import
	 * task.
	 */
	private MIRDataTypeConverter dotNetDataTypeConverter;

	/**
	 * Created in run after the cache reset flags are set; it supplies the cached report XMI files
	 * and is passed to each dataset import.
	 */
	private MIMBCache cache = null;

	/**
	 * Backend REST endpoint chosen by configureCloudEnvironment; it is also the cache directory
	 * prefix and the metadata origin source, so it must be set before setMetadataOrigin is called.
	 */
	private String bo_backendServer;
	/**
	 * Frontend endpoint; it is used only as the name of the root directory structure.
	 */
	private String bo_frontendServer;
	private String bo_azureEnvironment;
	private String bo_username;
	private String bo_password;
	private String bo_clientID;
	private String bo_tenantID;
	private boolean bo_personalWorkspaces;
	/**
	 * Requested workspace ids, lowercased and with any leading groups/ removed; an empty list
	 * means every workspace is selected.
	 */
	private List<String> bo_workspaces = new ArrayList<>();
	/**
	 * decodeOptions always sets this to true, so in run only -cache.clear can trigger the cache
	 * reset.
	 */
	private boolean bo_incrementalImport;
	private boolean clearCache;
	/**
	 * True unless -api.user is given; it selects the admin scan path over per-workspace user calls
	 * and is also passed to the REST client.
	 */
	private boolean bo_adminApis;
	/**
	 * Set by -purview; the first pass then creates only datasets, and file-connection merging is
	 * turned off in the Power Query options.
	 */
	private boolean bo_purview;
	private String bo_scanResultFile;
	private String bo_miscellaneous;

	private CloudEnvironment cloudEnvironment;
	/**
	 * Never null after decodeOptions, which falls back to a storage with no directory.
	 */
	private BackupStorage backupStorage;
	private RestClient restClient;
	private AzureADClient azureAuthenticationClient;
	/**
	 * Holds one entry per successful admin scan batch, or a single entry for a scan file or a
	 * user-mode import.
	 */
	private List<ScanResult> scanResults = new ArrayList<>();
	/**
	 * Pool size shared by scanning, downloading and report import; the default is 16.
	 */
	private int threadCount;

	/**
	 * Filled by importGroup and keyed by the group's native id; getGroupById resolves
	 * cross-workspace references through this map.
	 */
	private Map<String, Group> groupsById = new TreeMap<>();
	private Map<String, MIRFolder> groupFoldersById = new TreeMap<>();
	/**
	 * Parsed datasets by native id, filled together with datasetContentsById in createDataSet and
	 * read by getDataSet.
	 */
	private Map<String, DataSet> datasetsById = new TreeMap<>();
	private Map<String, MIRStoreContent> datasetContentsById = new TreeMap<>();
	/**
	 * Report contents by native id; import dates, dashboard tiles and tile action URLs all look
	 * reports up here.
	 */
	private Map<String, MIRStoreContent> reportContentsById = new TreeMap<>();
	/**
	 * Keyed by the raw workspace id, a slash and the raw dataflow id rather than by a native id. A
	 * store connection resolves to one of these contents only when its connection string has
	 * exactly that form. Only dataflows with a downloaded, non-empty file get an entry.
	 */
	private Map<String, MIRStoreContent> dataflowContentsByIds = new HashMap<>();
	/**
	 * Dashboard folders by native id, filled in the first pass and used by importGroupContent to
	 * find the folder for each dashboard.
	 */
	private Map<String, MIRFolder> dashboardsById = new TreeMap<>();

	/**
	 * Resource holding the bundled Azure environments.
	 */
	private static final String DEFAULT_AZURE_ENVIRONMENTS = "/AzureEnvironments.json";

	/**
	 * Decodes the bridge options.
	 */
	private void decodeOptions(BridgeOptions options) throws MIRException {
		// Every entry point calls this first, because the environment, cache and client setup all
		// read the fields filled here.
		bo_azureEnvironment = options.getValue(MBI_PWBI.BP_AZURE_ENVIRONMENT);
		bo_username = options.getValue(MBI_PWBI.BP_LOGIN_USER);
		bo_password = options.getValue(MBI_PWBI.BP_LOGIN_PASSWORD);
		bo_clientID = options.getValue(MBI_PWBI.BP_CLIENTID);
		bo_tenantID = options.getValue(MBI_PWBI.BP_TENANTID);
		bo_personalWorkspaces = options.getBooleanValue(MBI_PWBI.BP_PERSONAL_WORKSPACES);

		// Workspace ids are separated by semicolons. Blank entries are dropped, and a leading
		// groups/ is stripped before lowercasing, so " groups/ABC ;;me" yields abc and me.
		for (String workspace : options.getValue(MBI_PWBI.BP_WORKSPACES).split(";")) {
			if (workspace != null) {
				String str = workspace.trim();
				if (!str.isEmpty()) {
					if (str.startsWith("groups/")) {
						str = str.substring("groups/".length());
					}
					bo_workspaces.add(str.toLowerCase());
				}
			}
		}
		bo_incrementalImport = true;

		String offlineMetadataBackupPath = options.getValue(MBI_PWBI.BP_OFFLINE_METADATA);
		bo_miscellaneous = options.getValue(MBI_PWBI.BP_MISCELLANEOUS);
		// The connection manager is initialized from the raw miscellaneous string, and the same
		// string is then parsed here for the bridge's own flags.
		MIRConnectionManager.init(bo_miscellaneous);

		MiscParams misc = MiscParams.parse(bo_miscellaneous);
		// A -cache.clear flag makes run reset both the XMI cache and the native cache.
		clearCache = misc.contains("-cache.clear");

		// A -threads.count value that is not an integer is ignored and the default of 16 stays.
		threadCount = 16;
		String cnt = misc.getValue("-threads.count");
		if (cnt != null && !cnt.isEmpty()) {
			try {
				threadCount = Integer.valueOf(cnt);
			} catch (Throwable e) {
			}
		}

		// -backup "<backup directory>"
		// -restore="backup directory"
		String backupPath;
		backupPath = misc.getValue("-backup");
		// Surrounding double quotes are stripped from the backup path. Because && short-circuits,
		// a lone quote character, which both starts and ends with a quote, reaches the length
		// check and never gets to substring(1, 0).
		if (backupPath != null && backupPath.startsWith("\"") && backupPath.endsWith("\"") && backupPath.length() >= 2) {
			backupPath = backupPath.substring(1, backupPath.length() - 1);
		}
		String restorePath = misc.getValue("-restore");

		// The offline metadata option takes precedence; -restore is used only when that option is
		// empty.
		if (offlineMetadataBackupPath == null || offlineMetadataBackupPath.isEmpty()) {
			offlineMetadataBackupPath = restorePath;
		}

		// A restore directory must already exist. If it does not, backupStorage stays null and the
		// code falls through to the -backup handling.
		if (offlineMetadataBackupPath != null && !offlineMetadataBackupPath.isEmpty()) {
			File backupDirectory = new File(offlineMetadataBackupPath);
			if (backupDirectory.exists() && backupDirectory.isDirectory()) {
				backupStorage = new BackupStorage(backupDirectory, true, logger);
			}
		}

		// The backup directory is created when it is missing, and it is used only if it is a
		// directory after that.
		if (backupStorage == null && backupPath != null && !backupPath.isEmpty()) {
			File backupDirectory = new File(backupPath);
			if (!backupDirectory.exists()) {
				backupDirectory.mkdirs();
			}
			if (backupDirectory.isDirectory()) {
				backupStorage = new BackupStorage(backupDirectory, false, logger);
			}
		}

		// When neither a restore nor a backup directory applies, a storage with no directory is
		// created, so later code can call it without null checks.
		if (backupStorage == null) {
			backupStorage = new BackupStorage(null, false, logger);
		}

		// These flags adjust the Power Query options instance returned by getInstance before any
		// query is parsed by the import.
		PowerQueryOptions powerQueryOptions = PowerQueryOptions.getInstance();
		if (misc.contains("-columns.notpropagated")) {
			powerQueryOptions.setPropagateColumnsToLeft(false);
		}
		if (misc.contains("-summarizePowerQuerySteps")) {
			powerQueryOptions.setSummarizeAllSteps(true);
		}

		if (misc.contains("-api.user")) {
			bo_adminApis = false;
		} else {
			bo_adminApis = true;
		}

		bo_purview = false;
		if (misc.contains("-purview")) {
			powerQueryOptions.setAllowMergeFileConnections(false);
			bo_purview = true;
		}

		// Setting -scanResult makes run and browse read this JSON file instead of calling the REST
		// service.
		if (misc.contains("-scanResult")) {
			bo_scanResultFile = misc.getValue("-scanResult");
		}
	}

	/**
	 * Returns null when no scan file is configured or the file is not a readable regular file;
	 * otherwise the file is parsed as UTF-8 JSON into a ScanResult.
	 */
	private ScanResult parseScanResultFile() {
		ScanResult result = null;

		if (bo_scanResultFile != null && !bo_scanResultFile.isEmpty()) {
			File resultFile = new File(bo_scanResultFile);
			if (resultFile.isFile() && resultFile.canRead()) {
				JSONObject json = JsonUtil.parseJson(resultFile, StandardCharsets.UTF_8, logger);
				result = new ScanResult(json);
			}
		}

		return result;
	}

	private void configureLog() {
		// Resetting the LogManager clears the java.util.logging handlers and levels for the whole
		// JVM. The root logger then gets the INFO level and a single handler that forwards records
		// into the bridge logger.
		LogManager.getLogManager().reset();

		Logger globalLogger = LogManager.getLogManager().getLogger("");
		globalLogger.setLevel(Level.INFO);
		globalLogger.addHandler(new LogAppender(logger));
	}

	/**
	 * Get azure environment to connect to.
	 * 
	 * @throws MIRException
	 */
	private CloudEnvironment getAzureEnvironment() throws MIRException {
		CloudEnvironment cloudEnvironment = null;
		List<CloudEnvironment> environments = null;

		// Without a username, the registry is queried by the powerbi-msolap service name; with a
		// username, it is queried by the user's name.
		if (bo_username == null || bo_username.isEmpty()) {
			environments = RestClient.getCloudEnvironments("powerbi-msolap", null, backupStorage);
		} else {
			environments = RestClient.getCloudEnvironments(null, bo_username, backupStorage);
		}

		// An empty or failed registry lookup falls back to the environments bundled in the jar.
		if (environments == null || environments.isEmpty()) {
			BLIB.DBG_DEBUG.log("Could not detect Azure Environments from Azure PowerBI registry");
			environments = loadCachedCloudEnvironments();
		} else {
			printCloudEnvironments(environments);
		}

		// With no environments, the global default is used. With exactly one, it is used whatever
		// name was requested. With several, the requested name is matched exactly and
		// case-sensitively. For example, with two environments and a requested name that neither
		// carries, the loop finds nothing and the global default is returned.
		if (environments == null || environments.size() == 0) {
			cloudEnvironment = CloudEnvironment.getDefaultGlobalCloudEnvironment();
			BLIB.DBG_DEBUG.log("Could not detect Azure Environments. Using default: " + cloudEnvironment.getName());
		} else if (environments.size() == 1) {
			cloudEnvironment = environments.get(0);
			BLIB.DBG_DEBUG.log("Using Azure Environment: " + cloudEnvironment.getName());
		} else {
			for (CloudEnvironment env : environments) {
				if (env.getName().equals(bo_azureEnvironment)) {
					cloudEnvironment = env;
					BLIB.DBG_DEBUG.log("Using Azure Environment: " + cloudEnvironment.getName());
					break;
				}
			}

			if (cloudEnvironment == null) {
				cloudEnvironment = CloudEnvironment.getDefaultGlobalCloudEnvironment();
				BLIB.DBG_DEBUG.log("Could not find '" + bo_azureEnvironment + "'. Using default: " + cloudEnvironment.getName());
			}
		}

		return cloudEnvironment;
	}

	private List<CloudEnvironment> loadCachedCloudEnvironments() {
		BLIB.DBG_DEBUG.log("Loading Azure Cloud Environments from jar.");

		List<CloudEnvironment> cloudEnvironments = new ArrayList<>();
		// A missing resource yields an empty list, which getAzureEnvironment treats the same as a
		// failed registry lookup.
		InputStream in = this.getClass().getResourceAsStream(DEFAULT_AZURE_ENVIRONMENTS);
		if (in != null) {
			JSONObject json = JsonUtil.parseJson(in, StandardCharsets.UTF_8, logger);
			cloudEnvironments = CloudEnvironment.parseEnvironments(json);
		}

		return cloudEnvironments;
	}

	private void printCloudEnvironments(List<CloudEnvironment> environments) {
		StringBuilder sb = new StringBuilder();

		// Names are joined with single spaces for one debug line.
		for (CloudEnvironment env : environments) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(env.getName());
		}

		BLIB.DBG_DEBUG.log("Detected Azure Environments from Azure PowerBI registry: " + sb.toString());
	}

	/**
	 * Get the cloud environment based on azure username and azure environment.
	 * 
	 * @throws MIRException
	 */
	private void configureCloudEnvironment() throws MIRException {
		cloudEnvironment = getAzureEnvironment();

		// Endpoints come from the powerbi-backend and powerbi-frontend services; when a service is
		// absent, the fixed public endpoint below is used instead.
		CloudService backendService = cloudEnvironment.getService("powerbi-backend");
		CloudService frontendService = cloudEnvironment.getService("powerbi-frontend");

		if (backendService != null) {
			bo_backendServer = backendService.getEndPoint();
		} else {
			bo_backendServer = "https://api.powerbi.com";
		}
		BLIB.DBG_DEBUG.log("Using backend endpoint: " + bo_backendServer);

		if (frontendService != null) {
			bo_frontendServer = frontendService.getEndPoint();
		} else {
			bo_frontendServer = "https://app.powerbi.com";
		}
		BLIB.DBG_DEBUG.log("Using frontend endpoint: " + bo_frontendServer);
	}

	/**
	 * Import the PowerBI repository and return a model of its content.
	 */
	public MIRDirectoryStructureModel run(BridgeOptions options, MIRMixManager xmiManager) throws MIRException {
		decodeOptions(options);
		this.xmiManager = xmiManager;

		// This converter maps .NET data types into the generic type system for the limited report
		// imports.
		MIRDataStoreVersion dataStore = new MIRDataStoreVersion("MS DOT NET", 1, 0, 0);
		dotNetDataTypeConverter = new MIRDataTypeConverter(dataStore, "MIRGENERIC");

		configureLog();

		try {
			configureCloudEnvironment();

			// Incremental import is always on, so this resets the caches only when -cache.clear
			// was given. The flags must be set before the cache below is constructed.
			if ((!bo_incrementalImport) || clearCache) {
				MIMBCache.setResetXmiCache(true);
				MIMBCache.setResetNativeCache(true);
			}
			String cacheDirPrefix = bo_backendServer;

			cache = new MIMBCache("MicrosoftAzurePowerBI", cacheDirPrefix, 1, 1);

			// The root model is named after the frontend endpoint, and every workspace folder is
			// added directly under it.
			directoryStructure = new MIRDirectoryStructureModel();
			directoryStructure.setName(bo_frontendServer);
			directoryStructure.setType((byte) 1);
			setMetadataOrigin(directoryStructure, ProfileIds.MICROSOFT_POWER_BI__REPOSITORY);

			// A scan file replaces all REST calls. It is copied into the backup directory when
			// that storage is writable, then parsed. An unreadable file leaves scanResults empty,
			// so both passes do nothing and the result has no workspaces.
			if (bo_scanResultFile != null && !bo_scanResultFile.isEmpty()) {
				// copy scan result file into the backup directory
				File scanResultFile = new File(bo_scanResultFile);
				if (scanResultFile.isFile() && scanResultFile.canRead() && backupStorage != null && backupStorage.isWritable()) {
					File backupScanResultFile = backupStorage.getFile("ScanResult", "ScanResult_", ".json");
					FileUtil.copy(scanResultFile, backupScanResultFile);
				}

				ScanResult scanResult = parseScanResultFile();
				if (scanResult != null) {
					scanResults.add(scanResult);
				}
			} else {
				MBI_PWBI.CONNECTING_TO_POWERBI_SERVICE.log(logger);
				configureRestClient();
				// Admin mode scans the selected workspaces in batches. User mode also fetches
				// gateways and builds a single scan result from per-workspace calls.
				if (bo_adminApis) {
					List<Group> allGroups = restClient.getGroups(null);
					List<Group> selectedGroups = getSelectedWorkspaces(allGroups);
					List<ScanResult> result = buildAdminScanResult(selectedGroups);
					scanResults.addAll(result);
				} else {
					List<Group> allGroups = restClient.getGroups(null);
					List<Gateway> allGateways = restClient.getGateways();
					List<Group> selectedGroups = getSelectedWorkspaces(allGroups);
					ScanResult result = buildUserScanResult(selectedGroups, allGateways);
					if (result != null) {
						scanResults.add(result);
					}
				}
			}

			// First pass: the folder and empty contents of every workspace in every scan result
			// are created before any model is imported. This ensures the maps already hold all
			// datasets, dataflows and reports when the second pass resolves references across
			// workspaces.
			for (ScanResult scanResult : scanResults) {
				if (!scanResult.getGateways().isEmpty()) {
				}
				for (Group group : scanResult.getWorkspaces()) {
					if (skipGroup(group)) {
						continue;
					}

					MIRFolder groupFolder = importGroup(group);

					createGroupContent(scanResult, group, groupFolder);
				}
			}

			// Second pass: the models of each workspace from the first pass are imported. A group
			// whose folder was not recorded, for example because skipGroup rejected it, is passed
			// over.
			for (ScanResult scanResult : scanResults) {
				for (Group group : scanResult.getWorkspaces()) {
					if (skipGroup(group)) {
						continue;
					}

					String groupId = Util.getGroupNativeId(group);
					MIRFolder groupFolder = groupFoldersById.get(groupId);
					if (groupFolder != null) {
						importGroupContent(scanResult, group, groupFolder);
					}
				}
			}

			// The collector gathers, across the whole tree, the elements whose type code matches
			// the one given. Models are removed only after the traversal has finished filling the
			// set.
			ObjectCollector physicalModelCollector = new ObjectCollector(new short[] { 159 });
			directoryStructure.depthTraversal(physicalModelCollector);

			Set<MIRContent> physicalModels = (Set<MIRContent>) (Set) physicalModelCollector.getObjects();
			for (MIRContent physicalModel : physicalModels) {
				physicalModel.removeModel();
			}

			// Removes fakes that do not have any usage.
			List<MIRStoreContent> unusedFakes = new ArrayList<>();
			// Unused contents are collected into a separate list first, so the sorted set is not
			// modified while it is iterated. A content counts as unused when it supplies no
			// connection.
			SortedSet<MIRStoreContent> allFakes = directoryStructure.getConnectionStoreContents();
			for (MIRStoreContent fake : allFakes) {
				if (fake.getSupplierOfConnectionCount() == 0) {
					unusedFakes.add(fake);
				}
			}
			// Each unused data source is detached from the directory structure before it is
			// deleted.
			for (MIRStoreContent unusedFake : unusedFakes) {
				BLIB.DBG_DEBUG.log(logger, "Removing unused connection: " + unusedFake.getName());
				directoryStructure.removeConnectionStoreContent(unusedFake);
				unusedFake.delete();
			}

			// The summarizer runs last, over the finished and pruned structure.
			MIRBiSummarizer summarizer = new MIRBiSummarizer();
			summarizer.run(directoryStructure, this.xmiManager);
		} catch (Throwable e) {
			MIRSDK.EXCEPTION.log(e, e.toString());
			throw new MIRException(MBI_PWBI.EXCEPTION.getMessage(e.toString()));
		} finally {
			// The backup index is written in finally, so it is written whether the import succeeds
			// or fails.
			if (backupStorage != null) {
				backupStorage.writeIndex();
			}
		}

		return directoryStructure;
	}

	/**
	 * Splits the workspaces into batches of the given size.
	 */
	private List<List<Group>> prepareWorkspaceBatches(List<Group> allGroups, int batchSize) {
		List<List<Group>> groupBatches = new ArrayList<>();
		List<Group> batch = null;
		int i = 0;
		for (Group group : allGroups) {
			// A new batch starts whenever the running index is a multiple of batchSize. For
			// example, 250 groups with size 100 give batches of 100, 100 and 50, and an empty list
			// gives no batches.
			if (i % batchSize == 0) {
				batch = new ArrayList<Group>();
				groupBatches.add(batch);
			}
			batch.add(group);
			i++;
		}
		return groupBatches;
	}

	private List<ScanResult> buildAdminScanResult(List<Group> groups) throws MIRException {
		List<ScanResult> results = new ArrayList<>();

		Collection<ScanTask> tasks = new ArrayList<>();

		// There is one scan task per batch of up to 100 workspaces, and the tasks run on a pool of
		// threadCount threads.
		for (List<Group> batch : prepareWorkspaceBatches(groups, 100)) {
			// Take 100 workspaces in a set and schedule it for execution.
			tasks.add(new ScanTask(restClient, batch));
		}

		// Get all scan results.
		MIRThreadPoolManager threadPool = new MIRThreadPoolManager("PowerBIScanner", threadCount, logger);
		threadPool.invokeTasks(tasks);
		threadPool.close();

		// The workspaces of a failed batch are dropped without raising an error, and the import
		// continues with the batches that succeeded.
		for (ScanTask task : tasks) {
			// Keep only the successful scans.
			if (task.isSuccessful()) {
				results.add(task.getScanResult());
			}
		}

		// After scanning, the dataflow definitions and report files of every scanned workspace are
		// downloaded in one parallel pool. createDataFlow and prepareReportImportTask later check
		// whether those files exist and are non-empty.
		Collection<DownloadTask> downloadTasks = new ArrayList<>();
		for (ScanResult scanResult : results) {
			for (Group workspace : scanResult.getWorkspaces()) {
				for (DataFlow dataflow : workspace.getDataflows()) {
					downloadTasks.add(new DownloadDataFlowTask(restClient, workspace, dataflow));
				}
				for (PowerBIReport report : workspace.getReports()) {
					downloadTasks.add(new DownloadReportTask(restClient, workspace, report));
				}
			}
		}
		executeDownloadTasks(downloadTasks);

		return results;
	}

	/**
	 * Runs the given downloads on a fresh pool of threadCount threads and closes the pool before
	 * returning.
	 */
	private void executeDownloadTasks(Collection<DownloadTask> downloadTasks) {
		MIRThreadPoolManager threadPool = new MIRThreadPoolManager("PowerBIDownload", threadCount, logger);
		threadPool.invokeTasks(downloadTasks);
		threadPool.close();
	}

	/**
	 * A null group is not skipped. Groups in state Not found, Deleted or Removing are skipped, as
	 * are groups with no name and, unless personal workspaces were requested, Personal and
	 * PersonalGroup workspaces. State is checked before name, so a deleted unnamed group is
	 * skipped without the empty-name log.
	 */
	private boolean skipGroup(Group group) {
		boolean skip = false;

		if (group != null) {
			String groupName = group.getName();
			String groupState = group.getState();
			String groupType = group.getType();

			if ("Not found".equals(groupState)) {
				skip = true;
			} else if ("Deleted".equals(groupState) || "Removing".equals(groupState)) {
				skip = true;
			} else if (groupName == null || groupName.isEmpty()) {
				BLIB.DBG_DEBUG.log(logger, "Skipping group with empty name: " + group.getId());
				skip = true;
			} else {
				if (!bo_personalWorkspaces) {
					if ("Personal".equals(groupType) || "PersonalGroup".equals(groupType)) {
						skip = true;
					}
				}
			}
		}

		return skip;
	}

	private boolean isGroupSelected(Group group) {
		if (bo_workspaces.isEmpty()) {
			return true;
		}

		// The lowercased group id is compared with the list that decodeOptions lowercased, so ids
		// match regardless of case.
		String groupId = group.getId().toLowerCase();
		return bo_workspaces.contains(groupId);
	}

	/**
	 * Keeps the groups that pass skipGroup and the selection check. When a username is set, the
	 * signed-in user's own workspace is appended; it goes through the selection check only, not
	 * through skipGroup.
	 */
	private List<Group> getSelectedWorkspaces(List<Group> allGroups) {
		List<Group> selectedGroups = new ArrayList<>();

		for (Group group : allGroups) {
			if (skipGroup(group)) {
				continue;
			}

			if (isGroupSelected(group)) {
				selectedGroups.add(group);
			}
		}

		if (bo_username != null && !bo_username.isEmpty()) {
			Group myself = Group.getMyWorkspace();

			if (isGroupSelected(myself)) {
				selectedGroups.add(myself);
			}
		}

		return selectedGroups;
	}

	/**
	 * Builds one ScanResult from REST calls, one workspace at a time, and every group is added to
	 * the result whatever its calls return.
	 */
	private ScanResult buildUserScanResult(List<Group> groups, List<Gateway> gateways) throws MIRException {
		ScanResult result = new ScanResult();

		for (Group group : groups) {
			result.getWorkspaces().add(group);

			// Each dataset gets its data sources, tables and parameters, which costs three calls
			// per dataset.
			List<DataSet> datasets = restClient.getDataSets(group);
			for (DataSet dataset : datasets) {
				dataset.setDatasources(restClient.getDataSetDataSources(group, dataset));
				dataset.setTables(restClient.getDataSetTables(group, dataset));
				dataset.setParameters(restClient.getDatasetParameters(group, dataset));
			}

			// This workspace's report and dataflow downloads run together in one pool, after all
			// its metadata calls are done. The lists are stored on the group only after the
			// downloads finish.
			Collection<DownloadTask> downloadTasks = new ArrayList<>();

			List<PowerBIReport> reports = restClient.getReports(group);
			for (PowerBIReport report : reports) {
				report.setPages(restClient.getReportPages(group, report));
				downloadTasks.add(new DownloadReportTask(restClient, group, report));
			}

			List<Import> imports = restClient.getImports(group);
			List<Dashboard> dashboards = restClient.getDashboards(group);
			for (Dashboard dashboard : dashboards) {
				dashboard.setTiles(restClient.getDashboardTiles(group, dashboard));
			}

			List<DataFlow> dataflows = restClient.getDataflows(group);
			for (DataFlow dataflow : dataflows) {
				downloadTasks.add(new DownloadDataFlowTask(restClient, group, dataflow));
			}

			executeDownloadTasks(downloadTasks);

			group.setDatasets(datasets);
			group.setReports(reports);
			group.setImports(imports);
			group.setDashboards(dashboards);
			group.setDataflows(dataflows);

			// Upstream dataflow links are attached after the dataset list is set on the group. A
			// link whose dataset id the group does not resolve is ignored.
			List<DatasetToDataflowLink> links = restClient.getDatasetsUpstreamDataflows(group);
			for (DatasetToDataflowLink link : links) {
				DataSet dataset = group.getDataset(link.getDatasetId());
				if (dataset != null) {
					dataset.addDatasetToDataflowLink(link);
				}
			}
		}

		// Gateways were fetched once for the tenant, so they are set once on the result rather
		// than per workspace.
		result.setGateways(gateways);

		return result;
	}

	private MIRFolder importGroup(Group group) throws MIRException {
		// The folder is named after the group and added with a unique name under the root. Both
		// maps are keyed by the same native id, so a repeated id replaces the earlier entries.
		String groupId = Util.getGroupNativeId(group);

		MIRFolder groupFolder = new MIRFolder();
		groupFolder.setName(group.getName());
		groupFolder.setDescription(group.getDescription());
		groupFolder.setNativeId(groupId);
		groupFolder.setNativeType("Workspace");
		directoryStructure.addFolderContentUniqueName(groupFolder);

		groupsById.put(groupId, group);
		groupFoldersById.put(groupId, groupFolder);

		return groupFolder;
	}

	/**
	 * First-pass work for one workspace: it creates a sub-folder for each non-empty kind of item
	 * and an empty content for each item, registering each in its map. No model is imported here.
	 */
	private void createGroupContent(ScanResult scanResult, Group group, MIRFolder groupFolder) throws MIRException {
		List<DataSet> datasets = group.getDatasets();
		if (!datasets.isEmpty()) {
			MIRFolder datasetsFolder = new MIRFolder();
			datasetsFolder.setName("Datasets");
			groupFolder.addFolderContent(datasetsFolder);

			for (DataSet dataset : datasets) {
				createDataSet(scanResult, group, dataset, datasetsFolder);
			}
		}

		// Every kind is included unless -purview was given, in which case only datasets are
		// created.
		boolean includeDataflows = true;
		boolean includeReports = true;
		boolean includeDashBoards = true;

		// Purview scans only need the datasets.
		if (bo_purview) {
			includeDataflows = false;
			includeReports = false;
			includeDashBoards = false;
		}

		List<DataFlow> dataflows = group.getDataflows();
		if (includeDataflows && !dataflows.isEmpty()) {
			MIRFolder dataflowsFolder = new MIRFolder();
			dataflowsFolder.setName("Dataflows");
			groupFolder.addFolderContent(dataflowsFolder);

			for (DataFlow dataflow : dataflows) {
				createDataFlow(scanResult, group, dataflow, dataflowsFolder);
			}
		}

		List<PowerBIReport> reports = group.getReports();
		if (includeReports && !reports.isEmpty()) {
			MIRFolder reportsFolder = new MIRFolder();
			reportsFolder.setName("Reports");
			groupFolder.addFolderContent(reportsFolder);

			for (PowerBIReport report : reports) {
				createReport(group, report, reportsFolder);
			}
		}

		List<Dashboard> dashboards = group.getDashboards();
		if (includeDashBoards && !dashboards.isEmpty()) {
			MIRFolder dashboardsFolder = new MIRFolder();
			dashboardsFolder.setName("Dashboards");
			groupFolder.addFolderContent(dashboardsFolder);

			for (Dashboard dashboard : dashboards) {
				createDashboard(group, dashboard, dashboardsFolder);
			}
		}

		// Apply the import dates to the imported reports and datasets.
		List<Import> imports = group.getImports();
		// Import dates override the dates set when reports and datasets were created, so this loop
		// must run after both kinds exist. Ids are resolved within this group only, and any that
		// do not match are skipped.
		for (Import imp : imports) {
			MIRDate createdDateTime = Util.convertDate(imp.getCreatedDateTime());
			MIRDate updatedDateTime = Util.convertDate(imp.getUpdatedDateTime());

			List<PowerBIReport> importReports = imp.getReports();
			for (PowerBIReport importReport : importReports) {
				MIRStoreContent reportContent = getReportContentById(group, importReport.getId());
				if (reportContent != null) {
					reportContent.setCreationTime(createdDateTime);
					reportContent.setLastModificationTime(updatedDateTime);
				}
			}

			List<DataSet> importDatasets = imp.getDatasets();
			for (DataSet importDataset : importDatasets) {
				MIRStoreContent dataSetContent = getDataSetContentById(group, importDataset.getId());
				if (dataSetContent != null) {
					dataSetContent.setCreationTime(createdDateTime);
					dataSetContent.setLastModificationTime(updatedDateTime);
				}
			}
		}
	}

	/**
	 * Second-pass work for one workspace, in a fixed order: dataflows, datasets, reports, then
	 * dashboards. Items missing from the maps, such as dataflows without a downloaded file, are
	 * skipped.
	 */
	private void importGroupContent(ScanResult scanResult, Group group, MIRFolder groupFolder) throws MIRException {
		if (group.isMe()) {
			MBI_PWBI.IMPORTING_DEFAULT_GROUP.log(logger);
		} else {
			MBI_PWBI.IMPORTING_GROUP.log(logger, group.getName(), group.getId());
		}

		List<DataFlow> dataflows = group.getDataflows();
		if (!dataflows.isEmpty()) {
			MBI_PWBI.IMPORTING_DATAFLOWS.log(logger);
			for (DataFlow dataflow : dataflows) {
				// The key uses raw ids, which matches the form under which createDataFlow stored
				// the content.
				String dataflowId = group.getId() + "/" + dataflow.getId();
				MIRStoreContent dataflowContent = dataflowContentsByIds.get(dataflowId);
				if (dataflowContent != null) {
					importDataFlow(scanResult, group, dataflow, dataflowContent);
				}
			}
		}

		List<DataSet> datasets = group.getDatasets();
		if (!datasets.isEmpty()) {
			MBI_PWBI.IMPORTING_DATASETS.log(logger);
			for (DataSet dataset : datasets) {
				String datasetId = Util.getDataSetNativeId(group, dataset);
				MIRStoreContent datasetContent = datasetContentsById.get(datasetId);
				if (datasetContent != null) {
					importDataSet(scanResult, group, dataset, datasetContent);
				}
			}
		}

		// Reports whose cached XMI is already written need no task, and the rest are imported in
		// parallel. Every selected report is then loaded from its XMI file one after another.
		Collection<SelectedReport> selectedReports = new LinkedList<>();
		Collection<Task> importTaskList = new ArrayList<>();
		List<PowerBIReport> reports = group.getReports();
		if (!reports.isEmpty()) {
			MBI_PWBI.IMPORTING_REPORTS.log(logger);
			for (PowerBIReport report : reports) {
				String reportId = Util.getReportNativeId(group, report);
				MIRStoreContent reportContent = reportContentsById.get(reportId);
				if (reportContent != null) {
					// Use the epoch as cache time stamp when the last modification time is unknown.
					MIRDate lastModifiedTime = reportContent.getLastModificationTime();
					if (lastModifiedTime.isNull()) {
						lastModifiedTime = new MIRDate(0L);
					}

					// The cached XMI resource is looked up by report id and last modification
					// time. A resource that is not yet written gets an import task below.
					MIMBCacheResourceFile xmiResource = cache.getXmiFile(report.getId(), lastModifiedTime);

					SelectedReport selectedReport = new SelectedReport();
					selectedReport.content = reportContent;
					selectedReport.report = report;
					selectedReport.xmiResource = xmiResource;

					selectedReports.add(selectedReport);

					if (!xmiResource.isWritten()) {
						selectedReport.mimbTask = prepareReportImportTask(selectedReport);
						importTaskList.add(selectedReport.mimbTask);
					}
				}
			}

			// A pool is created only when at least one report needs importing.
			if (!importTaskList.isEmpty()) {
				MIRThreadPoolManager pool = new MIRThreadPoolManager("mimb", threadCount, logger);
				pool.invokeTasks(importTaskList);
				pool.close();
			}

			/**
			 * Fall back to a limited import for reports that could not be imported, then load the
			 * report models and connect them to their datasets.
			 */
			for (SelectedReport selectedReport : selectedReports) {
				PowerBIReport report = selectedReport.report;
				MIRStoreContent reportContent = selectedReport.content;
				DataSet reportDataSet = getDataSet(report);

				// A full import task that failed, or one that succeeded without writing the file,
				// is replaced by a limited import built from the report's dataset. That limited
				// import runs synchronously on this thread.
				if ((selectedReport.mimbTask != null && !selectedReport.mimbTask.isSuccessful())
						|| !selectedReport.xmiResource.isWritten()) {
					selectedReport.mimbTask = new ReportLimitedImportTask(report, reportDataSet, selectedReport.xmiResource,
							dotNetDataTypeConverter);
					selectedReport.mimbTask.call();
				}

				File reportFile = selectedReport.xmiResource.getFile();

				MIRStoreModel reportModel = null;
				try {
					// A file that cannot be loaded skips the report, which leaves its content
					// without a model and without a dataset connection.
					reportModel = (MIRStoreModel) MIRMIXImport.load(reportFile);
				} catch (MIRException e) {
					continue;
				}
				// Identity, author and modifier are copied from the content so the model matches
				// it. Paginated reports get the Reporting Services profile, and all other reports
				// get the Power BI report profile.
				reportModel.setNativeId(reportContent.getNativeId());
				reportModel.setNativeType(reportContent.getNativeType());
				reportModel.setAuthor(reportContent.getAuthor());
				reportModel.setModifier(reportContent.getModifier());
				if (report.isPaginatedReport()) {
					setMetadataOrigin(reportModel, ProfileIds.MICROSOFT_SQL_SERVER_ASRS__REPORTING_SERVICES);
				} else {
					setMetadataOrigin(reportModel, ProfileIds.MICROSOFT_POWER_BI__REPORT);
				}
				reportContent.addModel(reportModel);

				// Save the model on the report content.
				xmiManager.saveModel(reportContent);

				// The report is connected to its dataset only when the report model has a store
				// connection named by the dataset id or, failing that, by the dataset name. The
				// new connection takes whichever name matched.
				if (reportDataSet != null) {
					MIRStoreContent dataSetContent = getDataSetContentById(reportDataSet.getParent(), reportDataSet.getId());
					if (dataSetContent != null) {
						String name = reportDataSet.getId();
						MIRStoreConnection storeConnection = reportModel.getStoreConnection(name);
						if (storeConnection == null) {
							name = reportDataSet.getName();
							storeConnection = reportModel.getStoreConnection(name);
						}
						if (storeConnection != null) {
							MIRConnection connection = createConnection(reportContent, dataSetContent, name);
							connection.setUsage((byte) 0);
						}
					}
				}
			}
		}

		// Dashboards are imported last in each workspace; the report and dataset contents that
		// their tiles reference were all created in the first pass.
		List<Dashboard> dashboards = group.getDashboards();
		if (!dashboards.isEmpty()) {
			MBI_PWBI.IMPORTING_DASHBOARDS.log(logger);
			for (Dashboard dashboard : dashboards) {
				String dashboardId = Util.getDashboardNativeId(group, dashboard);
				MIRFolder dashboardFolder = dashboardsById.get(dashboardId);
				if (dashboardFolder != null) {
					importDashboard(group, dashboard, dashboardFolder);
				}
			}
		}
	}

	/**
	 * Chooses the task for a report that has no written XMI. A downloaded, non-empty report file
	 * gets a full import; otherwise a limited import built from the report's dataset is used. The
	 * chosen task is also stored on selectedReport.
	 */
	private Task prepareReportImportTask(SelectedReport selectedReport) {
		Task importTask = null;

		PowerBIReport report = selectedReport.report;
		File reportFile = report.getFile();

		boolean importWithMIMBTask = false;
		if (reportFile != null && reportFile.exists() && reportFile.length() > 0L) {
			importWithMIMBTask = true;
		}

		if (importWithMIMBTask) {
			// For a report named Sales, the options are -model.name "Sales" -reportLayoutOnly, or
			// just -model.name "Sales" for a paginated report.
			String additionalOptions = "-model.name \"" + report.getName() + "\"";

			if (report.isPaginatedReport()) {
				// No additional options for this report.
			} else {
				additionalOptions += " -reportLayoutOnly";
			}

			ReportImportTask rit = new ReportImportTask(report, selectedReport.xmiResource, additionalOptions);
			selectedReport.mimbTask = rit;
			importTask = rit;
		} else {
			DataSet reportDataSet = getDataSet(report);
			ReportLimitedImportTask rlit = new ReportLimitedImportTask(report, reportDataSet, selectedReport.xmiResource,
					dotNetDataTypeConverter);
			selectedReport.mimbTask = rlit;
			importTask = rlit;
		}

		return importTask;
	}

	private Group getGroupById(String localId) {
		// Converts the local workspace id to a native id before the lookup, and logs when
		// importGroup recorded no such workspace.
		String groupId = Util.getGroupNativeId(localId);
		Group group = groupsById.get(groupId);
		if (group == null) {
			BLIB.DBG_DEBUG.log(logger, "Could not find group: " + localId);
		}
		return group;
	}

	private DataSet getDataSetById(Group group, String localId) {
		// Returns null for a dataset that was not created in the first pass, without logging.
		String datasetId = Util.getDataSetNativeId(group, localId);
		return datasetsById.get(datasetId);
	}

	private MIRStoreContent getDataSetContentById(Group group, String localId) {
		String datasetId = Util.getDataSetNativeId(group, localId);
		MIRStoreContent content = datasetContentsById.get(datasetId);
		if (content == null) {
			BLIB.DBG_DEBUG.log(logger, "Could not find dataset: " + localId);
		}
		return content;
	}

	private MIRStoreContent getReportContentById(Group group, String localId) {
		// Returns null for a report that was not created in the first pass, without logging.
		String reportId = Util.getReportNativeId(group, localId);
		return reportContentsById.get(reportId);
	}

	private MIRStoreContent createReport(Group group, PowerBIReport report, MIRFolder reportsFolder) {
		String reportId = Util.getReportNativeId(group, report);
		// The author is the username when the report is owned by the signed-in user and a username
		// is set. Otherwise it is the last modifier, or empty if there is none. The same value is
		// also written as the modifier.
		String author = "";
		if (report.isOwnedByMe() != null && report.isOwnedByMe() && !bo_username.isEmpty()) {
			author = bo_username;
		} else if (report.getModifiedBy() != null) {
			author = report.getModifiedBy();
		}
		MIRDate createdDate = Util.convertDate(report.getCreatedDateTime());
		MIRDate modifiedDate = Util.convertDate(report.getModifiedDateTime());
		String nativeType = report.isPaginatedReport() ? "PaginatedReport" : "PowerBIReport";

		MIRStoreContent reportContent = new MIRStoreContent();
		reportContent.setName(report.getName());
		reportContent.setNativeId(reportId);
		reportContent.setNativeType(nativeType);
		reportContent.setAuthor(author);
		reportContent.setCreationTime(createdDate);
		reportContent.setModifier(author);
		reportContent.setLastModificationTime(modifiedDate);
		reportsFolder.addFolderContentUniqueName(reportContent);

		// The report is registered here so that import dates, dashboard tiles and the second pass
		// can find it.
		reportContentsById.put(reportId, reportContent);

		return reportContent;
	}

	/**
	 * A report without a dataset id gives null. A non-empty dataset workspace id is looked up
	 * among the recorded workspaces; otherwise the report's own workspace is used. If that lookup
	 * fails and the report sits in the user's own workspace, the dataset is looked up there. For
	 * example, with dataset workspace w2 not recorded and the report in an ordinary workspace w1,
	 * the result is null.
	 */
	private DataSet getDataSet(PowerBIReport report) {
		String reportDataSetId = report.getDatasetId();
		String reportDataSetWorkspaceId = report.getDatasetWorkspaceId();
		Group datasetGroup = null;
		DataSet reportDataSet = null;

		if (reportDataSetId != null) {
			Group reportOwner = report.getParent();
			datasetGroup = reportOwner;
			if (reportDataSetWorkspaceId != null && !reportDataSetWorkspaceId.isEmpty()) {
				datasetGroup = getGroupById(reportDataSetWorkspaceId);
			}

			if (datasetGroup != null) {
				reportDataSet = getDataSetById(datasetGroup, reportDataSetId);
			} else if (datasetGroup == null && reportOwner.isMe()) {
				reportDataSet = getDataSetById(reportOwner, reportDataSetId);
			}
		}

		return reportDataSet;
	}

	/**
	 * Links a client content to the content that supplies it; both ends are set here, and the
	 * caller sets the usage and the matching rule.
	 */
	private MIRConnection createConnection(MIRContent content, MIRStoreContent dataSetContent, String name) {
		MIRConnection connection = new MIRConnection();
		connection.setName(name);
		connection.addClientContent(content);
		connection.addSupplierStoreContent(dataSetContent);

		return connection;
	}

	private MIRStoreContent createDataSet(ScanResult scanResult, Group group, DataSet dataset, MIRFolder datasetsFolder)
			throws MIRException {
		// A missing creation date becomes MIRDate.NONE. The modification date copies the creation
		// date, and the configuring user is written as both author and modifier.
		String datasetId = Util.getDataSetNativeId(group, dataset);

		String datasetCreatedDate = dataset.getCreatedDate();
		MIRDate createdDate = MIRDate.NONE;
		if (datasetCreatedDate != null && !datasetCreatedDate.isEmpty()) {
			createdDate = Util.convertDate(datasetCreatedDate);
		}
		MIRDate modifiedDate = createdDate;

		MIRStoreContent datasetContent = new MIRStoreContent();
		datasetContent.setName(dataset.getName());
		datasetContent.setDescription(dataset.getDescription());
		datasetContent.setNativeId(datasetId);
		datasetContent.setNativeType("DataSet");
		datasetContent.setAuthor(dataset.getConfiguredBy());
		datasetContent.setCreationTime(createdDate);
		datasetContent.setModifier(dataset.getConfiguredBy());
		datasetContent.setLastModificationTime(modifiedDate);
		datasetsFolder.addFolderContentUniqueName(datasetContent);

		// Both maps share the native id key. datasetsById serves getDataSet, and
		// datasetContentsById serves reports, tiles and import dates.
		datasetsById.put(datasetId, dataset);
		datasetContentsById.put(datasetId, datasetContent);

		return datasetContent;
	}

	private void importDataSet(ScanResult scanResult, Group group, DataSet dataset, MIRStoreContent datasetContent)
			throws MIRException {
		MBI_PWBI.IMPORTING_DATASET.log(logger, dataset.getName(), dataset.getId());

		// DataSetImport builds the dataset model on its content, which is saved before each of its
		// store connections is linked to a supplier.
		DataSetImport dataSetImport = new DataSetImport(logger, restClient, cache, dataset);
		MIRStoreModel datasetModel = dataSetImport.importDataSet(datasetContent);
		setMetadataOrigin(datasetModel, ProfileIds.MICROSOFT_POWER_BI__DATASET);

		xmiManager.saveModel(datasetContent);

		SortedSet<MIRStoreConnection> storeConnections = datasetModel.getStoreConnections();
		for (MIRStoreConnection storeConnection : storeConnections) {
			MIRStoreContent fakeDatasource = null;
			int rule = 0;

			byte usage = 0;
			String fakeDatasourceName = MIRBridgeLib.getPhysicalName(storeConnection);
			String systemType = storeConnection.getSystemType();
			String connection = storeConnection.getConnection();

			// A dataflow reference resolves through the raw workspace/dataflow key and keeps
			// matching rule 0. Anything left unresolved becomes a shared data-source content and
			// gets matching rule 14.
			if (systemType.equals("MICROSOFT POWERBI DATAFLOW")) {
				fakeDatasource = dataflowContentsByIds.get(connection);
			}

			/*
			 * If the connection is not a dataflow reference, then try to resolve the data
			 * source connection.
			 */
			if (fakeDatasource == null) {
				fakeDatasource = importDataSource(group, storeConnection);
				rule = 14;
			}

			if (fakeDatasource != null) {
				MIRConnection datasetConnection = createConnection(datasetContent, fakeDatasource, fakeDatasourceName);
				datasetConnection.setUsage(usage);
				datasetConnection.setMatchingRule((short) rule);
			}
		}
	}

	private MIRStoreContent createDataFlow(ScanResult scanResult, Group group, DataFlow dataflow, MIRFolder dataflowsFolder)
			throws MIRException {
		// Only dataflows with a downloaded, non-empty definition file get a content. Others return
		// null and stay out of the map, so references to them fall back to data-source contents.
		// The creation date copies the modification date.
		String dataflowId = Util.getDataFlowNativeId(group, dataflow);

		String dataflowModifiedDate = dataflow.getModifiedDateTime();
		MIRDate modifiedDate = MIRDate.NONE;
		if (dataflowModifiedDate != null && !dataflowModifiedDate.isEmpty()) {
			modifiedDate = Util.convertDate(dataflowModifiedDate);
		}
		MIRDate createdDate = modifiedDate;

		File dataflowFile = dataflow.getFile();

		MIRStoreContent dataflowContent = null;

		if (dataflowFile != null && dataflowFile.exists() && dataflowFile.length() > 0L) {
			dataflowContent = new MIRStoreContent();
			dataflowContent.setName(dataflow.getName());
			dataflowContent.setDescription(dataflow.getDescription());
			dataflowContent.setNativeId(dataflowId);
			dataflowContent.setNativeType("Dataflow");
			dataflowContent.setAuthor(dataflow.getConfiguredBy());
			dataflowContent.setCreationTime(createdDate);
			dataflowContent.setModifier(dataflow.getModifiedBy());
			dataflowContent.setLastModificationTime(modifiedDate);
			dataflowsFolder.addFolderContentUniqueName(dataflowContent);

			String workspaceDataflowId = group.getId() + "/" + dataflow.getId();
			dataflowContentsByIds.put(workspaceDataflowId, dataflowContent);
		}

		return dataflowContent;
	}

	private void importDataFlow(ScanResult scanResult, Group group, DataFlow dataflow, MIRStoreContent dataflowContent)
			throws MIRException {
		MBI_PWBI.IMPORTING_DATAFLOW.log(logger, dataflow.getName(), dataflow.getId());
		// DataFlowImport parses the definition file. The resulting model takes its identity,
		// author, dates and modifier from the content created in the first pass.
		File dataflowFile = dataflow.getFile();

		DataFlowImport dataFlowImport = new DataFlowImport(logger);
		MIRStoreModel dataflowModel = dataFlowImport.importDataFlow(dataflowFile);
		dataflowModel.setNativeId(dataflowContent.getNativeId());
		dataflowModel.setNativeType(dataflowContent.getNativeType());
		dataflowModel.setAuthor(dataflowContent.getAuthor());
		dataflowModel.setCreationTime(dataflowContent.getCreationTime());
		dataflowModel.setModifier(dataflowContent.getModifier());
		dataflowModel.setModificationTime(dataflowContent.getLastModificationTime());
		dataflowContent.addModel(dataflowModel);
		setMetadataOrigin(dataflowModel, ProfileIds.MICROSOFT_POWER_BI__DATAFLOW);

		// Save the data model on the dataflow content.
		xmiManager.saveModel(dataflowContent);

		// Connect the dataflow content to the external datasources or other dataflows
		// that are not part of the dataflow.
		SortedSet<MIRStoreConnection> storeConnections = dataflowModel.getStoreConnections();
		for (MIRStoreConnection storeConnection : storeConnections) {
			MIRStoreContent fakeDatasource = null;
			int rule = 0;

			byte usage = 0;
			String fakeDatasourceName = MIRBridgeLib.getPhysicalName(storeConnection);
			String systemType = storeConnection.getSystemType();
			String connection = storeConnection.getConnection();

			// If the connection is a reference to dataflow, then resolve that reference.
			if (systemType.equals("MICROSOFT POWERBI DATAFLOW")) {
				fakeDatasource = dataflowContentsByIds.get(connection);
			}

			// If the connection is not a dataflow reference, then try to resolve the data
			// source connection.
			if (fakeDatasource == null) {
				fakeDatasource = importDataSource(group, storeConnection);
				rule = 14;
			}

			// Create a connection
			if (fakeDatasource != null) {
				MIRConnection dataflowConnection = createConnection(dataflowContent, fakeDatasource, fakeDatasourceName);
				// Usage is 0 for every connection; only the matching rule differs between resolved
				// dataflows and data sources.
				dataflowConnection.setUsage(usage);
				dataflowConnection.setMatchingRule((short) rule);
			}
		}
	}

	/**
	 * Data sources are shared across the whole directory by physical name. The first connection
	 * with a given name creates the content and its model, and later ones reuse it unchanged, so
	 * the store type and versions come from the first connection seen.
	 */
	private MIRStoreContent importDataSource(Group group, MIRStoreConnection storeConnection) throws MIRException {
		String fakeDatasourceName = MIRBridgeLib.getPhysicalName(storeConnection);

		MIRStoreContent fakeDatasource = directoryStructure.getConnectionStoreContent(fakeDatasourceName);
		if (fakeDatasource == null) {
			fakeDatasource = new MIRStoreContent();
			fakeDatasource.setName(fakeDatasourceName);
			fakeDatasource.setNativeType("Datasource");
			fakeDatasource.setCreationTime(MIRDate.NONE);
			fakeDatasource.setLastModificationTime(MIRDate.NONE);
			directoryStructure.addConnectionStoreContentUniqueName(fakeDatasource);

			// The model copies the store type, system type and version numbers from the
			// connection, and only the Server, Database and URL properties are carried over.
			MIRStoreModel fakeDatasourceModel = new MIRStoreModel();
			fakeDatasourceModel.setName(fakeDatasourceName);
			fakeDatasourceModel.setNativeType("Datasource");
			fakeDatasourceModel.setStoreType(storeConnection.getStoreType());
			fakeDatasourceModel.setSystemType(storeConnection.getSystemType());
			fakeDatasourceModel.setSystemMajorVersion(storeConnection.getSystemMajorVersion());
			fakeDatasourceModel.setSystemMinorVersion(storeConnection.getSystemMinorVersion());
			fakeDatasourceModel.setSystemReleaseVersion(storeConnection.getSystemReleaseVersion());
			setMetadataOrigin(fakeDatasourceModel, ProfileIds.MICROSOFT_POWER_BI__DATASOURCE);

			/*
			 * Create the connection properties. (Server, Database, URL)
			 */
			importDataSourceProperty(storeConnection, fakeDatasourceModel, "Server");
			importDataSourceProperty(storeConnection, fakeDatasourceModel, "Database");
			importDataSourceProperty(storeConnection, fakeDatasourceModel, "URL");

			fakeDatasource.addModel(fakeDatasourceModel);
			xmiManager.savePartialModel(fakeDatasource);
		}

		return fakeDatasource;
	}

	/**
	 * Utility method to set a property value for a UDP by property name.
	 * 
	 * @param model
	 * @param propertyName
	 * @param propertyValue
	 */
	private static void setConnectionProperty(MIRModel model, String propertyName, String propertyValue) {
		// Null or empty values are not written, so no property type is created for them on the
		// model.
		if (propertyValue != null && !propertyValue.isEmpty()) {
			MIRPropertyType propertyType = getConnectionProperty(model, model, propertyName, true);
			MIRUdpLib.setPropertyValue(propertyType, propertyValue, model);
		}
	}

	/**
	 * Utility method to get a UDP by property name.
	 * 
	 * @param model
	 * @param element
	 * @param propertyName
	 * @param createIfNecessary
	 */
	private static MIRPropertyType getConnectionProperty(MIRModel model, MIRElement element, String propertyName,
			boolean createIfNecessary) {
		// Looks up a SQL_VARCHAR property in the Connection group for the element's type; with
		// createIfNecessary set, the property type is created on the model.
		return MIRUdpLib.fetchPropertyType(model, element.getElementType(), propertyName, (byte) 0, "Connection", "",
				"SQL_VARCHAR", createIfNecessary, "");
	}

	private void importDataSourceProperty(MIRStoreConnection storeConnection, MIRStoreModel fakeDatasourceModel, String propertyName) {
		// Reads the property from the connection's own model without creating it there, then
		// writes any non-empty value onto the data-source model.
		MIRPropertyType property = getConnectionProperty(storeConnection.getModel(), storeConnection, propertyName, false);
		if (property != null) {
			String value = MIRUdpLib.getPropertyValueValue(property, storeConnection);
			setConnectionProperty(fakeDatasourceModel, propertyName, value);
		}
	}

	private MIRFolder createDashboard(Group group, Dashboard dashboard, MIRFolder dashboardsFolder) throws MIRException {
		// Dashboards become folders named by their display name and recorded for the second pass;
		// their tiles are added later by importDashboard.
		String dashboardId = Util.getDashboardNativeId(group, dashboard);

		MIRFolder dashboardFolder = new MIRFolder();
		dashboardFolder.setName(dashboard.getDisplayName());
		dashboardFolder.setNativeId(dashboardId);
		dashboardFolder.setNativeType("Dashboard");
		dashboardsFolder.addFolderContentUniqueName(dashboardFolder);

		dashboardsById.put(dashboardId, dashboardFolder);

		return dashboardFolder;
	}

	private void importDashboard(Group group, Dashboard dashboard, MIRFolder dashboardFolder) throws MIRException {
		MBI_PWBI.IMPORTING_DASHBOARD.log(logger, dashboard.getDisplayName(), dashboard.getId());
		List<DashboardTile> tiles = dashboard.getTiles();

		// Tiles are sorted in place with the tile comparator, so their folders are added in that
		// order rather than in the order received.
		tiles.sort(new DashboardTile.DashboardTileComparator());

		for (DashboardTile tile : tiles) {
			importDashboardTile(group, tile, dashboardFolder);
		}
	}

	/**
	 * Each later match overwrites the tile's native type, so the last applicable kind wins: image
	 * over report, report over dataset, and dataset over a plain tile.
	 */
	private void importDashboardTile(Group group, DashboardTile tile, MIRFolder dashboardFolder) {
		String tileId = tile.getId();
		String tileTitle = tile.getFullName();
		MIRFolder dashboardTileFolder = new MIRFolder();
		dashboardTileFolder.setName(tileTitle);
		// The tile's native id is the dashboard's native id, a slash, and the tile id.
		dashboardTileFolder.setNativeId(dashboardFolder.getNativeId() + "/" + tileId);
		dashboardTileFolder.setNativeType("Dashboard Tile");
		dashboardFolder.addFolderContentUniqueName(dashboardTileFolder);

		String tileDatasetId = tile.getDatasetId();
		String tileDatasetWorkspaceId = tile.getDatasetWorkspaceId();
		// A null dataset workspace id means the tile's own workspace. If a given workspace was not
		// recorded, the tile gets neither the dataset reference nor the dataset type.
		if (tileDatasetId != null && !tileDatasetId.isEmpty()) {
			Group tileDatasetWorkspace = group;
			if (tileDatasetWorkspaceId != null) {
				tileDatasetWorkspace = getGroupById(tileDatasetWorkspaceId);
			}
			if (tileDatasetWorkspace != null) {
				MIRStoreContent tileDatasetContent = getDataSetContentById(tileDatasetWorkspace, tileDatasetId);
				if (tileDatasetContent != null) {
					dashboardTileFolder.addReferencedFolderContent(tileDatasetContent);
				}

				dashboardTileFolder.setNativeType("Dashboard Tile Dataset");
			}
		}

		String tileReportId = tile.getReportId();
		if (tileReportId != null && !tileReportId.isEmpty()) {
			// Tile report ids are resolved within the tile's own workspace only.
			MIRStoreContent tileReportContent = getReportContentById(group, tileReportId);
			if (tileReportContent != null) {
				dashboardTileFolder.addReferencedFolderContent(tileReportContent);
			}

			dashboardTileFolder.setNativeType("Dashboard Tile Report");
		}

		String tileImageUrl = tile.getImageUrl();
		if (tileImageUrl != null && !tileImageUrl.isEmpty()) {
			dashboardTileFolder.setDescription(tileImageUrl);
			dashboardTileFolder.setNativeType("Dashboard Tile Image");
		}

		String tileActionOpenTargetUrl = tile.getActionOpenTargetUrl();
		if (tileActionOpenTargetUrl != null && !tileActionOpenTargetUrl.isEmpty()) {
			// The query string is dropped first, so x/groups/g1/reports/r1?a=b becomes
			// x/groups/g1/reports/r1. The part from groups/ on, groups/g1/reports/r1, is then used
			// directly as a report map key and resolves only if it equals a report's native id.
			// Without /groups/, the text after /reports/ is treated as a report id in the tile's
			// workspace.
			int ix = tileActionOpenTargetUrl.indexOf("?");
			if (ix != -1) {
				tileActionOpenTargetUrl = tileActionOpenTargetUrl.substring(0, ix);
			}

			MIRStoreContent reportContent = null;

			ix = tileActionOpenTargetUrl.indexOf("/groups/");
			if (ix != -1) {
				String reportId = tileActionOpenTargetUrl.substring(ix + 1);
				reportContent = reportContentsById.get(reportId);
			} else {
				ix = tileActionOpenTargetUrl.indexOf("/reports/");
				if (ix != -1) {
					String reportId = tileActionOpenTargetUrl.substring(ix + "/reports/".length());
					reportContent = getReportContentById(group, reportId);
				}
			}

			// The report is referenced once only, even when the tile's report id already added it.
			if (reportContent != null && !dashboardTileFolder.containsReferencedFolderContent(reportContent)) {
				dashboardTileFolder.addReferencedFolderContent(reportContent);
			}
		}
	}

	/**
	 * Splits on semicolons and splits each pair at its first equals sign, without trimming. For
	 * example, Server=srv;Database=db;Encrypt gives Database→db, Encrypt→Encrypt and Server→srv.
	 * Keys are sorted and case-sensitive, values keep any later equals signs, and a repeated key
	 * keeps its last value.
	 */
	public static Map<String, String> parseConnectionString(String connectionString) {
		Map<String, String> map = new TreeMap<>();

		String[] pairs = connectionString.split(";");
		if (pairs != null) {
			for (String pair : pairs) {
				int ix = pair.indexOf("=");
				if (ix >= 0) {
					map.put(pair.substring(0, ix), pair.substring(ix + 1));
				} else {
					map.put(pair, pair);
				}
			}
		}
		return map;
	}

	/**
	 * Reuses the model's existing origin or adds a new one, then sets the source to the backend
	 * endpoint, the encoding to UTF-8, and the given profile. configureCloudEnvironment must run
	 * first so that the source is set.
	 */
	private void setMetadataOrigin(MIRModel model, int profileId) {
		MIRMetadataOrigin metadataOrigin = model.getMetadataOrigin();
		if (metadataOrigin == null) {
			metadataOrigin = generateMetadataOrigin();
			model.addMetadataOrigin(metadataOrigin);
		}

		metadataOrigin.setSource(bo_backendServer);
		metadataOrigin.setEncoding(StandardCharsets.UTF_8.name());
		metadataOrigin.setProfileId(profileId);
	}

	/**
	 * Checks environment selection and authentication. When workspaces were requested and no scan
	 * file is used, it logs each requested id that is not among the tenant's workspaces and
	 * returns false. Errors from these steps propagate unchanged, unlike in run and browse.
	 */
	public boolean test(BridgeOptions options) throws MIRException {
		decodeOptions(options);
		configureLog();

		boolean testResult = true;

		try {
			configureCloudEnvironment();

			if (bo_scanResultFile == null || bo_scanResultFile.isEmpty()) {
				configureRestClient();

				if (!bo_workspaces.isEmpty()) {
					List<Group> allGroups = restClient.getGroups(null);

					Set<String> knownWorkspaces = new TreeSet<>();

					for (Group group : allGroups) {
						knownWorkspaces.add(group.getId().toLowerCase());
					}

					if (bo_username != null && !bo_username.isEmpty()) {
						// The literal me counts as a known workspace whenever a username is given.
						knownWorkspaces.add("me".toLowerCase());
					}

					for (String workspace : bo_workspaces) {
						String lowerWorkspace = workspace.toLowerCase();

						if (!knownWorkspaces.contains(lowerWorkspace)) {
							testResult = false;
							MBI_PWBI.GROUP_NOT_FOUND.log(workspace);
						}
					}
				}
			}
		} finally {
			// No null check is needed here, because decodeOptions always assigns a backup storage.
			backupStorage.writeIndex();
		}

		return testResult;
	}

	private void configureRestClient() throws MIRException {
		MBI_PWBI.AZURE_AUTHENTICATION.log(logger);
		azureAuthenticationClient = new AzureADClient(cloudEnvironment, bo_username, bo_password, bo_clientID, bo_tenantID);
		// The access token is requested here, before the REST client is created with the
		// authentication client.
		azureAuthenticationClient.getAccessToken();

		restClient = new RestClient(bo_backendServer, azureAuthenticationClient, bo_adminApis, logger);
		if (backupStorage != null) {
			restClient.setBackupStorage(backupStorage);
		}
	}

	/**
	 * Serves two option pickers. For the workspaces option it returns one folder per workspace
	 * that passes skipGroup, with no content inside. For the environment option it returns one
	 * Gateway-typed store content per environment. Any other base name returns a structure with
	 * nothing added.
	 */
	public MIRDirectoryStructureModel browse(String baseName, BridgeOptions options) throws MIRException {
		decodeOptions(options);
		configureLog();

		try {
			configureCloudEnvironment();

			directoryStructure = new MIRDirectoryStructureModel();

			if (baseName.equals(MBI_PWBI.BP_WORKSPACES.getParameterId())) {
				directoryStructure.setName(bo_frontendServer);
				directoryStructure.setType((byte) 1);
				setMetadataOrigin(directoryStructure, ProfileIds.MICROSOFT_POWER_BI__REPOSITORY);

				List<Group> allGroups = null;

				if (bo_scanResultFile != null && !bo_scanResultFile.isEmpty()) {
					ScanResult scanResult = parseScanResultFile();
					if (scanResult != null) {
						allGroups = scanResult.getWorkspaces();
					}
				} else {
					configureRestClient();

					MBI_PWBI.CONNECTING_TO_POWERBI_SERVICE.log(logger);

					allGroups = restClient.getGroups(null);
					if (bo_username != null && !bo_username.isEmpty()) {
						// The user's own workspace is appended when a username is set, as in
						// getSelectedWorkspaces. No workspace selection is applied here, so all
						// workspaces are offered.
						allGroups.add(Group.getMyWorkspace());
					}
				}

				if (allGroups != null) {
					for (Group group : allGroups) {
						if (skipGroup(group)) {
							continue;
						}

						importGroup(group);
					}
				}
			} else if (baseName.equals(MBI_PWBI.BP_AZURE_ENVIRONMENT.getParameterId())) {
				// Environments are queried by service name only, without the username, unlike in
				// getAzureEnvironment.
				List<CloudEnvironment> environments = RestClient.getCloudEnvironments("powerbi-msolap", null, backupStorage);

				if (environments == null || environments.isEmpty()) {
					BLIB.DBG_DEBUG.log("Could not detect Azure Environments from Azure PowerBI registry");
					environments = loadCachedCloudEnvironments();
				} else {
					printCloudEnvironments(environments);
				}

				if (environments == null) {
					environments = new ArrayList<>();
				}

				// The global default is always offered when neither the registry nor the bundled
				// resource yields any environment.
				if (environments.isEmpty()) {
					CloudEnvironment env = CloudEnvironment.getDefaultGlobalCloudEnvironment();
					BLIB.DBG_DEBUG.log("Could not detect Azure Environments. Using default: " + env.getName());
					environments.add(env);
				}

				directoryStructure.setName("Azure");
				directoryStructure.setType((byte) 1);
				setMetadataOrigin(directoryStructure, ProfileIds.MICROSOFT_POWER_BI__AZUREENVIRONMENTS);

				for (CloudEnvironment environment : environments) {
					MIRStoreContent gateway = new MIRStoreContent();
					gateway.setName(environment.getName());
					gateway.setNativeId(environment.getName());
					gateway.setNativeType("Gateway");
					directoryStructure.addFolderContent(gateway);
				}
			}
		} catch (Throwable e) {
			MIRSDK.EXCEPTION.log(e, e.toString());
			throw new MIRException(MBI_PWBI.EXCEPTION.getMessage(e.toString()));
		} finally {
			if (backupStorage != null) {
				backupStorage.writeIndex();
			}
		}

		return directoryStructure;
	}
}
