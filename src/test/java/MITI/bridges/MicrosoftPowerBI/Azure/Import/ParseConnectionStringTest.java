/*
 * Checks that parseConnectionString splits at semicolons and each pair at its first equals sign
 * only, so Key=a=b keeps a=b and a bare X maps to itself.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ParseConnectionStringTest {
	@Test
	void splitsPairsAtTheFirstEqualsSign() {
		assertEquals(Map.of("Data Source", "x", "Initial Catalog", "y"),
				MIRMicrosoftPowerBIImport.parseConnectionString("Data Source=x;Initial Catalog=y"));
		assertEquals(Map.of("Data Source", "srv", "Key", "a=b", "X", "X"),
				MIRMicrosoftPowerBIImport.parseConnectionString("Data Source=srv;Key=a=b;X"));
	}
}
