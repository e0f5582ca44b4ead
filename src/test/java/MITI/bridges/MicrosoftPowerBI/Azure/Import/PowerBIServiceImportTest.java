/*
 * Runs the Power BI service import bridge end to end through JavaBridgeExec against the local
 * PowerBIService, which serves the tenant written under target/powerbi-tenant. Each run flattens
 * the saved directory structure model into sorted text lines for comparison with IMPORTED. The
 * service and the log of the last run are static and shared by every test. A test that stops the
 * service restarts it in a finally block through startTheService, which copies tenant.json afresh,
 * so later tests find it running on the original data. The last two tests call the Report Server
 * and REST clients directly.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import static MITI.sdk.Objects.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudEnvironment;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Gateway;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.File.Import.PowerBIFiles;
import MITI.bridges.MicrosoftPowerBI.ReportServer.Import.CatalogItem;
import MITI.bridges.MicrosoftPowerBI.ReportServer.Import.DataSource;
import MITI.bridges.MicrosoftPowerBI.ReportServer.Import.Folder;
import MITI.bridges.bridgelib.BackupStorage;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.powerquery.PowerQueryOptions;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;
import stubs.powerbi.PowerBIService;

/** The service import from the start, and the Report Server and REST clients, against the stand-in on the tenant the tests write. */
class PowerBIServiceImportTest {
	static final String BRIDGE = MIRMicrosoftPowerBIImport.class.getName();
	static final File TENANT = new File("target/powerbi-tenant");
	/**
	 * Bridge parameters for two sign-ins: a user name and password, and an app's client ID,
	 * password and tenant ID.
	 */
	static final String[] ANN = { "Login User=ann@contoso.com", "Login Password=ann-password" };
	static final String[] SCANNER = { "Client ID=scanner-app", "Login Password=scanner-secret", "Tenant ID=contoso" };
	/**
	 * The expected output of run: each folder or content by its slash path, with ' +' where the
	 * content's model file exists, and 'content -> store' for each connection.
	 */
	static final String IMPORTED = """
			Marketing
			Marketing/Dashboards
			Marketing/Dashboards/Customer board
			Marketing/Dashboards/Customer board/Customers
			Marketing/Datasets
			Marketing/Datasets/Customers +
			Marketing/Datasets/Customers -> Sales/Dataflows/Customers flow
			Marketing/Reports
			Marketing/Reports/Customer report +
			Marketing/Reports/Customer report -> Marketing/Datasets/Customers
			Marketing/Reports/Draft report +
			Marketing/Reports/Draft report -> Marketing/Datasets/Customers
			Sales
			Sales/Dashboards
			Sales/Dashboards/Sales board
			Sales/Dashboards/Sales board/By area
			Sales/Dashboards/Sales board/Logo
			Sales/Dataflows
			Sales/Dataflows/Customers flow +
			Sales/Dataflows/Customers flow -> srv2.crm
			Sales/Datasets
			Sales/Datasets/Sales +
			Sales/Datasets/Sales -> srv1.db1
			Sales/Reports
			Sales/Reports/Sales report +
			Sales/Reports/Sales report -> Sales/Datasets/Sales
			srv1.db1 +
			srv2.crm +""";
	static PowerBIService service;
	/**
	 * Standard error of the latest start call, which tests check after each run.
	 */
	static String log;

	/**
	 * A fresh directory for each test, where the bridge saves its models.
	 */
	@TempDir
	File dir;

	/** The tenant: two workspaces (and a deleted one), their reports' files (not the draft's), a gateway and the report server's contents. */
	@BeforeAll
	static void startTheService() throws Exception {
		// The resource becomes tenant.json, replacing any copy an earlier test changed.
		TENANT.mkdirs();
		Files.copy(PowerBIServiceImportTest.class.getResourceAsStream("/powerbi-tenant.json"), new File(TENANT, "tenant.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Each report file reaches its dataset through the id in its Connections part.
		PowerBIFiles.report(new File(TENANT, "r1.pbix"), "ds1");
		PowerBIFiles.report(new File(TENANT, "r2.pbix"), "ds2");
		PowerBIFiles.report(new File(TENANT, "pr1.pbix"), "pds1");
		Files.writeString(new File(TENANT, "rs1.rds").toPath(), "<DataSourceDefinition><Extension>SQL</Extension></DataSourceDefinition>");
		// Retries a failed bind once a second. wait counts from 0, so the 121st failed attempt,
		// with wait at 120, fails the test after about two minutes of sleeping.
		for (int wait = 0;; wait++)
			try {
				service = new PowerBIService(443, TENANT);
				return;
			} catch (BindException e) {
				if (wait == 120)
					fail("Port 443 of 127.0.0.1 is busy or closed to this user, so the Power BI stand-in cannot serve the fixed host names: " + e);
				Thread.sleep(1000);
			}
	}

	@AfterAll
	static void stopTheService() {
		service.stop();
	}

	/**
	 * Runs the bridge in this JVM with standard output and error captured. The finally block
	 * restores both streams and saves the error text to log even when main throws, and the trimmed
	 * output is returned.
	 */
	private String start(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), logged = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(logged, true));
		try {
			JavaBridgeExec.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
			log = logged.toString();
		}
		return printed.toString().trim();
	}

	/** The folders and contents of the imported structure (+ where the content's model is saved) and the connections, one a line. */
	private String run(String misc, String... credentials) throws Exception {
		// The bridge, its output directory, and the miscellaneous options with -cache.clear always
		// first, then the credentials.
		List<String> args = new ArrayList<>(List.of(BRIDGE, dir.getPath(), "Miscellaneous=-cache.clear " + misc));
		args.addAll(List.of(credentials));
		start(args.toArray(new String[0]));
		// Reads back the multi-model file the bridge saved in dir.
		MIRDirectoryStructureModel dsm = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(dir));
		List<String> lines = new ArrayList<>();
		// The root model gets no line of its own; the Object cast lets it be compared by
		// reference.
		for (MIRFolderContent c : all(dsm, MIRFolderContent.class))
			if ((Object) c != dsm)
				lines.add(path(c) + (c instanceof MIRContent && new MIRMixManager(dir).getFile((MIRContent) c).exists() ? " +" : ""));
		for (MIRConnection c : all(dsm, MIRConnection.class))
			lines.add(path(c.getParent()) + " -> " + path(c.getSupplierStoreContent()));
		// Sorting makes the text independent of the order the model lists its objects in.
		lines.sort(null);
		return String.join("\n", lines);
	}

	/**
	 * Recurses up to a child of the root, joining trimmed names with slashes, so the Datasets
	 * folder in Sales gives Sales/Datasets.
	 */
	static String path(MIRObject o) {
		return (o.getParent() instanceof MIRDirectoryStructureModel ? "" : path(o.getParent()) + "/") + o.getName().trim();
	}

	@Test
	void importsTheWorkspacesThroughTheScanner() throws Exception {
		// With the user sign-in and no API option, the workspaces are read through a scan whose
		// success is logged, and the draft report's download failure is logged too.
		assertEquals(IMPORTED, run("", ANN));
		assertTrue(log.matches("(?s).*INFO MBI_PWBI_I0043: Workspace scan \\S+: Succeeded.*"), log);
		assertTrue(log.contains(MBI_PWBI.ERROR_DOWNLOADING_POWERBI_REPORT.getMessage("Draft report", "")), log);
	}

	@Test
	void importsTheWorkspacesThroughTheUserApi() throws Exception {
		// The user API yields the same tree plus My Workspace, and runs no scan.
		String imported = run("-api.user", ANN);
		assertEquals(IMPORTED, imported.replace("My Workspace\n", ""));
		assertNotEquals(IMPORTED, imported);
		assertFalse(log.contains("MBI_PWBI_I0043"), log);
	}

	@Test
	void restoresABackupAndReadsAScanResultFileWithoutTheService() throws Exception {
		// A backup written during a normal run must later give the same tree from the files alone.
		// The scan result saved in that backup gives it as well, less the dataflow content, so the
		// dataset's connection leads to a store named w1/df1 in place of both the dataflow and
		// srv2.crm.
		File backup = new File(dir, "backup");
		assertEquals(IMPORTED, run("-backup " + backup, SCANNER));
		// With the service stopped, the next runs can succeed only from the files.
		service.stop();
		try {
			assertEquals(IMPORTED, run("-restore " + backup));
			File[] scanResult = backup.listFiles((folder, name) -> name.startsWith("WorkspacesScanResult"));
			assertEquals(IMPORTED.replace("Sales/Dataflows/Customers flow +\nSales/Dataflows/Customers flow -> srv2.crm\n", "")
					.replace("Sales/Dataflows/Customers flow", "w1/df1").replace("srv2.crm", "w1/df1"), run("-scanResult " + scanResult[0]));
		} finally {
			startTheService();
		}
	}

	@Test
	void importsOnlyTheDatasetsForPurview() throws Exception {
		// With -purview only the dataset folders, contents and connections are imported, and the
		// dataflow source appears as the store w1/df1.
		String imported = run("-purview", SCANNER);
		PowerQueryOptions.getInstance().setAllowMergeFileConnections(true); // the default of the next runs in this JVM
		assertEquals("""
				Marketing
				Marketing/Datasets
				Marketing/Datasets/Customers +
				Marketing/Datasets/Customers -> w1/df1
				Sales
				Sales/Datasets
				Sales/Datasets/Sales +
				Sales/Datasets/Sales -> srv1.db1
				srv1.db1 +
				w1/df1 +""", imported);
	}

	@Test
	void testsTheSignInAndTheListedWorkspaces() throws Exception {
		// The test operation prints test: true or false. With the user sign-in, all three listed
		// workspaces pass in their mixed forms, while w3 fails the app sign-in with a
		// group-not-found message.
		assertEquals("test: true", start(BRIDGE, dir.getPath(), "test", ANN[0], ANN[1], "Workspaces=w1; groups/W2;me"));
		assertEquals("test: false", start(BRIDGE, dir.getPath(), "test", SCANNER[0], SCANNER[1], SCANNER[2], "Workspaces=w1;w3"));
		assertTrue(log.contains(MBI_PWBI.GROUP_NOT_FOUND.getMessage("w3")), log);
		// A failed sign-in runs in a child JVM so that its exit status of 1 can be checked. The
		// hosts file and trust store settings are passed on so the child reaches the same local
		// service.
		List<String> child = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), JavaBridgeExec.class.getName(), BRIDGE, dir.getPath(), "test", ANN[0], "Login Password=wrong"));
		for (String setting : new String[] { "jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" })
			child.add(1, "-D" + setting + "=" + System.getProperty(setting));
		Process test = new ProcessBuilder(child).redirectErrorStream(true).start();
		String printed = new String(test.getInputStream().readAllBytes());
		assertEquals(1, test.waitFor());
		// The token endpoint's invalid_grant error is expected in the child's combined output.
		assertTrue(printed.contains("ERROR: " + MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(
				"https://login.microsoftonline.com/organizations/oauth2/v2.0/token", "invalid_grant: ")), printed);
	}

	@Test
	void browsesTheWorkspacesAndTheEnvironments() {
		// Workspaces are browsed with the user sign-in, and the Azure environments with no
		// credentials at all.
		assertEquals("MIRDirectoryStructureModel https://app.powerbi.com\n  MIRMetadataOrigin \n  MIRFolder Sales\n  MIRFolder Marketing\n  MIRFolder My Workspace",
				start(BRIDGE, dir.getPath(), "browse", "Workspaces", ANN[0], ANN[1]));
		assertEquals("MIRDirectoryStructureModel Azure\n  MIRMetadataOrigin \n  MIRStoreContent GlobalCloud\n  MIRStoreContent TestCloud",
				start(BRIDGE, dir.getPath(), "browse", "Azure environment"));
	}

	@Test
	void readsTheReportServerAndKeepsToTheSizeLimit() throws Exception {
		// The last argument is a size limit. Set to the report file's length, the whole file
		// downloads, and one byte less makes the content unavailable.
		MIRLogger logger = MIRLogger.getLogger();
		File pbix = new File(TENANT, "pr1.pbix");
		MITI.bridges.MicrosoftPowerBI.ReportServer.Import.RestClient client = new MITI.bridges.MicrosoftPowerBI.ReportServer.Import.RestClient(
				"https://localhost", logger, null, new BackupStorage(null, false, logger), pbix.length());
		assertNotNull(client.getSystemInfo());
		List<CatalogItem> items = client.getCatalogItems();
		// The server is expected to list a folder, a Power BI report and a data source, in that
		// order.
		assertEquals(List.of(Folder.class, MITI.bridges.MicrosoftPowerBI.ReportServer.Import.PowerBIReport.class, DataSource.class),
				items.stream().map(Object::getClass).toList());
		MITI.bridges.MicrosoftPowerBI.ReportServer.Import.PowerBIReport report = (MITI.bridges.MicrosoftPowerBI.ReportServer.Import.PowerBIReport) items.get(1);
		assertEquals(1, client.getPowerBIReportDataSources(report).size());
		assertEquals(pbix.length(), report.getSize());
		assertArrayEquals(Files.readAllBytes(pbix.toPath()), Files.readAllBytes(client.getPowerBIReportContent(report).toPath()));
		DataSource source = client.getDataSources().get(0);
		assertEquals("/Finance/Warehouse", source.getPath());
		assertTrue(Files.readString(client.getDataSourceContent(source).toPath()).startsWith("<DataSourceDefinition>"));

		client = new MITI.bridges.MicrosoftPowerBI.ReportServer.Import.RestClient("https://localhost", logger, null,
				new BackupStorage(null, false, logger), pbix.length() - 1);
		assertFalse(MITI.bridges.MicrosoftPowerBI.ReportServer.Import.RestClient.isAvailable(client.getPowerBIReportContent(report)));
	}

	@Test
	void callsTheGatewayWorkspaceFeatureAndPushDatasetApis() throws Exception {
		MIRLogger logger = MIRLogger.getLogger();
		// Takes the first cloud environment listed for powerbi-msolap and signs in with the app
		// credentials.
		CloudEnvironment cloud = RestClient.getCloudEnvironments("powerbi-msolap", null, new BackupStorage(null, false, logger)).get(0);
		RestClient client = new RestClient("https://api.powerbi.com", new AzureADClient(cloud, "", "scanner-secret", "scanner-app", "contoso"), true, logger);
		try {
			Gateway gateway = client.getGateways().get(0);
			assertEquals("GW-PC", client.getGateway(gateway.getId()).getGatewayMachine());
			assertEquals(1, client.getGatewayDataSources(gateway).size());
			assertNotNull(client.getGatewayDataSource(gateway.getId(), "src1"));
			Group sales = client.getGroups("name eq 'Sales'").get(0);
			assertEquals(1, client.getBoundGatewayDataSources(sales, client.getDataSets(sales).get(0)).size());
			assertEquals(1, client.getModifiedWorkspaces("2024-02-01T00:00:00Z").size());
			assertEquals("ExportReport", client.getAvailableFeatures().get(0).getName());

			// Creates a push dataset with one table, while the existing Sales dataset shows no
			// tables through this call.
			DataSet leads = client.createDataSet(sales, "{\"name\":\"Leads\",\"tables\":[{\"name\":\"Leads\",\"columns\":[{\"name\":\"Email\",\"dataType\":\"string\"}]}]}");
			assertTrue(client.getDataSetTables(sales, client.getDataSets(sales).get(0)).isEmpty());
			assertEquals(1, client.getDataSetTables(sales, leads).size());
			client.addDataSetRows(sales, leads, "Leads", "{\"rows\":[{\"Email\":\"eve@contoso.com\"}]}");
			// The row is expected to be written into tenant.json itself.
			assertTrue(Files.readString(new File(TENANT, "tenant.json").toPath()).contains("{\"Email\":\"eve@contoso.com\"}"));
			assertThrows(MIRException.class, () -> client.addDataSetRows(sales, client.getDataSets(sales).get(0), "Sales", "{\"rows\":[]}"),
					"rows posted to a dataset that takes none");
		} finally {
			// Restarting copies tenant.json afresh, which drops the Leads dataset and its row
			// before later tests run.
			service.stop();
			startTheService();
		}
	}
}
