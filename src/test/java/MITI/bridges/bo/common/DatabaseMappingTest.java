/*
 * Checks that DatabaseMapping finds a database family and major version from a connection name,
 * keeps a separate table of network layers, and warns on System.err once per unknown name of each
 * kind.
 */
package MITI.bridges.bo.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DatabaseMappingTest {
	@Test
	void mapsConnectionNamesToFamilyAndVersion() {
		// The lower-case name still matches, and the trailing number becomes the major version.
		DatabaseMapping oracle = DatabaseMapping.findDatabaseMapping("oracle 11");
		assertEquals("ORACLE", oracle.getDataStoreType());
		assertEquals(11, oracle.getMajorVersion());
		assertEquals("ORACLE", DatabaseMapping.findNetworkLayer("Oracle OCI").getDataStoreType());
		assertNull(DatabaseMapping.findDatabaseMapping("Foo"));
		// Network layers are looked up apart from connection types, so a connection name is no
		// network layer.
		assertNull(DatabaseMapping.findNetworkLayer("Oracle 11"));
	}

	@Test
	void warnsOncePerUnknownName() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The autoflush stream collects what is printed.
		System.setErr(new PrintStream(out, true));
		try {
			DatabaseMapping.complainUnknownDatabaseType("Foo");
			DatabaseMapping.complainUnknownDatabaseType("Foo");
			DatabaseMapping.complainUnknownNetworkLayer("Foo");
			DatabaseMapping.complainUnknownNetworkLayer("Foo");
		} finally {
			// System.err is restored before the assertions, so a failure still prints normally.
			System.setErr(err);
		}
		// Each second call with the same name printed nothing.
		assertEquals("WARNING MBI_BOCOM_W0004: Unknown connection type 'Foo'" + System.lineSeparator()
				+ "WARNING MBI_BOCOM_W0005: Unknown network layer 'Foo'" + System.lineSeparator(), out.toString());
	}
}
