/*
 * Checks FilterParameterParser: patterns are parsed per level, a NOT word marks an exclusion, and
 * match then decides whether a database, schema and table name triple passes.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.filtering;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilterParameterParserTest {
	@Test
	void includesAndExcludesByLevel() {
		FilterParameterParser parser = new FilterParameterParser();
		parser.parse("sales%; NOT sales_tmp", FilterType.DATABASE);
		parser.parse("s1.t%, [a.b]", FilterType.TABLE);

		assertTrue(parser.match("SALES_EU", "s1", "t_orders"));
		assertTrue(parser.match("sales", "any", "a.b"));
		assertTrue(parser.match("sales", null, null));
		assertFalse(parser.match("sales_tmp", "s1", "t_orders"));
		assertFalse(parser.match("hr", "s1", "t_orders"));
		assertFalse(parser.match("sales", "s2", "t_orders"));
		assertFalse(parser.match("sales", "any", "axb"));
		// Exclusions print first, and each pattern is a quoted database, schema and table triple.
		// 's1.t%' splits at its dot, while the bracketed 'a.b' stays one table name with a literal
		// dot, so 'axb' fails.
		assertEquals("(NOT 'sales_tmp','','')('sales%','','')('','s1','t%'; '','','[a.b]')", parser.toString());
	}

	@Test
	void notStartsAnExclusionOnlyAsAWord() {
		FilterParameterParser parser = new FilterParameterParser();
		parser.parse("notes, Not (tmp|bak)_\\w+", FilterType.SCHEMA);

		// 'notes' starts with the letters not yet stays an inclusion.
		assertTrue(parser.match("db", "notes", "t"));
		assertFalse(parser.match("db", "es", "t"));
		assertFalse(parser.match("db", "bak_2024", "t"));
		assertEquals("(NOT '','(tmp|bak)_\\w+','')('','notes','')", parser.toString());
	}
}
