/*
 * Checks which sources the script parser finds in load script text, and which reload log lines it
 * keeps as statements. `describe` prints one line per source: store type, read or write,
 * connection and path.
 */
package MITI.bridges.qliksense.Import.ScriptParser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScriptParserTest {
	private static String describe(ScriptParser parser) {
		StringBuilder text = new StringBuilder();
		for (ScriptParser.Source s : parser.sources)
			text.append(s.storeType).append(s.write ? " write " : " read ").append(s.connection).append('|').append(s.path).append('\n');
		return text.toString();
	}

	@Test
	void findsWhatEachKindOfStatementReadsOrWrites() {
		// Commented LOADs, the preceding LOAD with no FROM and the RESIDENT load add nothing. Both
		// SELECTs, with or without the SQL keyword, take the last LIB CONNECT name, while file
		// reads and writes keep an empty connection.
		ScriptParser parser = new ScriptParser("/* LOAD a FROM [c1.csv]; */\nBinary [0a1b-2c3d];\nLIB CONNECT TO 'Warehouse';\n"
				+ "// LOAD a FROM [c2.csv];\nT1: LOAD a, b;\nSQL SELECT a, b\nFROM dbo.orders;\nT2: LOAD * FROM [lib://Files/sub/x.qvd] (qvd);\n"
				+ "STORE T1 INTO [lib://Files/out.csv] (txt);\n[T 3]: SELECT c FROM items;\nT4: LOAD a RESIDENT T1;");
		assertEquals("1 read |0a1b-2c3d\n0 read Warehouse|dbo.orders\n1 read |lib://Files/sub/x.qvd\n2 write |lib://Files/out.csv\n"
				+ "0 read Warehouse|items\n", describe(parser));
	}

	@Test
	void takesTheStatementsOfAReloadLog() {
		List<LogLine> lines = new ArrayList<LogLine>();
		// Only numbered statement lines are kept, in either timestamp form. Field counts, fetch
		// counts and the empty line are dropped.
		for (String line : new String[] { "20240501T100000.000+0000 0001 LIB CONNECT TO 'W'",
				"2024-05-01 10:00:00 0002 T: SQL SELECT a FROM t", "20240501T100000.000+0000       2 fields found: a, b,",
				"20240501T100000.000+0000       1 Lines fetched", "" })
			ScriptParser.processLine(lines, line);
		assertEquals(2, lines.size());
		assertEquals("T: SQL SELECT a FROM t", lines.get(1).statement);
	}
}
