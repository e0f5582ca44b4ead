/*
 * Checks two parsers. OperationParser reads a stored procedure's semantics in a store model and
 * maps the columns its statements write. DiOperationParser reads a full procedure body from a
 * classifier map in a DI model and records its parameters. It is run with known tables and with
 * none, which changes the case of the names it produces.
 */
package MITI.bridges.bridgelib.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.util.log.MIRLogger;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProcedureLineageTest {
	/**
	 * An insert-select from t1, an update that writes parameter p_id, and a closing select that
	 * becomes the result.
	 */
	private static final String BODY = "CREATE PROCEDURE p (p_id IN NUMBER) AS BEGIN\n"
			+ "  INSERT INTO t2 (a, b) SELECT x, y FROM t1; -- copy\n"
			+ "  UPDATE t2 SET b = p_id WHERE a IS NULL;\n"
			+ "  SELECT a FROM t2;\nEND;";

	@Test
	void operationStatementsMapTheirSourceColumns() {
		MIRStoreModel model = Models.model("ORACLE");
		MIRDatabaseSchema s = Models.schema(model, "S");
		Models.table(s, "T1", "X", "Y");
		MIRClass t2 = Models.table(s, "T2", "A", "B");
		MIRStoredProcedure procedure = new MIRStoredProcedure();
		procedure.setName("P");
		procedure.setSemantics("INSERT INTO t2 (a, b) SELECT x, y FROM t1");
		s.addNamespaceElement(procedure);
		// An empty parameters object keeps every default.
		OperationParser.processOperations(MIRLogger.getLogger(), model, 0, 0, new OperationParser.OperationParserParams() {
		});
		// Insert columns pair with select items by position.
		assertEquals(Map.of("A", "S.T1.X", "B", "S.T1.Y"), Models.lineage(model, t2));
	}

	/** The lineage of T2 and of the result, after parsing BODY into a DI model. */
	private static String parse(Set<?> parserObjects) throws Exception {
		MIRDiModel model = new MIRDiModel();
		MIRStoreConnection connection = new MIRStoreConnection();
		connection.setSystemType("ORACLE");
		model.addStoreConnection(connection);
		MIRConnectionPackage schema = new MIRConnectionPackage();
		schema.setName("S");
		connection.addConnectionPackage(schema);
		// result is the map's unnamed destination; params collects the procedure's parameters.
		MIRDataSet result = new MIRDataSet(), params = new MIRDataSet();
		params.setName("P_params");
		MIRClassifierMap map = new MIRClassifierMap();
		map.setOperation(BODY);
		model.addClassifierMap(map);
		map.addDestinationClassifier(result);
		new DiOperationParser(model, schema, 0, 0, params, parserObjects).parse(map);
		assertEquals("p_id", params.getFeatureByPosition().get(0).getName());
		// The match ignores case because, without known tables, T2 may be named in the SQL's case.
		MIRClassifier t2 = schema.getClassifiers().stream().filter(c -> c.getName().equalsIgnoreCase("T2")).findFirst()
				.get();
		return Models.lineage(model, t2) + " " + Models.lineage(model, result);
	}

	@Test
	void diOperationShadowsTheTablesItReads() throws Exception {
		MIRDatabaseSchema s = Models.schema(Models.model("ORACLE"), "S");
		Set<Object> objects = Set.of(Models.table(s, "T1", "X", "Y"), Models.table(s, "T2", "A", "B"));
		// With known tables, names take the model's case, B gets both t1.y and p_id, and the
		// result reads A from T2; without them, the tables come out in the SQL's lower case.
		assertEquals("{A=S.T1.X, B=S.T1.Y,P_params.p_id} {A=S.T2.A}", parse(objects));
		assertEquals("{a=S.t1.x, b=S.t1.y,P_params.p_id} {a=S.t2.a}", parse(null));
	}
}
