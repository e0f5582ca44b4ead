/*
 * Serializes a DataProfilingResult to XML and reads it back, checking that each field survives the
 * round trip. It also checks which fields are dropped or defaulted when they are empty, and what
 * deserialize does with input that is not XML.
 */
package MITI.dataquality;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import MITI.dataquality.DataProfilingResult.DataProfilingResultStatus;

class DataProfilingResultTest {
	@Test
	void readsBackWhatItWrites() {
		// The colA value holds XML markup and an ampersand, so it only reads back unchanged if it
		// is escaped when written.
		String xml = new DataProfilingResult(new String[] { "db", "s", "t" }, "id1",
				Map.of("colB", "2", "colA", "<x a=\"1\"/> & more"), "cont", "sample", "ops", 100, 1000,
				DataProfilingResultStatus.UP2DATE).serialize();
		DataProfilingResult result = DataProfilingResult.deserialize(xml);

		assertArrayEquals(new String[] { "db", "s", "t" }, result.getMimbObjectId());
		assertEquals("id1", result.getMmObjectId());
		// Map equality ignores order, so the keys may come back in any order.
		assertEquals(Map.of("colA", "<x a=\"1\"/> & more", "colB", "2"), result.getColumns());
		assertEquals("cont", result.getContainer());
		assertEquals("sample", result.getSampler());
		assertEquals("ops", result.getOperationalMetadata());
		assertEquals(100, result.getProcessedRecords());
		assertEquals(1000, result.getAllRecords());
		assertEquals(DataProfilingResultStatus.UP2DATE, result.getStatus());

		// Text that does not parse yields null instead of an exception.
		assertNull(DataProfilingResult.deserialize("not xml"));
	}

	@Test
	void partsLeftOutReadBackAsDefaults() {
		// no features: the container is not written; an empty sampler neither; no allRecords below 1
		DataProfilingResult result = DataProfilingResult.deserialize(new DataProfilingResult(new String[] { "t" },
				"id2", null, "cont", "", null, 5, 0, DataProfilingResultStatus.FAILED).serialize());
		assertNull(result.getContainer());
		assertNull(result.getSampler());
		assertNull(result.getOperationalMetadata());
		assertEquals(0, result.getAllRecords());
		assertEquals(DataProfilingResultStatus.FAILED, result.getStatus());

		// An element with no status attribute reads back as SUCCESSFUL.
		assertEquals(DataProfilingResultStatus.SUCCESSFUL,
				DataProfilingResult.deserialize("<DataQuality processedRecords=\"5\"/>").getStatus());
	}
}
