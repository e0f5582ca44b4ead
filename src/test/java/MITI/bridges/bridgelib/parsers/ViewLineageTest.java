/*
 * Checks that SQLViewParser.processSqlViewAssociations gives views their columns and column
 * lineage by parsing each view's SELECT inside a store model built with the Models helpers. The
 * first test adds two HR tables and two views, where V2 reads V1 through a WITH clause and a
 * derived table. It then checks the order of postprocessor calls, V1's column names, each view's
 * source map and the data type V1 copies from its table. The second test reads a table of a schema
 * the model lacks and checks where that table is placed.
 */
package MITI.bridges.bridgelib.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import MITI.sdk.MIRClass;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ViewLineageTest {
	/**
	 * Adds a view with the given SQL to the schema and returns it, so the test can read its
	 * features after parsing.
	 */
	private static MIRSQLViewEntity view(MIRDatabaseSchema schema, String name, String sql) {
		MIRSQLViewEntity view = new MIRSQLViewEntity();
		view.setName(name);
		view.setViewStatement(sql);
		schema.addNamespaceElement(view);
		return view;
	}

	@Test
	void viewColumnsComeFromTheSelectAndMapToTheirSources() throws Exception {
		MIRStoreModel model = Models.model("ORACLE");
		MIRDatabaseSchema hr = Models.schema(model, "HR");
		MIRClass emp = Models.table(hr, "EMP", "ID", "NAME", "DEPT");
		Models.table(hr, "DEPT", "ID", "DNAME");
		// V2 is added before V1 but reads from it, so the postprocessor order asserted below shows
		// that the view being read is handled first.
		MIRSQLViewEntity outer = view(hr, "V2",
				"WITH w AS (SELECT ename, 1 AS one FROM v1) SELECT x.*, UPPER(x.ename) || 'x' up FROM (SELECT * FROM w) x");
		MIRSQLViewEntity v1 = view(hr, "V1",
				"SELECT e.id, e.name AS ename, d.dname FROM emp e JOIN dept d ON e.dept = d.id");
		List<String> postprocessed = new ArrayList<String>();
		SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), model, 0, 0,
				new SQLViewParser.SQLViewParserParams() {
					@Override
					public boolean applyDataTypes(MIRSQLViewEntity sqlEntity) {
						return true;
					}

					@Override
					public SQLViewParser.SqlViewPostprocessor getSqlViewPostprocessor() {
						return view -> postprocessed.add(view.getName());
					}
				});
		assertEquals(List.of("V1", "V2"), postprocessed);
		assertEquals(List.of("ID", "ENAME", "DNAME"),
				v1.getFeatureByPosition().stream().map(MIRFeature::getName).toList());
		assertEquals(Map.of("ID", "HR.EMP.ID", "ENAME", "HR.EMP.NAME", "DNAME", "HR.DEPT.DNAME"),
				Models.lineage(model, v1));
		// x.* expands to the CTE columns ENAME and ONE. ONE maps to an empty string because the
		// literal 1 has no source column. UP still traces to V1.ENAME through UPPER and the
		// concatenation.
		assertEquals(Map.of("ENAME", "HR.V1.ENAME", "ONE", "", "UP", "HR.V1.ENAME"), Models.lineage(model, outer));
		assertEquals(emp.getFeature("NAME").getType(), v1.getFeature("ENAME").getType());
	}

	@Test
	void aTableOfASchemaTheModelLacksIsShadowedUnderAStoreConnection() throws Exception {
		MIRStoreModel model = Models.model("ORACLE");
		MIRDatabaseSchema arch = Models.schema(model, "ARCH");
		// EXT is not a schema of the model, and both views read EXT.SRC.
		MIRSQLViewEntity v = view(arch, "V", "SELECT s.a FROM ext.src s"), w = view(arch, "W", "SELECT b FROM ext.src");
		SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), model, 0, 0,
				new SQLViewParser.SQLViewParserParams() {
				});
		assertEquals(Map.of("A", "EXT.SRC.A"), Models.lineage(model, v));
		assertEquals(Map.of("B", "EXT.SRC.B"), Models.lineage(model, w));
		// Two views naming EXT.SRC leave a single element in the EXT package, so that one table
		// carries both column A and column B.
		assertEquals(1, model.getStoreConnection("EXT").getConnectionPackage("EXT").getNamespaceElementCount());
	}
}
