/*
 * Checks how the miscellaneous switch string sets the JSON import options, and that a later call
 * sets the count again.
 */
package MITI.bridges.json.Import.mimb;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JsonImportOptionsTest {
	@Test
	void miscellaneousSwitchesAnswerTheGetters() throws Exception {
		JsonImportOptions options = new JsonImportOptions();
		options.setMiscellaneous("-sampling.examplecount 0 -couchbase.infer.options -validator.all -backup b");
		// An example count of 0 comes back as 1.
		assertEquals(1, options.getSamplingExampleCount());
		assertTrue(options.isJsonMetadataSchemaCouchBase());
		assertTrue(options.isValidatorAll() && options.isValidatorOnly());
		assertFalse(options.isJsonMetadataSchema());
		assertEquals("b", options.getBackupPath());
		// A switch that is left out, here the validator path, reads as an empty string.
		assertEquals("", options.getValidatorPath());

		options.setMiscellaneous("-sampling.examplecount 5");
		assertEquals(5, options.getSamplingExampleCount());
		// A count that is not a number throws NumberFormatException from setMiscellaneous itself.
		assertThrows(NumberFormatException.class, () -> options.setMiscellaneous("-sampling.examplecount many"));
	}
}
