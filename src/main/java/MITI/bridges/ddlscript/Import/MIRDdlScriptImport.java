/*
 * Maps the language option of a DDL script import to a parser database type and to the system type
 * name, major version and case value stored on the resulting model. processOptions reads the
 * language id into the lang field, and every other method compares that field with the language
 * enum ids, so processOptions has to run before any of them or lang.equals will throw. getDbType
 * is the one dispatch point for setSystemType, getSystemType and getCaseType, while isSchemaBased
 * tests lang directly. Two nested subclasses expose this logic as a single-model or a multi-model
 * import entry point.
 */
package MITI.bridges.ddlscript.Import;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.ModelImport;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.ddl.parser.DdlParser.DatabaseType;
import MITI.messages.MIRDdlScript.MBI_DDLSC;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;

/**
 * DDLScript Data Model Import bridge.
 */
public class MIRDdlScriptImport extends MIRDdlScriptImportBase {

    /**
     * Language id taken from the bridge options; it stays null until processOptions has run.
     */
    private String lang;

    // *************************************************
    // Sub-classes
    // *************************************************

    /**
     * DDLScript Data Model Import bridge using a single model.
     */
    public static class MIRDdlScriptImportSingleModel extends MIRDdlScriptImport implements ModelImport {
        public MIRStoreModel run(BridgeOptions options) throws MIRException {
            // Returns the store model built by the inherited single-model import path, which uses
            // the overrides below.
            return runSingleModelImport(options);
        }
    }

    /**
     * DDLScript Data Model Import bridge using a multi-model.
     */
    public static class MIRDdlScriptImportMultiModel extends MIRDdlScriptImport implements MultiModelImport {
        public MIRDirectoryStructureModel run(BridgeOptions options, MIRMixManager mixManager) throws MIRException {
            // The mix manager is passed through unchanged to the inherited multi-model import
            // path.
            return runMultiModelImport(options, mixManager);
        }
    }

    // *************************************************
    // methods
    // *************************************************

    @Override
    public DatabaseType getDbType() {
        // Compares lang with each language id in turn and returns the first match, so a Teradata
        // id yields TERADATA; an id matching none of the five returns null.
        if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_ORACLE.getId())) {
            return DatabaseType.ORACLE;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_TERADATA.getId())) {
            return DatabaseType.TERADATA;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_HIVE.getId())) {
           return DatabaseType.HIVE;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_SQLSERVER.getId())) {
           return DatabaseType.SQLSERVER;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_POSTGRESQL.getId())) {
            return DatabaseType.POSTGRESQL;
        } else {
            // XXX should not reach here
            return null;
        }
    }

    /**
     * Writes three properties chosen from getDbType, which recomputes the type from lang on each
     * call; for Hive this sets "HIVE", major version 1 and case 2, and when getDbType returns null
     * no branch matches and the model is left untouched.
     */
    @Override
    public void setSystemType(MIRStoreModel storeModel) {
        if (getDbType() == DatabaseType.ORACLE) {
            storeModel.setSystemType("ORACLE");
            storeModel.setSystemMajorVersion(10);
            storeModel.setSystemCase((byte)0);
        } else if (getDbType() == DatabaseType.TERADATA) {
            storeModel.setSystemType("TERADATA");
            storeModel.setSystemMajorVersion(14);
            storeModel.setSystemCase((byte)2);
        } else if (getDbType() == DatabaseType.HIVE) {
            storeModel.setSystemType("HIVE");
            storeModel.setSystemMajorVersion(1);
            storeModel.setSystemCase((byte)2);
        } else if (getDbType() == DatabaseType.SQLSERVER) {
           storeModel.setSystemType("MICROSOFT SQL SERVER");
           storeModel.setSystemMajorVersion(10);
           storeModel.setSystemCase((byte)2);
        } else if (getDbType() == DatabaseType.POSTGRESQL) {
            storeModel.setSystemType("POSTGRESQL");
            storeModel.setSystemMajorVersion(9);
            storeModel.setSystemCase((byte)2);
        }
    }

    /**
     * Only SQL Server answers false; Oracle, Teradata, Hive, PostgreSQL and any unrecognized id
     * all answer true.
     */
    @Override
    protected boolean isSchemaBased() {
        if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_ORACLE.getId())) {
            return true;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_TERADATA.getId())) {
            return true; // XXX instance?
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_HIVE.getId())) {
           return true;  // XXX schema or just catalog?
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_SQLSERVER.getId())) {
           return false;
        } else if (lang.equals(MBI_DDLSC.BP_LANGUAGE_ENUM_POSTGRESQL.getId())) {
            return true;
        }
        else {
            // XXX should not reach here
            return true;
        }
    }

    @Override
    protected void processOptions(BridgeOptions options) throws MIRException {
        // Must be the first override called, since every other method here reads lang.
        lang = options.getValue(MBI_DDLSC.BP_LANGUAGE);
    }

    /**
     * Returns the same names that setSystemType writes, and falls back to "ORACLE" when getDbType
     * finds no match.
     */
    @Override
    protected String getSystemType() {
        if (getDbType() == DatabaseType.ORACLE) {
            return "ORACLE";
        } else if (getDbType() == DatabaseType.TERADATA) {
            return "TERADATA";
        } else if (getDbType() == DatabaseType.HIVE) {
            return "HIVE";
        } else if (getDbType() == DatabaseType.SQLSERVER) {
           return "MICROSOFT SQL SERVER";
        } else if (getDbType() == DatabaseType.POSTGRESQL) {
            return "POSTGRESQL";
        } else {
            // XXX should not reach here
            return "ORACLE";
        }
    }

    /**
     * Mirrors the case values given to setSystemCase: Oracle gets 0, while the other four types
     * and the fallback all get 2.
     */
    @Override
    protected byte getCaseType() {
        if (getDbType() == DatabaseType.ORACLE) {
            return 0;
        } else if (getDbType() == DatabaseType.TERADATA) {
            return 2;
        } else if (getDbType() == DatabaseType.HIVE) {
           return 2;
        } else if (getDbType() == DatabaseType.SQLSERVER) {
           return 2;
        } else if (getDbType() == DatabaseType.POSTGRESQL) {
            return 2;
        } else {
            // XXX should not reach here
            return 2;
        }
    }
}
