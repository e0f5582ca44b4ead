/*
 * Writes metadata XML to a temporary file and parses it with LocalPackageMetadata.parse. It checks
 * the items in document order, their location fields and their typed entries, and what the parser
 * returns for a wrong root, a malformed file or no items.
 */
package MITI.qdeff.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.util.log.MIRLogger;

class LocalPackageMetadataTest {
	@TempDir
	File dir;

	/**
	 * Each call overwrites the same metadata.xml in the temporary directory.
	 */
	private LocalPackageMetadata parse(String xml) throws Exception {
		File file = new File(dir, "metadata.xml");
		Files.writeString(file.toPath(), xml);
		return LocalPackageMetadata.parse(file, MIRLogger.getLogger());
	}

	@Test
	void readsItemsInDocumentOrder() throws Exception {
		List<MetadataItem> items = parse("<LocalPackageMetadataFile><Items>"
				+ "<Item><ItemLocation><ItemType>Formula</ItemType><ItemPath>Section1/Sales</ItemPath></ItemLocation>"
				+ "<StableEntries><Entry Type=\"FillObjectType\" Value=\"sConnectionOnly\"/>"
				+ "<Entry Type=\"IsPrivate\" Value=\"l1\"/></StableEntries></Item>"
				+ "<Item><StableEntries/></Item></Items></LocalPackageMetadataFile>").getItems();
		assertEquals(2, items.size());
		assertEquals("Formula", items.get(0).getType());
		assertEquals("Section1/Sales", items.get(0).getPath());
		// getStringEntry drops the first character of the stored value. getBooleanEntry reads "l1"
		// as true.
		assertEquals("ConnectionOnly", items.get(0).getStringEntry("FillObjectType"));
		assertTrue(items.get(0).getBooleanEntry("IsPrivate"));
		// An item with no ItemLocation or entries gives null for its type and for every entry.
		assertNull(items.get(1).getType());
		assertNull(items.get(1).getStringEntry("FillObjectType"));
	}

	@Test
	void otherRootGivesNullAndNoItemsGivesEmpty() throws Exception {
		// A wrong root and an unclosed root both give null. A root with no Items gives an empty
		// list.
		assertNull(parse("<Other><Items/></Other>"));
		assertNull(parse("<LocalPackageMetadataFile>"));
		assertTrue(parse("<LocalPackageMetadataFile/>").getItems().isEmpty());
	}
}
