/*
 * Each case builds schemas S1 and S2, each holding EMP with different columns, and puts view V
 * with the given SQL in S1. It then runs SQLViewParser and returns the lineage of V's columns, so
 * the expected maps show which EMP each name resolved to.
 */
package MITI.bridges.bridgelib.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Names in view SQL resolve through ParserBase: schemas, the default schema, and the case rules. */
class NameResolutionTest {
	private static Map<String, String> resolve(String systemType, byte systemCase, String defaultSchema, String sql)
			throws Exception {
		MIRStoreModel model = Models.model(systemType);
		model.setSystemCase(systemCase);
		MIRDatabaseSchema s1 = Models.schema(model, "S1"), s2 = Models.schema(model, "S2");
		Models.table(s1, "EMP", "ID", "NAME");
		Models.table(s2, "EMP", "ID", "SALARY");
		MIRSQLViewEntity view = new MIRSQLViewEntity();
		view.setName("V");
		view.setViewStatement(sql);
		s1.addNamespaceElement(view);
		// The parameters override only the default schema; null leaves the parser's own choice.
		SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), model, List.of(view), 0, 0,
				new SQLViewParser.SQLViewParserParams() {
					@Override
					public String getDefaultSchema(MIRSQLViewEntity sqlEntity) {
						return defaultSchema;
					}
				});
		return Models.lineage(model, view);
	}

	@Test
	void qualifiedDefaultAndUnknownNames() throws Exception {
		// s2.emp resolves to S2, unqualified emp to S1 where the view lives, and the unknown nope
		// leaves column x without sources in its SQL case.
		assertEquals(Map.of("SALARY", "S2.EMP.SALARY", "NAME", "S1.EMP.NAME", "x", ""),
				resolve("ORACLE", (byte) 0, null, "SELECT s2.emp.salary, e1.name, nope.x FROM s2.emp, emp e1, nope"));
		// A default schema of S2 beats the view's own schema.
		assertEquals(Map.of("SALARY", "S2.EMP.SALARY"), resolve("ORACLE", (byte) 0, "S2", "SELECT salary FROM emp"));
	}

	@Test
	void caseRulesFollowTheDatabase() throws Exception {
		String sql = "SELECT id FROM emp";
		assertEquals(Map.of("ID", "S1.EMP.ID"), resolve("ORACLE", (byte) 0, null, sql));
		// With system case 1, lower-case emp no longer matches EMP.
		assertEquals(Map.of("id", ""), resolve("ORACLE", (byte) 1, null, sql));
		// BigQuery does not match lower-case emp to EMP even at system case 0.
		assertEquals(Map.of("id", ""), resolve("GOOGLE BIGQUERY", (byte) 0, null, sql));
		// Once the table name matches exactly, lower-case id still finds column ID.
		assertEquals(Map.of("ID", "S1.EMP.ID"), resolve("GOOGLE BIGQUERY", (byte) 0, null, "SELECT id FROM EMP"));
	}
}
