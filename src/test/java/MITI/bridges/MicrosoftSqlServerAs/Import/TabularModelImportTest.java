/*
 * Feeds a small tabular model, written as JSON, through TabularModelImport into an empty
 * MIRStoreModel. It then checks the lineage from each model column back to the data sets that its
 * Power Query M partition reads. process() parses SCHEMA and runs the import, and the map and
 * dataSet helpers find the resulting feature maps and connection data sets by name. One test runs
 * with the PowerQueryOptions defaults; the other changes three of them on the shared singleton and
 * restores them in a finally block. A last test reads ConnectionStringParser values.
 */
package MITI.bridges.MicrosoftSqlServerAs.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.powerquery.PowerQueryOptions;
import MITI.sdk.*;

class TabularModelImportTest {
	/** JSON quoted with ', M texts with ` */
	private static final String SCHEMA = "{'model':{'expressions':[{'name':'Server','expression':'`srv1` meta [IsParameterQuery=true]'}],"
			+ "'tables':[{'name':'Sales','columns':[{'name':'Sales Amount','dataType':'double','sourceColumn':'Amount'},"
			+ "{'name':'Big','type':'calculated','expression':'[Sales Amount]*2'}],'partitions':[{'source':{'type':'m','expression':"
			+ "['let Source = Csv.Document(File.Contents(`C:\\\\data\\\\sales.csv`)),','  T = Table.TransformColumnTypes(Source, {{`Amount`, type number}})','in T']}}]},"
			+ "{'name':'Region','columns':[{'name':'Region','sourceColumn':'Region'},{'name':'Sales Amount'}],'partitions':[{'source':{'type':'m','expression':"
			+ "'let S = Sql.Database(Server, `db1`), R = S{[Schema=`dbo`,Item=`Region`]}[Data], J = Table.NestedJoin(R, {`K`}, Sales, {`K`}, `x`, 0) in J'}}]}]}}";

	private MIRStoreModel process() throws Exception {
		MIRStoreModel model = new MIRStoreModel();
		TabularModelObjectCache cache = new TabularModelObjectCache(model);
		new TabularModelImport(model, cache, null).processModel(
				new DataModelSchema((JSONObject) new JSONParser().parse(SCHEMA.replace("`", "\\\"").replace('\'', '"'))), null, false, "m");
		return model;
	}

	private static MIRFeatureMap map(MIRStoreModel model, String table, String column) {
		// get() throws if no top-level element has the table's name, and the cast assumes each
		// imported table is a MIRDimension.
		MIRDimension dimension = (MIRDimension) model.getNamespaceElements().stream().filter(e -> e.getName().equals(table)).findFirst().get();
		// Yields the feature map writing that column, or null when none does, as the options test
		// expects.
		return MIRBridgeLib.getDestinationOfFeatureMap(dimension.getFeature(column), false);
	}

	private static MIRClassifier dataSet(MIRStoreConnection connection, String pkg, String name) {
		// Unlike map, a missing data set gives null, so a later getFeature call on it fails.
		return (MIRClassifier) connection.getConnectionPackage(pkg).getNamespaceElements().stream()
				.filter(e -> e.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void linksColumnsToTheirSourcesThroughTheQueries() throws Exception {
		MIRStoreModel model = process();
		// With file connections merged, the CSV connection is named by its folder; the database
		// connection is named server.database from the Server parameter srv1 and the literal db1.
		MIRStoreConnection folder = model.getStoreConnection("C:\\data"), db = model.getStoreConnection("srv1.db1");
		MIRClassifier csv = dataSet(folder, "C:\\data", "sales.csv"), region = dataSet(db, "dbo", "Region");
		// The column's sourceColumn Amount leads to the CSV column of that name.
		assertEquals(Set.of(csv.getFeature("Amount")), map(model, "Sales", "Sales Amount").getSourceFeatures());
		// The operation is the text of the last step, with the backticks already turned into
		// quotes.
		assertEquals("T = Table.TransformColumnTypes(Source, {{\"Amount\", type number}})", map(model, "Sales", "Sales Amount").getOperation());
		// A calculated column still gets a feature map, but one without sources.
		assertTrue(map(model, "Sales", "Big").getSourceFeatures().isEmpty());
		assertEquals(List.of("srv1", "db1", "MICROSOFT SQL SERVER"), List.of(MIRConnectionManager.getServerName(db),
				MIRConnectionManager.getDatabaseName(db), db.getSystemType()));
		// The left source gets the columns it lacks; the joined table links the column it has
		MIRDimension sales = (MIRDimension) map(model, "Sales", "Big").getDestinationFeature().getParent();
		// Two sources: the Region table, which gained the column it lacked, and the Sales table
		// joined in by Table.NestedJoin.
		assertEquals(Set.of(region.getFeature("Sales Amount"), sales.getFeature("Sales Amount")),
				map(model, "Region", "Sales Amount").getSourceFeatures());
	}

	@Test
	void followsTheOptionsOfTheRun() throws Exception {
		// The options object is a singleton, so the finally block resets it to the defaults the
		// other test relies on.
		PowerQueryOptions options = PowerQueryOptions.getInstance();
		options.setPropagateColumnsToLeft(false);
		options.setAllowMergeFileConnections(false);
		options.setSummarizeAllSteps(true);
		try {
			MIRStoreModel model = process();
			// Without merging, the connection takes the full file path as its name.
			MIRClassifier csv = dataSet(model.getStoreConnection("C:\\data\\sales.csv"), "C:\\data", "sales.csv");
			// The CSV data set ends with no columns, so Sales Amount gets no feature map at all.
			assertEquals(0, csv.getFeatureCount());
			assertNull(map(model, "Sales", "Sales Amount"));
			// Summarizing all steps leaves an empty operation text here.
			assertEquals("", map(model, "Region", "Sales Amount").getOperation());
			// One source remains, where the defaults give two.
			assertEquals(1, map(model, "Region", "Sales Amount").getSourceFeatures().size());
		} finally {
			options.setPropagateColumnsToLeft(true);
			options.setAllowMergeFileConnections(true);
			options.setSummarizeAllSteps(false);
		}
	}

	@Test
	void readsConnectionStrings() {
		// Keys match case-insensitively and around spaces; a double-quoted value may hold ";" and
		// uses "" for one quote; single quotes also quote; "X" without "=" is dropped; and "Cube="
		// gives an empty value.
		ConnectionStringParser parser = new ConnectionStringParser("Provider=MSOLAP;data source = \"a;b\"\"c\" ; X; Initial Catalog='d';Cube=");
		assertEquals(List.of("a;b\"c", "d", ""), List.of(parser.get("Data Source"), parser.get("INITIAL CATALOG"), parser.get("cube")));
		assertNull(parser.get("X"));
	}
}
