/*
 * Builds small MIR models by hand and runs the Atlas entity managers over them. It then reads the
 * resulting entities and relationships back from the numbered backup files. script() builds a DI
 * model with one SQL query from src.a to dst.a, and database() builds a store model with a table,
 * a view read from it and a procedure. api() is in backup-only mode while the atlas field is null,
 * as in every test but the DB2 and Redshift one, which starts a stub server. The managers write
 * their output through the API, so the helpers read it back from dir.
 */
package MITI.bridges.atlas.export.entities.managers;

import static org.junit.jupiter.api.Assertions.*;

import MITI.bridges.atlas.common.HttpClient;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.sdk.*;
import MITI.sdk.profiles.ModelProfiler;
import MITI.sdk.profiles.ProfiledAttribute;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.atlas.AtlasServer;

class EntitiesManagersTest {
	@TempDir
	Path dir;
	/**
	 * Stays null unless a test starts a server, which keeps api() in backup-only mode.
	 */
	HttpClient atlas;

	/** A script in a content: a query reads src.a into dst.a, tables of connection srv1 under db/<schema>. */
	static MIRStoreContent script(String schemaName, String server) {
		MIRStoreContent content = new MIRStoreContent();
		MIRDiModel script = new MIRDiModel();
		script.setName("s.sql");
		content.addModel(script);
		MIRStoreConnection connection = new MIRStoreConnection();
		connection.setName("srv1");
		script.addStoreConnection(connection);
		// Without a Server property, the fake output table's qualified name has no server segment,
		// as the encoded test shows.
		if (server != null)
			udp(connection, "Server", server);
		MIRConnectionPackage db = new MIRConnectionPackage(), schema = new MIRConnectionPackage();
		db.setName("db");
		schema.setName(schemaName);
		connection.addConnectionPackage(db);
		db.addNamespaceElement(schema);
		MIRSqlQuery query = new MIRSqlQuery();
		query.setName("insert dst");
		script.addTransformationUniqueName(query);
		udp(query, "Output", "orders\u2028dbo\u2028salesdb");
		MIRClassifierMap map = new MIRClassifierMap();
		query.addClassifierMap(map);
		MIRFeatureMap featureMap = new MIRFeatureMap();
		map.addFeatureMap(featureMap);
		// The single feature map reads src.a and writes dst.a.
		for (String name : List.of("src", "dst")) {
			MIRConnectionDataSet table = new MIRConnectionDataSet();
			table.setName(name);
			schema.addClassifier(table);
			MIRConnectionDataAttribute column = new MIRConnectionDataAttribute();
			column.setName("a");
			table.addFeature(column);
			if (name.equals("src"))
				featureMap.addSourceFeature(column);
			else
				featureMap.addDestinationFeature(column);
		}
		return content;
	}

	static void udp(MIRModelObject o, String name, String value) {
		// Fetches the named SQL_VARCHAR property type for the object's element type and sets its
		// value on the object.
		MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(o, o.getElementType(), name, (byte) 0, "", "", "SQL_VARCHAR", true), value, o);
	}

	/** A server SRV, schema "S 1" with table T (column ID), view V (column ID) read from T, procedure P. */
	static MIRStoreModel database() {
		MIRStoreModel model = new MIRStoreModel();
		model.setName("SRV");
		MIRDatabaseSchema schema = new MIRDatabaseSchema();
		schema.setName("S 1");
		model.addDataPackage(schema);
		MIRClass table = new MIRClass();
		MIRSQLViewEntity view = new MIRSQLViewEntity();
		MIRStoredProcedure procedure = new MIRStoredProcedure();
		table.setName("T");
		table.setDescription("orders");
		table.setNativeType("TABLE");
		view.setName("V");
		procedure.setName("P");
		List.of(table, view, procedure).forEach(schema::addNamespaceElement);
		MIRAttribute id = new MIRAttribute();
		MIRSQLViewAttribute viewId = new MIRSQLViewAttribute();
		id.setName("ID");
		viewId.setName("ID");
		table.addFeature(id);
		view.addFeature(viewId);
		MIRClassifierMap map = new MIRClassifierMap();
		map.setName("V");
		model.addClassifierMap(map);
		MIRFeatureMap featureMap = new MIRFeatureMap();
		map.addFeatureMap(featureMap);
		featureMap.addSourceFeature(id);
		featureMap.addDestinationFeature(viewId);
		return model;
	}

	AtlasExportApi api(boolean skipLineage, boolean encode) {
		// Passes backup-only mode exactly when no server client is set; the small first limit
		// spreads the four DML entities over two backup files.
		return new AtlasExportApi(atlas, dir.toFile(), atlas == null, 2, 100, skipLineage, encode);
	}

	/** The objects of the numbered backup files of that name, in order. */
	List<JSONObject> backedUp(String name) throws Exception {
		List<JSONObject> all = new ArrayList<>();
		// Stops at the first missing index; the fixed "_00000" prefix covers indices 1 to 9 only.
		for (int i = 1; Files.exists(dir.resolve(name + "_00000" + i + ".json")); i++)
			all.addAll((List<JSONObject>) JSONValue.parse(Files.readString(dir.resolve(name + "_00000" + i + ".json"))));
		return all;
	}

	List<String> qualifiedNames() throws Exception {
		return backedUp("entities").stream().map(e -> (String) ((Map<?, ?>) e.get("attributes")).get("qualifiedName")).toList();
	}

	List<String> relationships() throws Exception {
		// Writes each relationship as "end1 type end2" using the qualified names of its ends.
		return backedUp("relationships").stream().map(r -> qn(r.get("end1")) + " " + r.get("typeName") + " " + qn(r.get("end2"))).toList();
	}

	static String qn(Object end) {
		return (String) ((Map<?, ?>) ((Map<?, ?>) end).get("uniqueAttributes")).get("qualifiedName");
	}

	@Test
	void dmlScriptGivesQueryEntitiesTheFakeOutputTableAndLineageThroughTheQuery() throws Exception {
		new DMLEntitiesManager(new TypesManager("MSSQL"), new ModelProfiler(script("dbo", "srv1")), api(false, false)).export();
		// The order is script, source table, target table, then the query process.
		assertEquals(List.of("s.sql", "mssql://srv1/db/dbo/src", "mssql://srv1/db/dbo/dst", "s.sql/insert dst"), qualifiedNames());
		assertTrue(Files.exists(dir.resolve("entities_000002.json")));
		// The query gets an output link to the table from its Output property, besides its links
		// from src and to dst.
		assertEquals(List.of("s.sql/insert dst process_dataset_outputs mssql://srv1/salesdb/dbo/orders",
				"mssql://srv1/db/dbo/src dataset_process_inputs s.sql/insert dst",
				"s.sql/insert dst process_dataset_outputs mssql://srv1/db/dbo/dst"), relationships());
		JSONObject query = backedUp("entities").get(3);
		// columnMapping is stored as a JSON string, so both sides are parsed before the
		// comparison.
		assertEquals(JSONValue.parse(("[{'DatasetMapping':{'Source':'mssql://srv1/db/dbo/src','Sink':'mssql://srv1/db/dbo/dst'},"
				+ "'ColumnMapping':[{'Source':'a','Sink':'a'}]}]").replace('\'', '"')), JSONValue.parse((String) ((Map<?, ?>) query.get("attributes")).get("columnMapping")));
	}

	@Test
	void db2AndRedshiftNameByServiceAndDropTheirLinks() throws Exception {
		// The stub gets its own folder so that its files stay apart from the backups read through
		// dir.
		AtlasServer server = new AtlasServer(0, Files.createTempDirectory(dir, "atlas").toFile());
		atlas = new HttpClient("http://127.0.0.1:" + server.getPort(), null, null);
		new DB2EntitiesManager(new TypesManager("DB2"), new ModelProfiler(database()), api(false, false)).export();
		// The schema name "S 1" is URL-encoded as S%201, and the view's query entity sits under
		// the server rather than the schema.
		assertEquals(List.of("db2://SRV", "db2://SRV/S%201", "db2://SRV/S%201/T", "db2://SRV/S%201/V", "db2://SRV/S%201/P", "db2://SRV/V"), qualifiedNames());
		assertEquals(List.of("db2://SRV/S%201/T dataset_process_inputs db2://SRV/V", "db2://SRV/V process_dataset_outputs db2://SRV/S%201/V"), relationships());

		// The first run against a fresh server creates the DB2 types, including the view query
		// type.
		assertTrue(Files.readString(dir.resolve("entityTypesResponse.json")).contains("\"db2_view_query\""));
		List<String> names = qualifiedNames(), links = relationships();
		Files.list(dir).forEach(p -> p.toFile().delete());
		new DB2EntitiesManager(new TypesManager("DB2"), new ModelProfiler(database()), api(false, false)).export();
		assertEquals(List.of(names, links), List.of(qualifiedNames(), relationships()));
		// A second run against the same server gives the same entities and links and writes no
		// entityTypes.json, since the types already exist there.
		assertFalse(Files.exists(dir.resolve("entityTypes.json")));

		Files.list(dir).forEach(p -> p.toFile().delete());
		new AmazonRedshiftEntitiesManager(new TypesManager("AWS_REDSHIFT"), new ModelProfiler(database()), api(false, false)).export();
		// Redshift adds "()" to the procedure name.
		assertEquals(List.of("redshift://SRV", "redshift://SRV/S%201", "redshift://SRV/S%201/T", "redshift://SRV/S%201/V", "redshift://SRV/S%201/P()",
				"redshift://SRV/V"), qualifiedNames());
		// Redshift exports no relationships.
		assertEquals(List.of(), relationships());
		// The remaining checks call createLineageRelations directly and read only the manager's
		// in-memory store.
		server.stop();

		DB2EntitiesManager db2 = new DB2EntitiesManager(new TypesManager("DB2"), null, api(false, false));
		AtlasEntity schema = entity("db2_schema", "db2://SRV/S"), table = entity("db2_table", "db2://SRV/S/T"), query = entity("db2_view_query", "db2://SRV/Q");
		// A schema as input gives no relationship, while a table does, keyed as
		// input:process:type.
		db2.createLineageRelations(schema, schema, query, null, null, null);
		db2.createLineageRelations(table, schema, query, null, null, null);
		assertEquals(List.of("db2://SRV/S/T:db2://SRV/Q:dataset_process_inputs"),
				db2.entitiesStore.getRelationships().stream().map(r -> r.getKey()).toList());
	}

	static AtlasEntity entity(String type, String qualifiedName) {
		AtlasEntity entity = new AtlasEntity(qualifiedName, type, null, false, false);
		// The qualified name is set explicitly, beyond what is passed to the constructor.
		entity.setQualifiedName(qualifiedName);
		return entity;
	}

	@Test
	void encodedExternalTableNamesShowBlankSegmentsAndNoServerGivesNoSegment() throws Exception {
		// An empty schema name is encoded as "****", and lineage is skipped.
		new DMLEntitiesManager(new TypesManager("MSSQL"), new ModelProfiler(script("", null)), api(true, true)).export();
		assertEquals(List.of("s.sql", "mssql://srv1/db/****/src", "mssql://srv1/db/****/dst", "s.sql/insert dst"), qualifiedNames());
		// With lineage skipped, only the output link from the Output property remains, and without
		// a Server property it has no server segment.
		assertEquals(List.of("s.sql/insert dst process_dataset_outputs mssql://salesdb/dbo/orders"), relationships());
	}

	@Test
	void redshiftKeepsOnlyTheTypesAttributesAndNeverModifiedTime() throws Exception {
		AmazonRedshiftEntitiesManager redshift = new AmazonRedshiftEntitiesManager(new TypesManager("AWS_REDSHIFT"), null, api(false, false));
		// The type declares only modifiedTime.
		AtlasTypeDef table = new AtlasTypeDef("aws_redshift_table", "DataSet", Map.of("modifiedTime", "long"));
		Map<String, Object> attributes = new HashMap<>();
		for (String name : List.of("Description", "Native Type", "Modified Time"))
			redshift.processAttribute(new ProfiledAttribute() {
				public String getName() {
					return name;
				}

				public Object getValue() {
					return "x";
				}
			}, attributes, table, null);
		// Description is kept under its lower-camel name; Native Type is dropped, and so is
		// Modified Time, although the type declares modifiedTime.
		assertEquals(Map.of("description", "x"), attributes);
	}
}
