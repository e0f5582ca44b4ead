/*
 * Runs the S3 import bridge end to end against a local S3 server, which a static setup fills from
 * a temporary folder, and checks the printed and saved models. Objects under `year=` and `month=`
 * prefixes are expected to fold into one dataset per folder, with the partition keys added as
 * attributes after the file's columns. Bucket tags are expected as user properties. Other tests
 * cover the include, exclude and partition filters, browsing, the interface's parameters and class
 * path, the catalog message on failed reads, and the credentials provider chosen by a switch.
 */
package MITI.bridges.s3.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;
import stubs.aws.AwsStandIn;

/** Runs against the S3 stand-in on 127.0.0.1:80, the port of s3.amazonaws.com, which the pom resolves to it. */
class ImportBridgeTest {
	/**
	 * URL sends every run to the local server over plain HTTP instead of the default S3 endpoint.
	 */
	static final String BRIDGE = ImportBridge.class.getName(), URL = "Miscellaneous=-s3.url http://127.0.0.1";
	/**
	 * The data folder is static, so the server started once in startStandIn serves every test.
	 * Each test gets its own output folder.
	 */
	@TempDir
	static File data;
	@TempDir
	File out;
	static HttpServer standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		// The key file pairs access key AK with secret SK, the pair the tests log in with. The
		// bucket1 tags file gives that bucket an owner.
		write("keys.properties", "AK=SK");
		write("s3/bucket1.tags", "owner=finance");
		write("s3/bucket1/data/customers.csv", "id,name\n1,a\n");
		// Both sales partitions hold a CSV header, but only the 2023 one has the `old` column.
		// That column shows whether that partition was read.
		write("s3/bucket1/data/sales/year=2023/month=01/part-0.csv", "id,amount,old\n");
		write("s3/bucket1/data/sales/year=2024/month=02/part-0.csv", "id,amount\n");
		write("s3/bucket1/data/docs/readme.txt", "hi");
		write("s3/bucket2/b.txt", "b");
		write("s3/bucket2/app/logs/year=2024/month=01/part-0001.csv", "at,level\n");
		try {
			// If the server cannot bind, every test fails here with a hint instead of with an
			// error deep inside a test.
			standIn = AwsStandIn.start(80, data, null);
		} catch (IOException e) {
			fail("The S3 stand-in needs port 80 on 127.0.0.1, which is busy or needs root: " + e);
		}
	}

	@AfterAll
	static void stop() {
		// standIn is null when startup failed, so stopping is skipped.
		if (standIn != null)
			standIn.stop(0);
	}

	static void write(String path, String text) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	String start(String... args) {
		// The first argument stays first, the output folder goes second and the rest shift one
		// place right, so at least one argument is required.
		String[] all = new String[args.length + 1];
		all[0] = args[0];
		all[1] = out.getPath();
		System.arraycopy(args, 1, all, 2, args.length - 1);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JavaBridgeExec.main(all);
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	void importsFoldersAndFilesOfTheRootsOrOfAllBuckets() throws Exception {
		// With a root directory, only bucket1's data prefix is imported. Plain files become store
		// contents, and the sales partitions merge into one `sales` content whose columns include
		// `old` from 2023, followed by `year` and `month`.
		String tree = start(BRIDGE, "Access key=AK", "Secret key=SK", "Root directory=s3://bucket1/data", URL);
		assertTrue(tree.matches("(?s).*MIRFolder bucket1\n    MIRFolder data\n      MIRStoreContent customers.csv\n.*"
				+ "MIRAttribute id\n *MIRAttribute name\n.*MIRFolder docs\n *MIRStoreContent readme.txt\n.*"), tree);
		assertTrue(tree.matches("(?s).*MIRFolder sales\n *MIRStoreContent sales\n.*MIRAttribute old\n *MIRAttribute year\n *MIRAttribute month\n.*"), tree);
		// Partition folder names never appear as folders, and nothing outside the root is read.
		assertFalse(tree.contains("year=") || tree.contains("bucket2"), tree);
		MIRDirectoryStructureModel model = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
		assertEquals("BUCKET", model.getFolderContent("bucket1").getNativeType());
		assertEquals("finance", owner(model));

		// Without a root, every bucket is imported into the same output folder. This replaces the
		// first run's saved model, which is why the model is loaded again.
		tree = start(BRIDGE, "Access key=AK", "Secret key=SK", URL);
		assertTrue(tree.matches("(?s).*MIRFolder logs\n *MIRStoreContent logs\n.*MIRAttribute level\n *MIRAttribute year\n *MIRAttribute month\n.*"), tree);
		assertFalse(tree.contains("year="), tree);
		model = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
		assertEquals("finance", owner(model));
		assertNotNull(((MIRFolder) model.getFolderContent("bucket2")).getFolderContent("b.txt"));
	}

	static String owner(MIRDirectoryStructureModel model) {
		// Reads bucket1's `owner` tag as a USER property of the folder's element type.
		MIRFolder bucket1 = (MIRFolder) model.getFolderContent("bucket1");
		return MIRUdpLib.getPropertyValueValue(
				MIRUdpLib.fetchPropertyType(model, bucket1.getElementType(), "owner", (byte) 0, "USER", "", "SQL_VARCHAR", false), bucket1);
	}

	@Test
	void filtersKeepTheFilesAndPartitionsTheyName() {
		// Include keeps only CSV files and exclude then drops customers.csv. The partition filter
		// keeps only year=2024, so the 2023-only `old` column disappears while `year` stays an
		// attribute.
		String tree = start(BRIDGE, "Access key=AK", "Secret key=SK", "Root directory=s3://bucket1/data", URL,
				"Include filter=*.csv", "Exclude filter=cust*", "Partition filter=year=2024");
		assertTrue(tree.contains("MIRStoreContent sales") && tree.contains("MIRAttribute year"), tree);
		assertFalse(tree.contains("customers.csv") || tree.contains("readme.txt") || tree.contains("MIRAttribute old"), tree);
	}

	@Test
	void browsesBucketsAndPrefixesThreeLevelsDown() {
		// The `browse` argument and the empty string after it follow the output folder. Browsing
		// gives folders only, down to the year= level and not the month= folders below it.
		String tree = start(BRIDGE, "browse", "", "Access key=AK", "Secret key=SK", URL);
		assertTrue(tree.startsWith("MIRDirectoryStructureModel s3\n"), tree);
		assertTrue(tree.contains("MIRFolder bucket1\n    MIRFolder data\n      MIRFolder docs\n      MIRFolder sales\n"
				+ "        MIRFolder year=2023\n        MIRFolder year=2024\n  MIRFolder bucket2\n"), tree);
		assertFalse(tree.contains("month="), tree);
	}

	@Test
	void theBridgeInterfaceDeclaresAndRunsTheBridge() throws Exception {
		ImportBridgeInterface bridge = new ImportBridgeInterface();
		Parameters parameters = bridge.getParameters();
		// Every parameter that the bridge reads must be declared by the interface.
		for (String id : new String[] { "Access token", "Access key", "Secret key", "Root directory", "Include filter",
				"Exclude filter", "Partition filter", "Miscellaneous" })
			assertNotNull(parameters.getParameter(id), id);
		BridgeEnvironment environment = new BridgeEnvironment(MIRSetup.getDefault());
		ClassPath classPath = new ClassPath(environment, MIRLogger.getLogger(), new MimbOptions());
		bridge.configureClassPath(classPath, new MimbOptions(), environment, MIRLogger.getLogger());
		// Configuring the class path adds the Hadoop AWS and Hadoop common jars.
		assertTrue(classPath.build().contains("hadoop-aws-3.3.4.jar") && classPath.build().contains("hadoop-common-3.3.4.jar"));
		assertNotNull(bridge.getSpecification("AmazonS3Import"));
		// Running through the interface class prints `run: true` before the tree.
		String tree = start(ImportBridgeInterface.class.getName(), "Access key=AK", "Secret key=SK", "Root directory=s3://bucket2/", URL);
		assertTrue(tree.startsWith("run: true\n") && tree.contains("MIRFolder bucket2\n    MIRStoreContent b.txt"), tree);
	}

	static MIRException importFails(String accessKey, String root) {
		// Calls run directly so that the thrown MIRException reaches the test.
		Map<String, String> options = new HashMap<String, String>(Map.of("Access key", accessKey, "Secret key", "SK",
				"Root directory", root, "Miscellaneous", "-s3.url http://127.0.0.1"));
		return assertThrows(MIRException.class, () -> new ImportBridge().run(new BridgeOptions(options), null));
	}

	@Test
	void wrongKeysAndMissingBucketsEndInTheCatalogMessage() {
		String message = importFails("NOPE", "s3://bucket2/").getMessage();
		// Both failures start with the same catalog message for the root, followed by the server's
		// reason: 403 for the unknown key and NoSuchBucket for the missing bucket.
		assertTrue(message.startsWith(MBI_FILEMCOM.ERR_CANNOT_READ.getMessage("s3://bucket2/", "")) && message.contains("403"), message);
		message = importFails("AK", "s3://nobucket/").getMessage();
		assertTrue(message.startsWith(MBI_FILEMCOM.ERR_CANNOT_READ.getMessage("s3://nobucket/", "")) && message.contains("NoSuchBucket"), message);
	}

	@Test
	void theHadoopSettingsOfTheRootDirStay() throws Exception {
		// The anonymous subclass reaches the package-level init and config to read the Hadoop
		// setting the bridge built.
		String provider = new ImportBridge() {
			String credentialsProvider() throws MIRException {
				init(new BridgeOptions(Map.of("Access key", "AK", "Secret key", "SK", "Root directory", "s3://bucket2/",
						"Miscellaneous", "-iam.instance.access -s3.url http://127.0.0.1")));
				return config.get("fs.s3a.aws.credentials.provider");
			}
		}.credentialsProvider();
		// With `-iam.instance.access`, the instance profile provider is chosen even though keys
		// are given too.
		assertEquals("com.amazonaws.auth.InstanceProfileCredentialsProvider", provider);
	}
}
