/*
 * Runs the Sybase import bridge against an HSQLDB server that SybaseServer starts once for the
 * class, seeded from a script whose statements are split by go lines. Some tests call the bridge
 * through JavaBridgeExec.main and capture standard error; others call run or createOptions
 * directly with BridgeOptions. They cover the single model with its types, keys and lineage, the
 * per-schema multi-model output and its reuse of unchanged procedure models, schema, table and
 * database filters, URL building and failures. The static directory, server and miti.temp.dir
 * property are shared by all tests, so each start writes into its own subdirectory.
 */
package MITI.bridges.jdbc4.Import.database.sybase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiDesignContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import stubs.sybase.SybaseServer;

class SybaseImportBridgeTest {
    static final String BRIDGE = SybaseImportBridge.class.getName();
    /**
     * Seed: schemas DBO and SALES, CUSTOMER and CUSTOMER_COPY linked by a foreign key, a view
     * joining across the two schemas, a procedure copying CUSTOMER into CUSTOMER_COPY, and one
     * that updates CUSTOMER using an INTEGER argument.
     */
    static final String SEED = """
            CREATE SCHEMA DBO
            go
            CREATE SCHEMA SALES
            go
            CREATE TABLE DBO.CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40) NOT NULL)
            go
            CREATE TABLE DBO.CUSTOMER_COPY (ID INT PRIMARY KEY, NAME VARCHAR(40), CUST INT REFERENCES DBO.CUSTOMER (ID))
            go
            CREATE TABLE SALES.ORDERS (ID INT PRIMARY KEY, CUST INT)
            go
            CREATE VIEW DBO.V_CUSTOMER AS SELECT C.ID, C.NAME, O.ID AS ORDER_ID FROM DBO.CUSTOMER C JOIN SALES.ORDERS O ON O.CUST = C.ID
            go
            CREATE PROCEDURE DBO.P_COPY() MODIFIES SQL DATA BEGIN ATOMIC
              INSERT INTO DBO.CUSTOMER_COPY (ID, NAME) SELECT ID, NAME FROM DBO.CUSTOMER;
            END
            go
            CREATE PROCEDURE DBO.P_RESTOCK(IN P_WH INTEGER) MODIFIES SQL DATA BEGIN ATOMIC
              UPDATE DBO.CUSTOMER SET NAME = NAME WHERE ID = P_WH;
            END
            go
            """;

    @TempDir
    static Path dir;
    static Server server;

    @BeforeAll
    static void startTheStandIn() throws Exception {
        // The seed file is named salesdb.sql, matching the salesdb database that the options and
        // the JDBC URL use.
        Files.writeString(Files.createDirectory(dir.resolve("data")).resolve("salesdb.sql"), SEED);
        // Port 0 lets the server pick a free port, which is read back through getPort.
        server = SybaseServer.start(0, dir.resolve("data").toFile());
        System.setProperty("miti.temp.dir", dir.toString());
    }

    @AfterAll
    static void stopTheStandIn() {
        server.stop();
    }

    private static Map<String, String> options(String... values) {
        Map<String, String> options = new HashMap<String, String>(Map.of("Host", "127.0.0.1", "Port",
                String.valueOf(server.getPort()), "Database", "salesdb", "User", "sa"));
        for (int i = 0; i < values.length; i += 2)
            options.put(values[i], values[i + 1]);
        return options;
    }

    /** Runs the start with the options, and gives what it printed to standard error. */
    private static String start(File out, String... values) {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // Arguments are the bridge class name, the output directory, then one id=value string
            // per option; the map's order does not matter.
            List<String> args = new ArrayList<String>(List.of(BRIDGE, out.getPath()));
            options(values).forEach((id, value) -> args.add(id + "=" + value));
            JavaBridgeExec.main(args.toArray(new String[0]));
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    private static MIRNamespaceElement element(MIRDataPackage pkg, String name) {
        return pkg.getNamespaceElements().stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    void importsOneStoreModelFromTheStart() throws Exception {
        File out = Files.createDirectories(dir.resolve("single")).toFile();
        start(out);
        // The model is named after the database.
        MIRStoreModel model = (MIRStoreModel) MIRMIXImport.load(MIRMixManager.getModelFile(out));
        assertEquals("salesdb", model.getName());
        MIRDataPackage dbo = model.getDataPackage("DBO");
        MIRClass customer = (MIRClass) element(dbo, "CUSTOMER"), copy = (MIRClass) element(dbo, "CUSTOMER_COPY");
        assertEquals("SQL_VARCHAR", ((MIRDerivedType) customer.getFeature("NAME").getType()).getDataType());
        assertEquals(40, customer.getFeature("NAME").getType().getLength());
        // The foreign key text keeps the referenced schema and column as written in the seed.
        assertEquals("PRIMARY KEY (ID); FOREIGN KEY (CUST) REFERENCES DBO.CUSTOMER (ID)", MIRUdpLib.getPropertyValueValue(
                MIRUdpLib.fetchPropertyType(model, copy.getElementType(), "Keys", (byte) 0, "", "", "", false), copy));
        // The view reading DBO and SALES gets one classifier map, with CUSTOMER and ORDERS among
        // its sources.
        assertEquals(1, ((MIRClassifier) element(dbo, "V_CUSTOMER")).getDestinationOfClassifierMapCount());
        assertTrue(customer.getSourceOfClassifierMapCount() > 0);
        assertTrue(((MIRClass) element(model.getDataPackage("SALES"), "ORDERS")).getSourceOfClassifierMapCount() > 0);
        assertTrue(((MIRStoredProcedure) element(dbo, "P_COPY")).getSemantics().contains("INSERT INTO DBO.CUSTOMER_COPY"));
        // P_RESTOCK's INTEGER argument is typed SQL_INTEGER.
        assertEquals("SQL_INTEGER", ((MIRDerivedType) ((MIRStoredProcedure) element(dbo, "P_RESTOCK")).getArguments()
                .first().getType()).getDataType());
        // CUSTOMER_COPY's only classifier map comes from P_COPY's INSERT.
        assertEquals(1, copy.getDestinationOfClassifierMapCount());
    }

    @Test
    void importsAModelPerSchemaAndTakesUnchangedProceduresFromTheCache() throws Exception {
        File out = Files.createDirectories(dir.resolve("multi")).toFile();
        // The restore messages checked below are looked for at DEBUG level. The property is
        // cleared in finally so other tests keep the default level.
        System.setProperty("miti.log.level", "DEBUG");
        try {
            // The first run has nothing to reuse. The second run, with no change in between,
            // restores P_COPY's model from what the first left in out.
            assertFalse(start(out, "Miscellaneous", "-multiModel", "Schema", "DBO").contains("Restore operation model"));
            assertTrue(start(out, "Miscellaneous", "-multiModel", "Schema", "DBO").contains("Restore operation model P_COPY"));
            MIRMixManager mix = new MIRMixManager(out);
            MIRDirectoryStructureModel dsm = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(out));
            MIRFolder folder = (MIRFolder) dsm.getFolderContent("DBO");
            MIRStoreContent store = (MIRStoreContent) folder.getFolderContent("DBO");
            assertNotNull(((MIRStoreModel) mix.loadModel(store)).getDataPackage("DBO"));
            // Only DBO gets a folder. SALES appears as the supplier of DBO's connection, of type
            // ExternalConnectionContent, and holds ORDERS, which the view reads.
            assertNull(dsm.getFolderContent("SALES"));
            MIRStoreContent sales = store.getClientOfConnection("SALES").getSupplierStoreContent();
            assertEquals("ExternalConnectionContent", sales.getNativeType());
            assertNotNull(element(((MIRStoreModel) mix.loadModel(sales)).getDataPackage("SALES"), "ORDERS"));
            MIRDiDesignContent design = (MIRDiDesignContent) folder.getFolderContent("P_COPY");
            assertSame(store, design.getClientOfConnection("DBO").getSupplierStoreContent());
            MIRModel di = mix.loadModel(design);
            assertEquals("DBO.P_COPY", di.getName());
            // The procedure model holds a CUSTOMER_COPY map with exactly one source classifier.
            assertTrue(di.getClassifierMaps().stream().anyMatch(m -> m.getName().equals("CUSTOMER_COPY")
                    && m.getSourceClassifierCount() == 1));

            try (Connection connection = DriverManager.getConnection(
                    "jdbc:hsqldb:hsql://127.0.0.1:" + server.getPort() + "/salesdb", "sa", "")) {
                // Changing CUSTOMER, the table P_COPY reads, makes the next run rebuild the
                // procedure model instead of restoring it.
                connection.createStatement().execute("ALTER TABLE DBO.CUSTOMER ADD COLUMN CITY VARCHAR(20)");
            }
            assertFalse(start(out, "Miscellaneous", "-multiModel", "Schema", "DBO").contains("Restore operation model"));
        } finally {
            System.clearProperty("miti.log.level");
        }
    }

    @Test
    void keepsWhatTheFiltersName() throws Exception {
        SybaseImportBridge bridge = new SybaseImportBridge();
        // Only the first name of a database list goes into the URL, and a % pattern leaves the
        // database out. A Host that is already a JDBC URL is used as given, and Port is ignored.
        assertEquals("jdbc:sybase:Tds:h:1/db1", bridge.createOptions(new BridgeOptions(
                Map.of("Host", "h", "Port", "1", "Database", "db1; db2"))).getUrl());
        assertEquals("jdbc:sybase:Tds:h:1", bridge.createOptions(new BridgeOptions(
                Map.of("Host", "h", "Port", "1", "Database", "S%"))).getUrl());
        assertEquals("jdbc:sybase:Tds:x:2/y", bridge.createOptions(new BridgeOptions(
                Map.of("Host", "jdbc:sybase:Tds:x:2/y", "Port", "1"))).getUrl());
        // Schema "dbo" matches DBO, and "CUST%; NOT %copy" keeps CUSTOMER but drops CUSTOMER_COPY,
        // so one class remains; the filters match regardless of case.
        MIRStoreModel model = bridge.run(new BridgeOptions(options("Schema", "dbo", "Tables", "CUST%; NOT %copy")));
        assertNull(model.getDataPackage("SALES"));
        assertEquals(1, model.getDataPackage("DBO").getNamespaceElements().stream()
                .filter(e -> e instanceof MIRClass).count());
        assertNotNull(element(model.getDataPackage("DBO"), "CUSTOMER"));
        // "NOT sales%" also matches salesdb itself, so no package is imported.
        assertEquals(0, new SybaseImportBridge().run(new BridgeOptions(options("Database", "salesdb; NOT sales%")))
                .getDataPackageCount());
    }

    @Test
    void failsWithTheCatalogMessageOrTheConnectionError() throws Exception {
        // Each missing mandatory option is reported by name through the catalog message.
        MIRException e = assertThrows(MIRException.class,
                () -> new SybaseImportBridge().run(new BridgeOptions(Map.of("Port", "5000"))));
        assertEquals(MBCM.ERR_MISSING_MANDATORY_OPTION.getMessage("Host"), e.getMessage());
        e = assertThrows(MIRException.class,
                () -> new SybaseImportBridge().run(new BridgeOptions(Map.of("Host", "127.0.0.1"))));
        assertEquals(MBCM.ERR_MISSING_MANDATORY_OPTION.getMessage("Port"), e.getMessage());
        // The port comes from a socket that is closed at once, so connecting to it is expected to
        // be refused, and the driver's error text appears in the message.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        e = assertThrows(MIRException.class,
                () -> new SybaseImportBridge().run(new BridgeOptions(options("Port", String.valueOf(closed)))));
        assertTrue(e.getMessage().contains("Connection refused"), e.getMessage());
    }
}
