/*
 * Checks that ParserBase.setSystemType turns numeric database codes into system type names on
 * connections and models.
 */
package MITI.bridges.bridgelib.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

import org.junit.jupiter.api.Test;

class SystemTypeTest {
	@Test
	void namesTheSystemTypeOfADatabaseCode() {
		MIRStoreConnection connection = new MIRStoreConnection();
		// Codes 9 and 0 both give ODBC.
		for (Object[] code : new Object[][] { { 1, "ORACLE" }, { 2, "MICROSOFT SQL SERVER" }, { 11, "HIVE" },
				{ 26, "SYBASE AS ENTERPRISE" }, { 9, "ODBC" }, { 0, "ODBC" } }) {
			ParserBase.setSystemType((Integer) code[0], connection);
			assertEquals(code[1], connection.getSystemType());
		}
		MIRStoreModel model = Models.model("NETEZZA");
		// Code 5 leaves the model's NETEZZA type as it was, while code 1 replaces it.
		ParserBase.setSystemType(5, model);
		assertEquals("NETEZZA", model.getSystemType());
		ParserBase.setSystemType(1, model);
		assertEquals("ORACLE", model.getSystemType());
	}
}
