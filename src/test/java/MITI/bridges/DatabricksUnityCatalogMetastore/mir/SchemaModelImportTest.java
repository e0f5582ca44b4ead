/*
 * Drives SchemaModelImport as a catalog crawl would. importModel makes the store model for a
 * server and database, onObjectParsed takes each parsed table, view or function, and postProcess
 * runs last. The tests then read the model back through the MIR API. They check the schema
 * package's elements, column positions and converted data types, the feature maps that trace the
 * view's columns to the table's, and the stored procedure built for the function.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.mir;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Column;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Function;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Table;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;

class SchemaModelImportTest {
	@Test
	void tablesViewsAndFunctionsMakeAStoreModel() {
		// Converts types from the DATABRICKS 1.0.0 data store to MIRGENERIC; every data type
		// asserted below comes through this converter.
		SchemaModelImport imp = new SchemaModelImport(
				new MIRDataTypeConverter(new MIRDataStoreVersion("DATABRICKS", 1, 0, 0), "MIRGENERIC"));
		MIRStoreModel model = imp.importModel("srv", "main");
		// The second column has no type name, only the text decimal(10,2), and the assertions
		// expect it to become a decimal of length 10 and scale 2.
		List<Column> columns = List.of(new Column("id", 0, false, "INT", "int", 10, 0),
				new Column("amount", 1, true, null, "decimal(10,2)", 10, 2));
		assertTrue(imp.onObjectParsed(new Table("sales", "orders", "Orders", "MANAGED", "t1", null, columns)));
		// The lineage checked below is expected to lead from this view's columns to those of
		// orders, the table its SQL reads.
		assertTrue(imp.onObjectParsed(new Table("sales", "v_orders", null, "VIEW", "t2",
				"SELECT id, amount FROM main.sales.orders", columns)));
		// The function is expected to make onObjectParsed return false, yet it still appears as a
		// stored procedure in the schema.
		assertFalse(imp.onObjectParsed(
				new Function("sales", "f_tax", null, "f1", "main.sales.f_tax", "DOUBLE", "amount * 0.2")));
		imp.postProcess();

		assertEquals("main", MIRConnectionManager.getDatabaseName(model));
		assertEquals("srv", MIRConnectionManager.getServerName(model));
		MIRDataPackage schema = model.getDataPackage("sales");
		Map<String, MIRNamespaceElement> elements = new TreeMap<String, MIRNamespaceElement>();
		schema.getNamespaceElements().forEach(e -> elements.put(e.getName(), e));
		// The TreeMap sorts the names, so this holds whatever order the package keeps its elements
		// in.
		assertEquals("[f_tax, orders, v_orders]", elements.keySet().toString());

		MIRClass orders = (MIRClass) elements.get("orders");
		assertEquals("t1", orders.getNativeId());
		MIRDerivedType amount = (MIRDerivedType) orders.getFeature("amount").getType();
		// Column positions are zero-based in Column and one-based in the model: amount, at 1, is
		// expected at 2.
		assertEquals(2, orders.getFeature("amount").getPosition());
		assertEquals("decimal SQL_NUMERIC 10 2 SQL_NUMERIC", amount.getName() + " " + amount.getDataType() + " "
				+ amount.getLength() + " " + amount.getScale() + " " + amount.getDerivedFromConcreteType().getName());
		assertEquals("SQL_INTEGER", ((MIRDerivedType) orders.getFeature("id").getType()).getDataType());

		MIRSQLViewEntity view = (MIRSQLViewEntity) elements.get("v_orders");
		Map<String, MIRFeature> lineage = new TreeMap<String, MIRFeature>();
		// Collects, for each classifier map into the view, each target column with its first
		// source column.
		for (MIRClassifierMap map : model.getClassifierMaps())
			if (map.getDestinationClassifier() == view)
				for (MIRFeatureMap featureMap : map.getFeatureMaps())
					lineage.put(featureMap.getDestinationFeature().getName(), featureMap.getSourceFeatures().first());
		assertEquals(Map.of("id", orders.getFeature("id"), "amount", orders.getFeature("amount")), lineage);

		MIRStoredProcedure function = (MIRStoredProcedure) elements.get("f_tax");
		// The procedure's semantics are rebuilt from the full name, return type and body, with ?
		// for the parameter.
		assertEquals("CREATE FUNCTION main.sales.f_tax(?) RETURNS DOUBLE RETURN amount * 0.2", function.getSemantics());
		assertEquals("f_taxFUNCTION", function.getParametersDataSet().getName());
		assertEquals("f_tax", function.getResultDataSet().getName());
	}

	@Test
	void typesTheUnityCatalogNamesAsThatStoreMeansThem() {
		SchemaModelImport imp = new SchemaModelImport(
				new MIRDataTypeConverter(new MIRDataStoreVersion("DATABRICKS", 1, 0, 0), "MIRGENERIC"));
		MIRStoreModel model = imp.importModel("srv", "main");
		// The type names LONG, SHORT and TIMESTAMP are what the converter must map to the SQL
		// types asserted below.
		assertTrue(imp.onObjectParsed(new Table("sales", "stock", null, "MANAGED", "t3", null, List.of(
				new Column("qty", 0, true, "LONG", "bigint", 19, 0), new Column("bin", 1, true, "SHORT", "smallint", 5, 0),
				new Column("counted_at", 2, true, "TIMESTAMP", "timestamp", 0, 0)))));
		imp.postProcess();
		// The schema holds only this table, so first() returns it.
		MIRClass stock = (MIRClass) model.getDataPackage("sales").getNamespaceElements().first();
		assertEquals("SQL_BIGINT SQL_SMALLINT SQL_TIMESTAMP", String.join(" ",
				((MIRDerivedType) stock.getFeature("qty").getType()).getDataType(),
				((MIRDerivedType) stock.getFeature("bin").getType()).getDataType(),
				((MIRDerivedType) stock.getFeature("counted_at").getType()).getDataType()));
	}
}
