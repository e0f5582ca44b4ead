/*
 * Runs PowerQueryAnalyzer.analyze on M expressions and checks the data sources it finds and the
 * column lineage it traces. Its second argument maps names to the expressions they stand for. Its
 * predicate tells which names are other queries. Each source exposes its function, server,
 * database, schema, table, path, kind and system type as fields.
 */
package MITI.powerquery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import MITI.powerquery.PowerQueryAnalyzer.Result;
import MITI.powerquery.PowerQueryAnalyzer.Source;

class PowerQueryAnalyzerTest {
	/**
	 * Asserts there is exactly one source and returns it.
	 */
	private static Source only(Result result) {
		assertEquals(1, result.getSources().size());
		return result.getSources().get(0);
	}

	@Test
	void findsTheTableOfADatabaseThroughItsNavigationAndParameters() {
		// Server resolves through its parameter query, which carries meta, to the literal "srv1".
		// Table resolves through a let expression to "Sales". The navigation record supplies the
		// schema.
		Source table = only(PowerQueryAnalyzer.analyze("let Source = Sql.Database(Server, \"db1\"), // the server\n"
				+ "  dbo_Sales = Source{[Schema=\"dbo\",Item=Table]}[Data] in dbo_Sales",
				Map.of("Server", "\"srv1\" meta [IsParameterQuery=true]", "Table", "let t = \"Sales\" in t"), name -> false));
		assertEquals(List.of("Sql.Database", "srv1", "db1", "dbo", "Sales"),
				List.of(table.function, table.server, table.database, table.schema, table.table));
		// A name with no entry in the map stays as its own text.
		assertEquals("Unknown", only(PowerQueryAnalyzer.analyze("Sql.Database(Unknown, \"d\")", Map.of(), name -> false)).server);
		// Each nested navigation step fills the next level: the account becomes the server,
		// followed by the database, the schema and the table.
		Source snowflake = only(PowerQueryAnalyzer.analyze("Snowflake.Databases(\"acct\", \"WH\"){[Name=\"DB\",Kind=\"Database\"]}[Data]"
				+ "{[Name=\"PUBLIC\",Kind=\"Schema\"]}[Data]{[Name=\"T\",Kind=\"Table\"]}[Data]", Map.of(), name -> false));
		assertEquals(List.of("acct", "DB", "PUBLIC", "T"), List.of(snowflake.server, snowflake.database, snowflake.schema, snowflake.table));
	}

	@Test
	void readsFilesUrlsAndDataflows() {
		// The File.Contents path wrapped in Csv.Document gives a source of kind 'F'. The later
		// Table.PromoteHeaders step adds no source.
		Source csv = only(PowerQueryAnalyzer.analyze("let Source = Csv.Document(File.Contents(\"C:\\data\\a.csv\"),[Delimiter=\",\"]),"
				+ " #\"Promoted Headers\" = Table.PromoteHeaders(Source) in #\"Promoted Headers\"", Map.of(), name -> false));
		assertEquals(List.of('F', "C:\\data\\a.csv"), List.of(csv.kind, csv.path));
		// Web.Contents sets the system type to WEB and its URL as the path. The sheet's Item
		// becomes the table.
		Source sheet = only(PowerQueryAnalyzer.analyze("Excel.Workbook(Web.Contents(\"https://h/x.xlsx\"), null, true){[Item=\"S1\",Kind=\"Sheet\"]}[Data]",
				Map.of(), name -> false));
		assertEquals(List.of("WEB", "https://h/x.xlsx", "S1"), List.of(sheet.systemType, sheet.path, sheet.table));
		// For dataflows, the workspace id fills server, the dataflow id fills database and the
		// entity fills table.
		Source entity = only(PowerQueryAnalyzer.analyze("let Source = PowerBI.Dataflows(null), w = Source{[workspaceId=\"w1\"]}[Data],"
				+ " d = w{[dataflowId=\"d1\"]}[Data], e = d{[entity=\"Customers\",version=\"\"]}[Data] in e", Map.of(), name -> false));
		assertEquals(List.of("w1", "d1", "Customers"), List.of(entity.server, entity.database, entity.table));
	}

	@Test
	void followsColumnsThroughTheStepsAndJoinsLeftSourceFirst() {
		// The predicate marks Sales as a query, so it is listed as a source through its query
		// field rather than as a function call.
		Result result = PowerQueryAnalyzer.analyze("let a = Table.RenameColumns(Sales, {{\"Amt\", \"Amount\"}}),\n"
				+ " b = Table.AddColumn(a, \"Net Total\", each [Amount] - [Tax]),\n"
				+ " c = Table.NestedJoin(b, {\"K\"}, Sql.Database(\"s\", \"d\"), {\"K\"}, \"R\", JoinKind.LeftOuter) in c",
				Map.of(), name -> name.equals("Sales"));
		// The left table of the join comes first, and the Sql.Database on the right comes second.
		assertEquals("Sales", result.getSources().get(0).query);
		assertEquals("Sql.Database", result.getSources().get(1).function);
		assertEquals(List.of("Amt"), result.getSourceColumns("Amount"));
		// Net Total is traced through [Amount], which the rename maps back to Amt, and through
		// [Tax], which no step renames.
		assertEquals(List.of("Amt", "Tax"), result.getSourceColumns("Net Total"));
		assertEquals(List.of("K"), result.getSourceColumns("K"));
		// getSteps returns the text of the step that produced the column.
		assertEquals("a = Table.RenameColumns(Sales, {{\"Amt\", \"Amount\"}})", result.getSteps("Amount"));
	}
}
