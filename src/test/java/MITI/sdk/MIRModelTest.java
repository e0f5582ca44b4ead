/*
 * Exercises the model classes on a small store model built by storeModel(). It covers collection
 * order and name lookup, the adders that rename on a clash, containment and reparenting, and
 * delete, which unlinks both ends of each link.
 */
package MITI.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.sdk.util.ObjectCollector;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class MIRModelTest {
	/** A store model: schema HR with table EMP (NAME at position 2, ID at 1, both INTEGER) and procedure P1. */
	static MIRStoreModel storeModel() {
		MIRStoreModel model = new MIRStoreModel();
		model.setName("demo");
		MIRDerivedType integer = named(new MIRDerivedType(), "INTEGER");
		model.addType(integer);
		MIRDatabaseSchema schema = named(new MIRDatabaseSchema(), "HR");
		model.addDataPackage(schema);
		MIRClass table = named(new MIRClass(), "EMP");
		schema.addNamespaceElement(table);
		for (String name : new String[] { "NAME", "ID" }) {
			MIRAttribute attribute = named(new MIRAttribute(), name);
			// ID gets position 1 and NAME gets position 2, so creation order and position order
			// differ.
			attribute.setPosition((short) (name.equals("ID") ? 1 : 2));
			attribute.addType(integer);
			table.addFeature(attribute);
		}
		MIRStoredProcedure procedure = named(new MIRStoredProcedure(), "P1");
		schema.addNamespaceElement(procedure);
		// The procedure's result data set shares its name, P1.
		procedure.addResultDataSet(named(new MIRDataSet(), "P1"));
		return model;
	}

	/**
	 * Returns the same object so that a new object can be named inline.
	 */
	static <T extends MIRObject> T named(T object, String name) {
		object.setName(name);
		return object;
	}

	static List<String> names(Collection<? extends MIRObject> objects) {
		return objects.stream().map(MIRObject::getName).collect(Collectors.toList());
	}

	@Test
	void collectionsKeepCreationOrderAndSameNames() {
		MIRStoreModel model = storeModel();
		MIRClass table = (MIRClass) model.getDataPackage("HR").getNamespaceElements().first();
		assertEquals(List.of("NAME", "ID"), names(table.getFeatures()));
		// getFeatureByPosition sorts by position, not by creation order.
		assertEquals(List.of("ID", "NAME"), names(table.getFeatureByPosition()));
		// Name lookup is case-sensitive.
		assertNull(table.getFeature("id"));
		assertSame(table.getFeatures().last(), table.getFeature("ID"));

		MIRConnectionPackage connectionPackage = new MIRConnectionPackage();
		// Classifiers with the same name are all kept, in creation order.
		for (String name : new String[] { "T", "A", "T" })
			connectionPackage.addClassifier(named(new MIRConnectionDataSet(), name));
		assertEquals(List.of("T", "A", "T"), names(connectionPackage.getClassifiers()));
	}

	@Test
	void uniqueNameAddersRenameOnlyOnClash() {
		MIRDirectoryStructureModel dsm = new MIRDirectoryStructureModel();
		// A name that is already taken gets a suffix, "(1)" then "(2)". The plain adder at the end
		// keeps "A" even though it clashes.
		for (int i = 0; i < 3; i++)
			dsm.addFolderContentUniqueName(named(new MIRFolder(), "A"));
		dsm.addFolderContent(named(new MIRFolder(), "A"));
		assertEquals(List.of("A", "A(1)", "A(2)", "A"), names(dsm.getFolderContents()));
	}

	@Test
	void containmentAndTypes() {
		MIRStoreModel model = storeModel();
		MIRPackage schema = model.getDataPackage("HR");
		MIRClass table = (MIRClass) schema.getNamespaceElements().first();
		MIRFeature id = table.getFeature("ID");
		assertSame(schema, table.getNamespace());
		assertSame(model, id.getModel());
		assertTrue(model.isInstanceOf((short) 267));
		assertEquals(25, new MIRSQLViewEntity().getElementType());
		MIRClass other = new MIRClass();
		// A feature that already has an owner cannot be added to a second class. removeClassifier
		// must come first.
		assertThrows(IllegalArgumentException.class, () -> other.addFeature(id));
		id.removeClassifier();
		other.addFeature(id);
		assertEquals(List.of("NAME"), names(table.getFeatures()));
		assertSame(other, id.getParent());

		// With this one element-type filter, the traversal collects a single object, named P1.
		ObjectCollector collector = new ObjectCollector(new short[] { 67 });
		model.depthTraversal(collector);
		assertEquals(List.of("P1"), names(collector.getObjects()));
	}

	@Test
	void deleteUnlinksBothEndsOnce() {
		MIRStoreModel model = storeModel();
		MIRClass table = (MIRClass) model.getDataPackage("HR").getNamespaceElements().first();
		MIRFeature name = table.getFeature("NAME");
		MIRDiModel diModel = new MIRDiModel();
		MIRReaderTransformation transformation = new MIRReaderTransformation();
		diModel.addTransformationUniqueName(transformation);
		MIRClassifierMap map = new MIRClassifierMap();
		transformation.addClassifierMap(map);
		map.addSourceClassifier(table);
		MIRFeatureMap featureMap = new MIRFeatureMap();
		// The generic add links the feature map to the classifier map through the role and its
		// reverse role "^ClassifierMap".
		map.add("FeatureMap", featureMap, "^ClassifierMap", 0);
		featureMap.addDestinationFeature(name);
		assertEquals(1, table.getSourceOfClassifierMapCount());
		assertSame(name, map.getFeatureMaps().first().getDestinationFeature());

		table.delete();
		// A second delete has no further effect and does not throw.
		table.delete();
		assertEquals(0, map.getSourceClassifierCount());
		assertNull(featureMap.getDestinationFeature());
		assertNull(name.getParent());
		assertEquals(List.of("P1"), names(model.getDataPackage("HR").getNamespaceElements()));
		// Delete unlinks the object but leaves its name.
		assertEquals("EMP", table.getName());

		// Deleting the map removes it from the transformation and detaches the feature map it
		// owned.
		map.delete();
		assertEquals(0, transformation.getClassifierMaps().size());
		assertNull(featureMap.getParent());

		MIRStoreContent content = new MIRStoreContent();
		content.addModel(model);
		assertSame(content, model.getContent());
		// Deleting the model clears the content's link to it, and a second delete is harmless.
		model.delete();
		model.delete();
		assertNull(content.getModel());
	}
}
