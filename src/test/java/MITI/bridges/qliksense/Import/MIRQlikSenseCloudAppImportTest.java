/*
 * Runs the cloud app import against a local stub server that serves a temporary folder, then
 * replays the same import from the answers the first run saved. `data` lays out the folder the
 * stub serves, `importApp` builds the app document and calls `importQVFCloud`, and `usage` reads
 * the Usage property of a connection. The first test needs the stub only for the recording run, so
 * it stops the stub before the replay. The second test checks that a required reload log is
 * enforced and that without that requirement the model comes from the script alone.
 */
package MITI.bridges.qliksense.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.qliksense.Import.CloudClient.CloudClient;
import MITI.bridges.qliksense.Import.CloudClient.ICloudClient;
import MITI.bridges.qliksense.Import.CloudClient.QliksenseRestoreClient;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.CloudDocument;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Space;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import stubs.qlik.QlikCloud;

class MIRQlikSenseCloudAppImportTest {
	@TempDir
	Path dir;

	private Path data() throws Exception {
		// The folder holds a token file, one folder connection in space S1, a CSV file and an app
		// script. The script loads the CSV and renames `day` to `note`, reads a SQL table through
		// `Warehouse`, and stores into an `out` subfolder of the same connection.
		Path data = dir.resolve("data");
		Files.createDirectories(data.resolve("apps/A1"));
		Files.createDirectories(data.resolve("files/DataFiles"));
		Files.writeString(data.resolve("apikey"), "T");
		Files.writeString(data.resolve("connections.json"), "[{\"name\":\"DataFiles\",\"space\":\"S1\",\"type\":\"folder\"}]");
		Files.writeString(data.resolve("files/DataFiles/orders.csv"), "id,amount,day\n1,2.5,x\n2,3,y\n");
		Files.writeString(data.resolve("apps/A1/script.qvs"), "// orders\nOrders:\nLOAD id, amount, day as note\n"
				+ "FROM [lib://DataFiles/orders.csv] (txt, embedded labels);\nLIB CONNECT TO 'Warehouse';\n"
				+ "SQL SELECT id FROM sales.customers;\nSTORE Orders INTO [lib://DataFiles/out/orders.csv] (txt);\n");
		return data;
	}

	private static MIRStoreModel importApp(ICloudClient client, int port, boolean requireLog, String backup, String restore,
			MIRStoreContent misc, MIRDirectoryStructureModel directory) throws MIRException {
		CloudDocument doc = new CloudDocument();
		doc.id = "A1";
		doc.name = "Orders app";
		doc.modifiedDate = "2024-05-01T10:00:00Z";
		// S1 is the space that `data` gives the DataFiles connection, and the space map names it
		// Team. `requireLog`, `backup` and `restore` go straight through to `importQVFCloud`.
		doc.spaceId = "S1";
		Space space = new Space();
		space.name = "Team";
		return new MIRQlikSenseCloudAppImport(client).importQVFCloud(doc, List.of(), "https://127.0.0.1:" + port, "T",
				Map.of("S1", space), requireLog, backup, restore, "", misc, directory);
	}

	private static String usage(MIRStoreModel model, MIRStoreConnection connection) {
		// The Usage property type is fetched on the model and its value is read on the given
		// connection. The tests expect READ or READ_WRITE.
		return MIRUdpLib.getPropertyValueValue(MIRUdpLib.fetchPropertyType(model, (short) 216, "Usage", (byte) 0, "BI", "",
				"SQL_VARCHAR", false), connection);
	}

	@Test
	void importsACloudAppAndReplaysItsSavedAnswers() throws Exception {
		// The stub is created with port 0, and the port it reports is used in every URL.
		QlikCloud cloud = new QlikCloud(0, data().toFile());
		String url = "https://127.0.0.1:" + cloud.getPort() + "/", backup = dir.resolve("backup").toString();
		MIRStoreContent misc = new MIRStoreContent();
		MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
		directory.addFolderContent(misc);
		// The client gets the backup folder, so this run's answers are saved there for the replay
		// below.
		MIRStoreModel model = importApp(new CloudClient(url, "T", new File(backup)), cloud.getPort(), true, backup, null, misc, directory);
		cloud.stop();

		MIRClass orders = (MIRClass) model.getDataPackage("Orders app").getNamespaceElements().first();
		assertEquals("Orders", orders.getName());
		// The types match the CSV values: 1 and 2 give integer, 2.5 and 3 give numeric, and x and
		// y under the renamed column give varchar.
		assertEquals("SQL_INTEGER", ((MIRDerivedType) orders.getFeature("id").getType()).getDataType());
		assertEquals("SQL_NUMERIC", ((MIRDerivedType) orders.getFeature("amount").getType()).getDataType());
		assertEquals("SQL_VARCHAR", ((MIRDerivedType) orders.getFeature("note").getType()).getDataType());
		MIRStoreConnection files = model.getStoreConnection("DataFiles"), sql = model.getStoreConnection("Warehouse");
		assertEquals(2, files.getStoreType());
		assertEquals("folder", files.getNativeType());
		// The script both loads from DataFiles and stores into it, and the expected usage is
		// READ_WRITE. Warehouse is only selected from, so it is READ.
		assertEquals("READ_WRITE", usage(model, files));
		assertNotNull(sql.getConnectionPackage("sales").getClassifier("customers"));
		assertEquals("READ", usage(model, sql));
		MIRStoreContent filesModel = directory.getConnectionStoreContent("DataFiles");
		// The directory holds the store content of the folder connection, and the app's content
		// links to that same object.
		assertSame(filesModel, misc.getClientOfConnection("DataFiles").getSupplierStoreContent());
		// The STORE target path adds a package named after its `out` subfolder.
		assertNotNull(((MIRStoreModel) filesModel.getModel()).getDataPackage("out"));

		// The stub is already stopped, so every answer must come from the backup folder. Equal
		// trees show that the replay builds the same model.
		MIRStoreModel replayed = importApp(new QliksenseRestoreClient(url, new File(backup)), cloud.getPort(), true, null,
				backup, new MIRStoreContent(), new MIRDirectoryStructureModel());
		assertEquals(model.printTree(), replayed.printTree());
		// A restore folder that does not exist is refused when the client is constructed.
		assertThrows(IllegalArgumentException.class, () -> new QliksenseRestoreClient(url, dir.resolve("none").toFile()));
	}

	@Test
	void anAppWithNoSuccessfulReloadNeedsNoLogOrIsRefused() throws Exception {
		Path data = data();
		// The CSV is removed before the stub starts. The test expects the app then to have no log
		// of a successful reload.
		Files.delete(data.resolve("files/DataFiles/orders.csv"));
		QlikCloud cloud = new QlikCloud(0, data.toFile());
		try {
			// No backup folder is given, so this client records nothing.
			CloudClient client = new CloudClient("https://127.0.0.1:" + cloud.getPort() + "/", "T", null);
			MIRException e = assertThrows(MIRException.class, () -> importApp(client, cloud.getPort(), true, null, null,
					new MIRStoreContent(), new MIRDirectoryStructureModel()));
			assertTrue(e.getMessage().contains("has no log of a successful reload"), e.getMessage());
			// When the log is not required, the import still finds the Warehouse read from the
			// script.
			MIRStoreModel fromScript = importApp(client, cloud.getPort(), false, null, null, new MIRStoreContent(),
					new MIRDirectoryStructureModel());
			assertEquals("READ", usage(fromScript, fromScript.getStoreConnection("Warehouse")));
		} finally {
			// The stub is stopped even when an assertion fails, so it does not outlive the test.
			cloud.stop();
		}
	}
}
