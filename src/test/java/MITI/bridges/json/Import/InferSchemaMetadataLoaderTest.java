/*
 * Checks that the infer-result loader turns a JSON file of nested arrays of schema objects into a
 * store model named after the file without its `.json` ending, and that a missing or empty file
 * gives null. The two helpers find a class by its full dotted name in the `orders.infer` data
 * package and read a feature's SQL data type. Each assertion walks from the top array class down
 * through the nested item, object and array classes.
 */
package MITI.bridges.json.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.sdk.MIRClass;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRStoreModel;

class InferSchemaMetadataLoaderTest {
	@TempDir
	File dir;

	@Test
	void inferredSchemaGivesTheCollectionWithNestedStructuresAndTypedAttributes() throws Exception {
		File file = new File(dir, "orders.infer.json");
		Files.writeString(file.toPath(), "[[{\"#docs\": 2, \"type\": \"object\", \"properties\": {"
				+ "\"id\": {\"type\": \"number\"}, \"note\": {\"type\": [\"null\", \"string\"]},"
				+ "\"address\": {\"type\": [\"object\", \"null\"], \"properties\": {\"city\": {\"type\": \"string\"}}},"
				+ "\"lines\": {\"type\": \"array\", \"items\": {\"type\": \"object\", \"properties\": {\"qty\": {\"type\": \"integer\"}}}}}}],"
				+ "[{\"type\": \"object\", \"properties\": {\"paid\": {\"type\": \"boolean\"}}}]]");
		MIRStoreModel model = new InferSchemaMetadataLoader(new JsonModeller()).read(file.getPath());

		assertEquals("orders.infer", model.getName());
		// The outer array of results and each inner array each add a `$nameless_array_item` level,
		// which is why the name repeats twice.
		String item = "orders.infer.$nameless_array_item.$nameless_array_item";
		assertEquals("Array", type(model, "orders.infer").getNativeType());
		MIRClass order = type(model, item);
		assertEquals("SQL_NUMERIC", dataType(order.getFeature("id")));
		assertEquals("SQL_BIT", dataType(order.getFeature("paid")), "a second infer result merges into the same item");
		// The test does not fix the order of the union members, so both sides are compared as
		// sets.
		assertEquals(Set.of("NULL", "STRING"), Set.of(order.getFeature("note").getNativeType().split(",")));
		assertEquals("SQL_VARCHAR", dataType(order.getFeature("note")));
		assertEquals("REFERENCED_DOCUMENT,NULL", order.getFeature("address").getNativeType());
		assertEquals("SQL_VARCHAR", dataType(type(model, item + ".address").getFeature("city")));
		assertEquals("Array", type(model, item + ".lines").getNativeType());
		assertEquals("SQL_INTEGER", dataType(type(model, item + ".lines.$nameless_array_item").getFeature("qty")));

		// A path that does not exist and a zero-length file both return null instead of throwing.
		assertNull(new InferSchemaMetadataLoader(new JsonModeller()).read(new File(dir, "none.json").getPath()));
		File empty = new File(dir, "empty.json");
		Files.writeString(empty.toPath(), "");
		assertNull(new InferSchemaMetadataLoader(new JsonModeller()).read(empty.getPath()));
	}

	private static MIRClass type(MIRStoreModel model, String name) {
		// orElseThrow fails the test with NoSuchElementException when no element has exactly that
		// name.
		return (MIRClass) model.getDataPackage("orders.infer").getNamespaceElements().stream()
				.filter(e -> e.getName().equals(name)).findFirst().orElseThrow();
	}

	private static String dataType(MIRFeature feature) {
		return ((MIRDerivedType) feature.getType()).getDataType();
	}
}
