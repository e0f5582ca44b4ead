/*
 * Runs the Power BI file import bridge through JavaBridgeExec on files that PowerBIFiles writes
 * into a fresh temporary directory, then loads the store model saved there. The tests check it
 * against those files' content: tables, measures, joins, source queries, diagram positions, report
 * pages and items, a report-only import under a given name, and the test operation.
 */
package MITI.bridges.MicrosoftPowerBI.File.Import;

import static MITI.sdk.Objects.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.sdk.*;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;

class MIRMicrosoftPowerBIFileImportTest {
	static final String BRIDGE = MIRMicrosoftPowerBIFileImport.class.getName();

	@TempDir
	File dir;

	/**
	 * Captures only standard output, untrimmed, and restores it in finally even when the bridge
	 * throws.
	 */
	private String start(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JavaBridgeExec.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private MIRStoreModel run(File file, String misc) throws Exception {
		// The printed tree must begin with the saved model's name, which ties the output to the
		// file loaded next.
		String tree = start(BRIDGE, dir.getPath(), "File=" + file, "Miscellaneous=" + misc);
		MIRStoreModel model = (MIRStoreModel) MIRMIXImport.load(MIRMixManager.getModelFile(dir));
		assertTrue(tree.startsWith("MIRStoreModel " + model.getName()), tree);
		return model;
	}

	@Test
	void importsTheModelLineageDiagramAndReportOfATemplate() throws Exception {
		MIRStoreModel model = run(PowerBIFiles.template(new File(dir, "Sales.pbit")), "");
		assertEquals("Sales", model.getName());
		// The version comes from the model's PBIDesktopVersion annotation.
		assertEquals("2.112.1161.0 (23.12)", value(model.getMetadataOrigin(), "ToolVersion"));
		MIRDimension sales = find(model, MIRDimension.class, "Sales");
		MIRFeature region = sales.getFeature("Region"), amount = sales.getFeature("Amount");
		MIRFeature total = find(model, MIRFeature.class, "Total");
		// Relationship r1 joins Sales and Region on Region, with one role per side.
		assertEquals(2, find(model, MIRJoin.class, "r1").getJoinRoles().size());
		MIRClassifierMap source = MIRBridgeLib.getDestinationOfClassifierMap(sales, false);
		// The model part stores CSV_QUERY split into lines, and the operation is expected to be
		// the rejoined text.
		assertEquals(PowerBIFiles.CSV_QUERY, source.getOperation());
		assertTrue(source.getSourceClassifierCount() > 0);

		MIRClassDiagram diagram = find(model, MIRClassDiagram.class, "All tables");
		MIRProjection projection = MIRBridgeLib.getPresentationElement(sales, diagram);
		// X and Width are the Sales node's location x and width in DiagramLayout.
		assertEquals(10, value(projection, "X"));
		assertEquals(140, value(projection, "Y"));
		assertEquals(234, value(projection, "Width"));

		MIRReportPage page = find(model, MIRReportPage.class, "Overview");
		assertEquals("ReportSection1", page.getNativeId());
		// The chart's name is its title literal without the single quotes, and its native id joins
		// the section and visual names.
		MIRReportItem chart = find(page, MIRReportItem.class, "Sales by area");
		assertEquals("barChart", chart.getNativeType());
		assertEquals("ReportSection1/v1", chart.getNativeId());
		// The Category field is named Area after its column display name and links to the Region
		// column, while the Y field links to the Total measure.
		assertEquals(Set.of(region), linked(find(find(chart, MIRReportAxis.class, "Category"), MIRReportField.class, "Area"), "Feature"));
		assertEquals(Set.of(total), linked(find(find(chart, MIRReportAxis.class, "Y"), MIRReportField.class, "Sales.Total"), "Feature"));
		assertNotNull(find(page, MIRReportText.class, "Hello"));
		// Of the four visual containers, only the chart and the text box are expected as child
		// items.
		assertEquals(2, linked(page, "ChildReportItem").size());
		MIRFeature bigTotal = find(model, MIRReportAttribute.class, "Big Total");
		// Big Total comes from the layout's model extension, and its formula maps it from both
		// Amount and Total.
		assertEquals(Set.of(amount, total), MIRBridgeLib.getDestinationOfFeatureMap(bigTotal, false).getSourceFeatures());
	}

	@Test
	void importsTheQueriesOfTheDataMashup() throws Exception {
		MIRStoreModel model = run(PowerBIFiles.mashup(new File(dir, "Sales.pbix")), "");
		// The mashup's section document is kept as the model's stereotype, with a newline added.
		assertEquals(PowerBIFiles.SECTION + "\n", value(model, "Stereotype"));
		MIRDimension sales = find(model, MIRDimension.class, "Sales");
		// Column order follows the FillColumnNames entry of the DataMashup metadata.
		assertEquals("[Region, Amount]", sales.getFeatureByPosition().toString());
		MIRClassifierMap source = MIRBridgeLib.getDestinationOfClassifierMap(sales, false);
		assertEquals(PowerBIFiles.SQL_QUERY, source.getOperation());
		assertTrue(source.getSourceClassifierCount() > 0);
	}

	@Test
	void importsOnlyTheReportUnderTheGivenName() throws Exception {
		// In a report-only import, the Sales table is reached only through the ds-1 connection's
		// Model package, and no diagram package is made.
		MIRStoreModel model = run(PowerBIFiles.template(new File(dir, "Sales.pbit")), "-reportLayoutOnly -model.name \"My report\"");
		assertEquals("My report", model.getName());
		MIRStoreConnection dataset = model.getStoreConnection("ds-1");
		assertEquals("DataSet", dataset.getNativeType());
		MIRDimension sales = find(dataset.getConnectionPackage("Model"), MIRDimension.class, "Sales");
		assertEquals(all(model, MIRDimension.class), java.util.List.of(sales));
		assertNull(model.getDesignPackage("Diagrams"));
		MIRReportField area = find(model, MIRReportField.class, "Area");
		assertEquals(Set.of(sales.getFeature("Region")), linked(area, "Feature"));
		assertEquals("Measure", sales.getFeature("Total").getNativeType());
	}

	@Test
	void testsTheFileAndFailsOnOneThatIsNoPowerBIFile() throws Exception {
		File template = PowerBIFiles.template(new File(dir, "Sales.pbit"));
		// A valid template passes the test operation and a missing file fails it.
		assertEquals("test: true", start(BRIDGE, dir.getPath(), "test", "File=" + template).trim());
		assertEquals("test: false", start(BRIDGE, dir.getPath(), "test", "File=" + new File(dir, "none.pbix")).trim());
		File text = Files.writeString(dir.toPath().resolve("notes.pbix"), "no zip").toFile();
		// A file that is no zip runs in a child JVM, which ends with exit status 1 and a
		// ZipException message.
		Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), JavaBridgeExec.class.getName(), BRIDGE, dir.getPath(), "File=" + text)
				.redirectErrorStream(true).start();
		String printed = new String(start.getInputStream().readAllBytes());
		assertEquals(1, start.waitFor());
		assertTrue(printed.contains("ERROR: " + MBI_PWBI.EXCEPTION.getMessage(text.getPath() + ": java.util.zip.ZipException")), printed);
	}
}
