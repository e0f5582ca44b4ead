/*
 * Exercises the DDL script import bridge end to end. Each script is written to a temporary
 * directory and imported in one of two ways: through JavaBridgeExec.main, which saves a MIX file
 * that is loaded back, or directly through the single- and multi-model import classes with
 * BridgeOptions. The tests check data types, keys, view and procedure lineage, the split into one
 * model per schema, name filters, parameter substitution, file encoding, statement splitting per
 * dialect, catalog error messages and the bridge interface calls. The helpers element, script,
 * start and importSingle are shared by all tests.
 */
package MITI.bridges.ddlscript.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRDdlScript.MBI_DDLSC;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiDesignContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

class MIRDdlScriptImportTest {
    /**
     * Class name passed as the first argument to JavaBridgeExec; the $ marks the nested
     * single-model class.
     */
    static final String SINGLE = "MITI.bridges.ddlscript.Import.MIRDdlScriptImport$MIRDdlScriptImportSingleModel";
    /**
     * Shared script: DEPT and EMP are linked by a foreign key, EMP_HIST is only written by the
     * procedure, the view joins EMP and DEPT, and the procedure body ends with a line holding only
     * a slash.
     */
    static final String HR = """
            CREATE TABLE dept (id NUMBER(10) PRIMARY KEY, name VARCHAR2(30) NOT NULL);
            CREATE TABLE emp (id NUMBER(10) PRIMARY KEY, name VARCHAR2(50), dept NUMBER(10) REFERENCES dept);
            CREATE TABLE emp_hist (id NUMBER(10), name VARCHAR2(50));
            CREATE VIEW emp_v AS SELECT e.id, e.name, d.name AS dept_name FROM emp e JOIN dept d ON e.dept = d.id;
            CREATE PROCEDURE copy_emp AS
            BEGIN
              INSERT INTO emp_hist (id, name) SELECT id, name FROM emp;
            END;
            /
            """;

    @TempDir
    Path dir;

    /**
     * Writes the text into the temporary directory, replacing any file of that name, and returns
     * it as a File.
     */
    private File script(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /**
     * Returns the first namespace element whose name matches exactly, or null, so tests can assert
     * that an element is there or missing.
     */
    private static MIRNamespaceElement element(MIRDataPackage pkg, String name) {
        return pkg.getNamespaceElements().stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Runs JavaBridgeExec.main with standard output sent to a buffer and returns what it printed.
     * The original stream is restored in finally, even when main throws.
     */
    private static String start(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JavaBridgeExec.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static MIRStoreModel importSingle(File file, String... options) throws MIRException {
        // Map.of is immutable, so it is copied into a HashMap. The remaining arguments are id and
        // value pairs that add to the DDL file option or replace it.
        Map<String, String> values = new HashMap<String, String>(Map.of("DDL file", file.getPath()));
        for (int i = 0; i < options.length; i += 2)
            values.put(options[i], options[i + 1]);
        return new MIRDdlScriptImport.MIRDdlScriptImportSingleModel().run(new BridgeOptions(values));
    }

    @Test
    void importsOneStoreModelThroughTheStart() throws Exception {
        File out = Files.createDirectory(dir.resolve("out")).toFile();
        // The printed output is expected to list the model, named after the script file, and its
        // EMP class.
        String tree = start(SINGLE, out.getPath(), "DDL file=" + script("hr.sql", HR), "Default schema=HR");
        assertTrue(tree.contains("MIRStoreModel hr.sql") && tree.contains("MIRClass EMP"), tree);
        // The start saves the model in the out directory, where getModelFile finds it for loading.
        MIRStoreModel model = (MIRStoreModel) MIRMIXImport.load(MIRMixManager.getModelFile(out));
        MIRDataPackage hr = model.getDataPackage("HR");
        MIRClass dept = (MIRClass) element(hr, "DEPT"), emp = (MIRClass) element(hr, "EMP");
        // NUMBER(10) becomes SQL_NUMERIC of length 10. The assertSame below shows that EMP.ID and
        // DEPT.ID share one derived type object.
        MIRDerivedType id = (MIRDerivedType) dept.getFeature("ID").getType();
        assertEquals("SQL_NUMERIC", id.getDataType());
        assertEquals(10, id.getLength());
        assertSame(id, emp.getFeature("ID").getType());
        // EMP's Keys property lists its primary key and the foreign key from REFERENCES dept, with
        // names in upper case.
        assertEquals("PRIMARY KEY (ID); FOREIGN KEY (DEPT) REFERENCES DEPT", MIRUdpLib.getPropertyValueValue(MIRUdpLib
                .fetchPropertyType(model, emp.getElementType(), "Keys", (byte) 0, "", "", "SQL_VARCHAR", false), emp));
        MIRSQLViewEntity view = (MIRSQLViewEntity) element(hr, "EMP_V");
        assertEquals(3, view.getFeatureCount());
        // The view gets a single classifier map fed by both EMP and DEPT.
        assertEquals(1, view.getDestinationOfClassifierMapCount());
        assertTrue(emp.getSourceOfClassifierMapCount() > 0 && dept.getSourceOfClassifierMapCount() > 0);
        MIRStoredProcedure procedure = (MIRStoredProcedure) element(hr, "COPY_EMP");
        assertTrue(procedure.getSemantics().contains("INSERT INTO emp_hist"));
        // The INSERT inside COPY_EMP alone gives EMP_HIST its classifier map.
        assertEquals(1, ((MIRClass) element(hr, "EMP_HIST")).getDestinationOfClassifierMapCount());
    }

    @Test
    void typesDatesTimesAndTimestampsThroughTheStart() throws Exception {
        File out = Files.createDirectory(dir.resolve("out")).toFile();
        start(SINGLE, out.getPath(), "DDL file=" + script("orders.sql",
                "CREATE TABLE orders (placed_on DATE, placed_time TIME, placed_at TIMESTAMP(6));\n"), "Default schema=HR");
        MIRStoreModel model = (MIRStoreModel) MIRMIXImport.load(MIRMixManager.getModelFile(out));
        MIRClass orders = (MIRClass) element(model.getDataPackage("HR"), "ORDERS");
        // DATE, TIME and TIMESTAMP(6) become SQL_DATE, SQL_TIME and SQL_TIMESTAMP; joining them
        // lets one assertion check all three.
        assertEquals("SQL_DATE SQL_TIME SQL_TIMESTAMP", String.join(" ", ((MIRDerivedType) orders.getFeature("PLACED_ON")
                .getType()).getDataType(), ((MIRDerivedType) orders.getFeature("PLACED_TIME").getType()).getDataType(),
                ((MIRDerivedType) orders.getFeature("PLACED_AT").getType()).getDataType()));
    }

    @Test
    void splitsSchemasIntoModelsOfADirectoryStructure() throws Exception {
        // Moves EMP_HIST and the procedure's INSERT target into schema ARCH. Adds two ARCH views,
        // one reading HR.EMP and one reading EXT.SRC, which no CREATE TABLE defines.
        File file = script("hr.sql", HR.replace("TABLE emp_hist", "TABLE arch.emp_hist").replace("INTO emp_hist",
                "INTO arch.emp_hist") + "CREATE VIEW arch.v AS SELECT e.id FROM hr.emp e;\n"
                + "CREATE VIEW arch.w AS SELECT s.a FROM ext.src s;\n");
        File out = Files.createDirectory(dir.resolve("out")).toFile();
        // -model.split under Miscellaneous gives one model per schema, and the MIRMixManager
        // writes each model under out.
        MIRDirectoryStructureModel dsm = new MIRDdlScriptImport.MIRDdlScriptImportMultiModel().run(new BridgeOptions(
                Map.of("DDL file", file.getPath(), "Default schema", "HR", "Miscellaneous", "-model.split")),
                new MIRMixManager(out));
        MIRDirectoryStructureModel saved = (MIRDirectoryStructureModel) MIRMIXImport.load(
                MIRMixManager.getMultiModelFile(out));
        assertEquals(dsm.getName(), saved.getName());
        MIRFolder hr = (MIRFolder) saved.getFolderContent("HR");
        // Each schema becomes a folder holding a store content of the same name.
        MIRStoreContent arch = (MIRStoreContent) ((MIRFolder) saved.getFolderContent("ARCH")).getFolderContent("ARCH");
        MIRMixManager manager = new MIRMixManager(out);
        // ARCH reaches HR through a connection of native type LOCAL_CONNECTION, and its supplier
        // is the very HR store content in the HR folder.
        assertEquals("LOCAL_CONNECTION", manager.loadModel(arch).getStoreConnection("HR").getNativeType());
        assertSame(hr.getFolderContent("HR"), arch.getClientOfConnection("HR").getSupplierStoreContent());
        // EXT exists only as a source, so its content has the external connection type and holds
        // SRC with the column A that the view reads.
        MIRStoreContent ext = arch.getClientOfConnection("EXT").getSupplierStoreContent();
        assertEquals(MIRDdlScriptImportBase.EXTERNAL_CONNECTION_CONTENT, ext.getNativeType());
        MIRStoreModel src = (MIRStoreModel) manager.loadModel(ext);
        assertNotNull(((MIRClass) element(src.getDataPackage("EXT"), "SRC")).getFeature("A"));
        MIRStoreModel store = (MIRStoreModel) manager.loadModel((MIRContent) hr.getFolderContent("HR"));
        assertNotNull(element(store.getDataPackage("HR"), "EMP_V"));
        // The procedure becomes a design content in the HR folder. Its model is named HR.COPY_EMP,
        // it connects to HR, and it has a runtime content of the same name.
        MIRDiDesignContent design = (MIRDiDesignContent) hr.getFolderContent("COPY_EMP");
        assertEquals("HR.COPY_EMP", manager.loadModel(design).getName());
        assertNotNull(design.getClientOfConnection("HR"));
        assertNotNull(manager.loadModel(design.getDiRuntimeContent("COPY_EMP")));
    }

    @Test
    void keepsWhatTheFiltersNameAndAppliesTheMiscellaneousOptions() throws Exception {
        // Two schemas and several tables, so the filters below both keep and drop objects.
        File file = script("f.sql", "CREATE TABLE hr.emp (id INT);\nCREATE TABLE hr.dept (id INT);\n"
                + "CREATE TABLE sales.emp (id INT);\nCREATE VIEW hr.emp_v AS SELECT id FROM hr.emp;");
        // "NOT sales" drops the SALES schema. "emp%" keeps only names starting with EMP, so DEPT
        // is dropped while EMP_V also matches and stays.
        MIRStoreModel model = importSingle(file, "Schemas", "NOT sales", "Tables", "emp%");
        assertNull(model.getDataPackage("SALES"));
        assertNotNull(element(model.getDataPackage("HR"), "EMP_V"));
        assertNull(element(model.getDataPackage("HR"), "DEPT"));

        // The parameter file defines SCHEMA and $SUFFIX, and -s replaces ${SCHEMA} and $SUFFIX in
        // the script, giving the table HR.T_2024.
        Files.writeString(dir.resolve("params.txt"), "SCHEMA:HR\n$SUFFIX:2024\n");
        file = script("s.sql", "CREATE TABLE ${SCHEMA}.T_$SUFFIX (A INT);");
        model = importSingle(file, "Miscellaneous", "-s " + dir.resolve("params.txt"));
        assertNotNull(element(model.getDataPackage("HR"), "T_2024"));

        file = dir.resolve("e.sql").toFile();
        // The script is saved as ISO-8859-1, and -e reads it in that encoding, so the name
        // upper-cases to CAFÉ.
        Files.write(file.toPath(), "CREATE TABLE hr.caf\u00e9 (a INT);".getBytes(StandardCharsets.ISO_8859_1));
        model = importSingle(file, "Miscellaneous", "-e ISO-8859-1");
        assertNotNull(element(model.getDataPackage("HR"), "CAF\u00c9"));
    }

    @Test
    void failsWithTheCatalogMessage() throws Exception {
        // A missing file and a directory each fail with their catalog message, which carries the
        // absolute path.
        File missing = dir.resolve("missing.sql").toFile();
        MIRException e = assertThrows(MIRException.class, () -> importSingle(missing));
        assertEquals(MBI_DDLSC.ERR_MISSING_REQUIRED_FILE.getMessage(missing.getAbsolutePath()), e.getMessage());
        e = assertThrows(MIRException.class, () -> importSingle(dir.toFile()));
        assertEquals(MBI_DDLSC.ERR_FILE_IS_DIR.getMessage(dir.toFile().getAbsolutePath()), e.getMessage());

        // The same missing file, run through a child JVM, exits with code 1 and prints the same
        // message.
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), JavaBridgeExec.class.getName(), SINGLE, dir.toString(),
                "DDL file=" + missing).redirectErrorStream(true).start();
        String printed = new String(start.getInputStream().readAllBytes());
        assertEquals(1, start.waitFor());
        String message = MBI_DDLSC.ERR_MISSING_REQUIRED_FILE.getMessage(missing.getAbsolutePath());
        assertTrue(printed.contains(message), printed);
    }

    @Test
    void splitsTheStatementsOfEachDialect() throws Exception {
        // One script per dialect, each with a table a, a procedure or function p and a view v,
        // using that dialect's separators: GO lines for SQLSERVER, $$ bodies for POSTGRESQL and
        // nested END IF for TERADATA. The HIVE script has no procedure.
        Map<String, String> scripts = Map.of("SQLSERVER", """
                CREATE TABLE dbo.a (x INT)
                GO
                CREATE PROCEDURE dbo.p AS
                BEGIN
                  INSERT INTO dbo.a SELECT 1;
                  SELECT x FROM dbo.a;
                END
                GO
                CREATE VIEW dbo.v AS SELECT x FROM dbo.a
                """, "POSTGRESQL", """
                CREATE TABLE a (x int);
                CREATE FUNCTION p() RETURNS void AS $$ BEGIN INSERT INTO a SELECT 1; END; $$ LANGUAGE plpgsql;
                CREATE VIEW v AS SELECT x FROM a;
                """, "TERADATA", """
                DATABASE dbo;
                CREATE MULTISET TABLE a, NO FALLBACK (x INTEGER) PRIMARY INDEX (x);
                REPLACE PROCEDURE p() BEGIN INSERT INTO a SELECT 1; IF 1 = 1 THEN INSERT INTO a SELECT 2; END IF; END;
                REPLACE VIEW v AS SELECT x FROM a;
                """, "HIVE", """
                USE dbo;
                CREATE TABLE a (x INT, m MAP<STRING,INT>) PARTITIONED BY (d STRING) STORED AS ORC;
                CREATE VIEW v AS SELECT x FROM a;
                """);
        for (Map.Entry<String, String> script : scripts.entrySet()) {
            MIRStoreModel model = importSingle(script(script.getKey() + ".sql", script.getValue()), "Language",
                    script.getKey());
            // The first package is "public" for POSTGRESQL, whose script names no schema, and dbo
            // for the others, which take it from dbo., DATABASE or USE.
            MIRDataPackage pkg = model.getDataPackages().first();
            assertEquals(script.getKey().equals("POSTGRESQL") ? "public" : "dbo", pkg.getName());
            // For HIVE the replace removes "p, ", giving [a, v]. For the others it removes "#",
            // which does not occur, so [a, p, v] is kept, in lower case as written.
            assertEquals("[a, p, v]".replace(script.getKey().equals("HIVE") ? "p, " : "#", ""), pkg
                    .getNamespaceElements().stream().map(MIRNamespaceElement::getName).sorted().toList().toString());
        }
    }

    @Test
    void answersTheBridgeInterfaceCalls() throws Exception {
        MIRDdlScriptImportInterface bridge = new MIRDdlScriptImportInterface();
        Parameters parameters = bridge.getParameters();
        // Each of these five ids must be declared among the bridge parameters.
        for (String id : new String[] { "DDL file", "Default schema", "Schemas", "Tables", "Miscellaneous" })
            assertNotNull(parameters.getParameter(id), id);
        MimbOptions options = new MimbOptions();
        options.addOption(parameters.getParameter("DDL file")).setValue(dir.resolve("none.sql").toString());
        BridgeEnvironment environment = new BridgeEnvironment(MIRSetup.getDefault());
        MIRLogger logger = MIRLogger.getLogger();
        // test returns false while the DDL file does not exist, and true once it names a real
        // script.
        assertFalse(bridge.test("DdlScriptImport", options, environment, logger));
        options.getOption("DDL file").setValue(script("hr.sql", HR).getPath());
        assertTrue(bridge.test("DdlScriptImport", options, environment, logger));
        // browse is expected to throw a message naming the bridge id and the browse call.
        MIRException e = assertThrows(MIRException.class,
                () -> bridge.browse("DdlScriptImport", dir.toFile(), "", options, environment, logger));
        assertTrue(e.getMessage().contains("DdlScriptImport") && e.getMessage().contains("browse"), e.getMessage());
        // run writes the model into dir, named after the script file.
        assertTrue(bridge.run("DdlScriptImport", dir.toFile(), options, environment, logger));
        MIRModel model = MIRMIXImport.load(MIRMixManager.getModelFile(dir.toFile()));
        assertEquals("hr.sql", model.getName());
        assertNotNull(bridge.getSpecification("DdlScriptImport"));
    }
}
