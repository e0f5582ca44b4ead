package MITI.bridges.qliksense.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;

class MIRQlikSenseRepositoryImportTest {
	@TempDir
	Path dir;

	private void qvd(String name, String table, String fields) throws Exception {
		Files.writeString(dir.resolve("q/" + name), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<QvdTableHeader><TableName>" + table
				+ "</TableName><Fields>" + fields + "</Fields></QvdTableHeader>\r\n\0\1\2");
	}

	private String start(File out) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JavaBridgeExec.main(new String[] { MIRQlikSenseRepositoryImport.class.getName(), out.getPath(),
					"Directory=" + dir.resolve("q"), "Miscellaneous=-restore " + dir.resolve("engine") });
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	void importsTheQvdFilesAndAppsOfAFolderAndLinksThem() throws Exception {
		Files.createDirectories(dir.resolve("q"));
		Files.createDirectories(dir.resolve("engine/Report.qvf"));
		qvd("Sales.qvd", "Sales", "<QvdFieldHeader><FieldName>id</FieldName><Tags><String>$numeric</String><String>$integer</String>"
				+ "</Tags></QvdFieldHeader><QvdFieldHeader><FieldName>day</FieldName><Tags><String>$numeric</String>"
				+ "<String>$integer</String><String>$date</String></Tags></QvdFieldHeader>");
		qvd("Other.qvd", "Other", "<QvdFieldHeader><FieldName>name</FieldName></QvdFieldHeader>");
		Files.writeString(dir.resolve("q/Report.qvf"), "");
		Files.writeString(dir.resolve("engine/Report.qvf/GetScript.json"), "{\"qScript\":\"S: LOAD id FROM [Sales.qvd] (qvd);\"}");
		Files.writeString(dir.resolve("engine/Report.qvf/GetTablesAndKeys.json"),
				"{\"qtr\":[{\"qName\":\"S\",\"qFields\":[{\"qName\":\"id\",\"qTags\":[\"$numeric\"]}]}]}");
		File out = Files.createDirectory(dir.resolve("out")).toFile();
		for (int run = 0; run < 2; run++) {
			String tree = start(out);
			assertTrue(tree.contains("MIRClass Sales") && tree.contains("MIRClass Other") && tree.contains("MIRClass S"), tree);
			MIRDirectoryStructureModel saved = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
			MIRFolder qvds = (MIRFolder) saved.getFolderContent("QVDs");
			MIRStoreContent sales = (MIRStoreContent) qvds.getFolderContent("Sales.qvd");
			assertEquals("QVD", sales.getNativeType());
			MIRStoreContent report = (MIRStoreContent) ((MIRFolder) saved.getFolderContent("Apps")).getFolderContent("Report.qvf");
			assertSame(sales, report.getClientOfConnection("Sales.qvd").getSupplierStoreContent());
			MIRStoreModel salesModel = (MIRStoreModel) new MIRMixManager(out).loadModel(sales);
			MIRClass table = (MIRClass) salesModel.getDataPackage("Sales.qvd").getNamespaceElements().first();
			assertEquals("SQL_DATE", ((MIRDerivedType) table.getFeature("day").getType()).getDataType());
			// the second run restores the app from the cache, with no saved engine answers
			Files.deleteIfExists(dir.resolve("engine/Report.qvf/GetScript.json"));
		}
	}
}
