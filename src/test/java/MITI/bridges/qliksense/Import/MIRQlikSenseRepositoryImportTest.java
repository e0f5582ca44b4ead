/*
 * Runs the folder repository import through the bridge's command-line entry and checks the
 * multi-model it saves: QVD files under a QVDs folder, apps under Apps, and each app linked to the
 * QVD and connection contents it reads or writes. `repository` lays out two QVD headers and an
 * empty app file, `qvd` writes one header, and `start` runs the bridge and returns the printed
 * tree. The app's script and tables come either from JSON files of saved engine answers passed
 * with `-restore`, or from a local engine stub whose answers `-backup` saves for a later replay.
 */
package MITI.bridges.qliksense.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.bridges.cache.MIMBCache;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import stubs.qlik.QlikCloud;

class MIRQlikSenseRepositoryImportTest {
	@TempDir
	Path dir;

	private void qvd(String name, String table, String fields) throws Exception {
		// The table name and field list go into the XML header, and a few raw bytes follow it
		// after a CRLF.
		Files.writeString(dir.resolve("q/" + name), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<QvdTableHeader><TableName>" + table
				+ "</TableName><Fields>" + fields + "</Fields></QvdTableHeader>\r\n\0\1\2");
	}

	private String start(File out, String... parameters) {
		// The bridge prints the model tree on standard output, so stdout is swapped for a buffer.
		// The finally block puts it back even when the bridge throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The arguments are the bridge class, the output folder and the Directory parameter,
			// then any extra parameters.
			List<String> args = new ArrayList<String>(List.of(MIRQlikSenseRepositoryImport.class.getName(), out.getPath(),
					"Directory=" + dir.resolve("q")));
			args.addAll(List.of(parameters));
			JavaBridgeExec.main(args.toArray(new String[0]));
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	/** The folder q with the QVD files Sales.qvd and Other.qvd and the app document app. */
	private void repository(String app) throws Exception {
		Files.createDirectories(dir.resolve("q"));
		// `day` carries `$date` as well as the numeric tags, and the tests expect it as SQL_DATE.
		// Other's single field has no tags at all.
		qvd("Sales.qvd", "Sales", "<QvdFieldHeader><FieldName>id</FieldName><Tags><String>$numeric</String><String>$integer</String>"
				+ "</Tags></QvdFieldHeader><QvdFieldHeader><FieldName>day</FieldName><Tags><String>$numeric</String>"
				+ "<String>$integer</String><String>$date</String></Tags></QvdFieldHeader>");
		qvd("Other.qvd", "Other", "<QvdFieldHeader><FieldName>name</FieldName></QvdFieldHeader>");
		// The app file is left empty; the tests supply its script and tables through saved engine
		// answers or through the engine stub.
		Files.writeString(dir.resolve("q/" + app), "");
	}

	@Test
	void importsTheQvdFilesAndAppsOfAFolderAndLinksThem() throws Exception {
		repository("Report.qvf");
		Files.createDirectories(dir.resolve("engine/Report.qvf"));
		// The saved answers sit in a folder named after the app, one JSON file per engine call.
		// The script loads `id` from Sales.qvd into table S.
		Files.writeString(dir.resolve("engine/Report.qvf/GetScript.json"), "{\"qScript\":\"S: LOAD id FROM [Sales.qvd] (qvd);\"}");
		Files.writeString(dir.resolve("engine/Report.qvf/GetTablesAndKeys.json"),
				"{\"qtr\":[{\"qName\":\"S\",\"qFields\":[{\"qName\":\"id\",\"qTags\":[\"$numeric\"]}]}]}");
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		// Both runs write to the same output folder.
		for (int run = 0; run < 2; run++) {
			String tree = start(out, "Miscellaneous=-restore " + dir.resolve("engine"));
			assertTrue(tree.contains("MIRClass Sales") && tree.contains("MIRClass Other") && tree.contains("MIRClass S"), tree);
			// The saved multi-model file is read back so that folders and links can be checked,
			// not just the printed tree.
			MIRDirectoryStructureModel saved = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
			MIRFolder qvds = (MIRFolder) saved.getFolderContent("QVDs");
			MIRStoreContent sales = (MIRStoreContent) qvds.getFolderContent("Sales.qvd");
			assertEquals("QVD", sales.getNativeType());
			MIRStoreContent report = (MIRStoreContent) ((MIRFolder) saved.getFolderContent("Apps")).getFolderContent("Report.qvf");
			// assertSame checks that the app's connection points at the very QVD content that sits
			// in the QVDs folder.
			assertSame(sales, report.getClientOfConnection("Sales.qvd").getSupplierStoreContent());
			MIRStoreModel salesModel = (MIRStoreModel) new MIRMixManager(out).loadModel(sales);
			MIRClass table = (MIRClass) salesModel.getDataPackage("Sales.qvd").getNamespaceElements().first();
			assertEquals("SQL_DATE", ((MIRDerivedType) table.getFeature("day").getType()).getDataType());
			// the second run restores the app from the cache, with no saved engine answers
			Files.deleteIfExists(dir.resolve("engine/Report.qvf/GetScript.json"));
		}
	}

	@Test
	void importsAFolderThroughADesktopEngineAndReplaysItsSavedAnswers() throws Exception {
		repository("My Report.qvf");
		// For the engine stub, the app's script lives under `apps/<app name>` and the connections
		// in `connections.json`, both inside the scanned folder.
		Files.createDirectories(dir.resolve("q/apps/My Report.qvf"));
		Files.writeString(dir.resolve("q/connections.json"), "[{\"name\":\"DataFiles\",\"type\":\"folder\"}]");
		Files.writeString(dir.resolve("q/apps/My Report.qvf/script.qvs"),
				"S:\nLOAD id, day FROM [Sales.qvd] (qvd);\nSTORE S INTO [lib://DataFiles/s.csv] (txt);\n");
		// The stub serves the scanned folder with the extra flag set, on the port that is then
		// passed as the Engine API URL.
		QlikCloud engine = new QlikCloud(0, dir.resolve("q").toFile(), true);
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		// `-backup` saves the engine's answers into the saved folder for the replay at the end.
		String tree = start(out, "Engine API URL=ws://127.0.0.1:" + engine.getPort(), "Miscellaneous=-backup " + dir.resolve("saved"));
		engine.stop();
		MIRDirectoryStructureModel saved = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
		MIRStoreContent report = (MIRStoreContent) ((MIRFolder) saved.getFolderContent("Apps")).getFolderContent("My Report.qvf");
		MIRClass table = (MIRClass) ((MIRStoreModel) new MIRMixManager(out).loadModel(report)).getDataPackage("My Report.qvf")
				.getNamespaceElements().first();
		assertEquals("S", table.getName());
		assertEquals("SQL_INTEGER", ((MIRDerivedType) table.getFeature("id").getType()).getDataType());
		// The script gives `day` no type, and its SQL_DATE matches the `$date` tag in Sales.qvd.
		assertEquals("SQL_DATE", ((MIRDerivedType) table.getFeature("day").getType()).getDataType());
		assertSame(((MIRFolder) saved.getFolderContent("QVDs")).getFolderContent("Sales.qvd"),
				report.getClientOfConnection("Sales.qvd").getSupplierStoreContent());
		MIRStoreContent files = saved.getConnectionStoreContent("DataFiles");
		// The STORE into the DataFiles library links the app to the folder connection's content.
		assertSame(files, report.getClientOfConnection("DataFiles").getSupplierStoreContent());
		assertEquals("folder", files.getNativeType());
		// The cache reset is turned on only for the replay, so that run cannot reuse what the
		// first run cached. It is turned off in finally so that other tests keep the default.
		MIMBCache.setResetXmiCache(true);
		try {
			// With the engine stopped, the replay from the saved answers must print the same tree.
			assertEquals(tree, start(out, "Miscellaneous=-restore " + dir.resolve("saved")));
		} finally {
			MIMBCache.setResetXmiCache(false);
		}
	}
}
