/*
 * Builds a DI model whose Hive store holds schema sales with table orders (id, amount), then calls
 * SparkSession_table.handle on the atom "sales.orders". The test checks that the returned read
 * data set copies those columns and maps each one to a source column.
 */
package MITI.pyspark.sql.session;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import MITI.code.analyzer.ExecutionAtom;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformationDataSet;

class SparkSession_tableTest {
	@Test
	void aKnownTableGivesItsColumns() {
		MIRDiModel model = new MIRDiModel();
		MIRStoreConnection store = new MIRStoreConnection();
		store.setName("Hive");
		model.addStoreConnection(store);
		// The store is added both as a store connection and as a source store connection.
		model.addSourceStoreConnection(store);
		MIRConnectionPackage schema = new MIRConnectionPackage();
		schema.setName("sales");
		store.addConnectionPackage(schema);
		MIRConnectionDataSet known = new MIRConnectionDataSet();
		known.setName("orders");
		schema.addClassifier(known);
		for (String name : new String[] { "id", "amount" }) {
			MIRConnectionDataAttribute column = new MIRConnectionDataAttribute();
			column.setName(name);
			known.addFeature(column);
		}

		List<MIRObject> result = new SparkSession_table().handle(List.of(new ExecutionAtom("tableName", "sales.orders")),
				new ExecutionAtom("read", null), model);

		MIRTransformationDataSet read = (MIRTransformationDataSet) result.get(0);
		// handle adds a second data set to the schema, with the same columns, after the existing
		// one.
		assertEquals(2, schema.getClassifiers().size());
		assertEquals("[id, amount]", schema.getClassifiers().last().getFeatures().toString());
		assertEquals("[id, amount]", read.getFeatures().toString());
		// Each read column is fed by the column of the same name in that newly added data set, not
		// in the one built above.
		for (MIRFeature column : read.getFeatures()) {
			MIRFeatureMap map = column.getDestinationOfFeatureMap();
			assertEquals(column.getName(), map.getSourceFeatures().first().getName());
			assertSame(schema.getClassifiers().last(), map.getSourceFeatures().first().getParent());
		}
	}
}
