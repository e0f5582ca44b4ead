/*
 * Declares, as static constants, the option descriptions, dialect choices and messages of the DDL
 * script import, each text registered under a key in one literal collection. The text and option
 * helpers build every literal against LITERALS. Because static initializers run top to bottom,
 * every constant must come after that field, or it would meet a null collection. Message ids carry
 * a level letter (S, E, W, D) that matches their MessageLevel.
 */
package MITI.messages.MIRDdlScript;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.BridgeOptionLiteral.EnumValueLiteral;
import MITI.util.text.BridgeSpecificationLiteral;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages of the DDL script import bridge.
 */
public class MBI_DDLSC {
    /**
     * The collection's name, also returned by prefix() and passed as the bridge specification's
     * id, so the specification and the text collection share one name.
     */
    private static final String PREFIX = "DdlScriptImport";
    /**
     * The empty braces make an anonymous subclass of TextLiteralCollection rather than a plain
     * instance.
     */
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
    };

    public static String prefix() {
        return PREFIX;
    }

    /**
     * The qualified creation LITERALS.new binds each literal to this class's collection rather
     * than to an instance of MBI_DDLSC.
     */
    private static TextLiteral text(String key, String text) {
        return LITERALS.new TextLiteral(key, text);
    }

    /**
     * Derives three keys from the id. For example, "Default schema" gives "Default schema_name",
     * whose text is the id itself, then "Default schema_desc" and "Default schema_default". Two
     * options with the same id would get the same keys.
     */
    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description),
                text(id + "_default", ""));
    }

    public static final BridgeSpecificationLiteral BRIDGE_SPEC_DDLSCRIPT_IMPORT = new BridgeSpecificationLiteral(
            PREFIX, text("bridge_spec_description", "Imports the schemas, tables, views and stored procedures "
                    + "that a DDL script creates, with the lineage of the views and procedures."));

    public static final BridgeOptionLiteral BP_DDL_FILE = option("DDL file", BridgeOptionType.FILE,
            "The DDL script file to import (.sql, .hql, .ddl).");
    public static final BridgeOptionLiteral BP_DEFAULT_SCHEMA = option("Default schema", BridgeOptionType.STRING,
            "The schema of the objects whose names have none. Set it for Oracle and Teradata scripts, whose "
                    + "default schema is the login user; the other databases default to dbo, public or default.");
    public static final BridgeOptionLiteral BP_SCHEMAS = option("Schemas", BridgeOptionType.REPOSITORY_SUBSET,
            "The schemas to import, as SQL LIKE patterns separated by ';', e.g. HR; SALES%; NOT %_OLD. "
                    + "Empty imports every schema.");
    public static final BridgeOptionLiteral BP_TABLES = option("Tables", BridgeOptionType.REPOSITORY_SUBSET,
            "The tables and views to import, as SQL LIKE patterns separated by ';'. Empty imports all.");
    /**
     * The whole description is one text whose lines, split by \n, hold one switch each.
     */
    public static final BridgeOptionLiteral BP_MISCELLANEOUS = option("Miscellaneous", BridgeOptionType.STRING,
            "-e <charset>: the encoding of the DDL file (default UTF-8).\n"
                    + "-s <file>: shell parameters, one NAME:value a line, replacing %NAME%, ${NAME} and $NAME.\n"
                    + "-default.server <name>, -default.database <name>, -default.databasetype <type>: "
                    + "connection properties of the model.\n"
                    + "-model.split: one model per schema and one per procedure (-multiModel does the same).\n"
                    + "-purview: with -model.split, procedures are parsed in their schema's model.");

    /**
     * Each enum value pairs a fixed code, such as ORACLE, with a displayed text under its own key.
     * The values are declared above BP_LANGUAGE because its initializer reads them.
     */
    public static final EnumValueLiteral BP_LANGUAGE_ENUM_ORACLE = new EnumValueLiteral("ORACLE",
            text("language_oracle", "Oracle"));
    public static final EnumValueLiteral BP_LANGUAGE_ENUM_TERADATA = new EnumValueLiteral("TERADATA",
            text("language_teradata", "Teradata"));
    public static final EnumValueLiteral BP_LANGUAGE_ENUM_HIVE = new EnumValueLiteral("HIVE",
            text("language_hive", "Hive"));
    public static final EnumValueLiteral BP_LANGUAGE_ENUM_SQLSERVER = new EnumValueLiteral("SQLSERVER",
            text("language_sqlserver", "Microsoft SQL Server"));
    public static final EnumValueLiteral BP_LANGUAGE_ENUM_POSTGRESQL = new EnumValueLiteral("POSTGRESQL",
            text("language_postgresql", "PostgreSQL"));
    /**
     * Built directly rather than through option(), because an enumerated option also takes the
     * EnumLiteral of its choices and a default choice, here the Oracle value. Its name and
     * description keys still follow the id_name and id_desc pattern.
     */
    public static final BridgeOptionLiteral BP_LANGUAGE = new BridgeOptionLiteral("Language",
            BridgeOptionType.ENUMERATED, text("Language_name", "Language"),
            text("Language_desc", "The SQL dialect of the script."),
            new BridgeOptionLiteral.EnumLiteral("Language", BP_LANGUAGE_ENUM_ORACLE, BP_LANGUAGE_ENUM_TERADATA,
                    BP_LANGUAGE_ENUM_HIVE, BP_LANGUAGE_ENUM_SQLSERVER, BP_LANGUAGE_ENUM_POSTGRESQL),
            BP_LANGUAGE_ENUM_ORACLE);

    /**
     * The numbers rise across levels in file order, from S0001 to D0007, so each id is unique
     * within the class.
     */
    public static final MessageLiteral STS_LOADING_METADATA_START = new MessageLiteral("MBI_DDLSC_S0001",
            text("sts_loading_metadata_start", "Loading the DDL script file '{0}'."), MessageLevel.STATUS);
    public static final MessageLiteral ERR_MISSING_REQUIRED_FILE = new MessageLiteral("MBI_DDLSC_E0002",
            text("err_missing_required_file", "The DDL script file '{0}' does not exist."), MessageLevel.ERROR);
    public static final MessageLiteral ERR_FILE_IS_DIR = new MessageLiteral("MBI_DDLSC_E0003",
            text("err_file_is_dir", "'{0}' is a folder, not a DDL script file."), MessageLevel.ERROR);
    public static final MessageLiteral ERR_FILE_IS_SYSTEM = new MessageLiteral("MBI_DDLSC_E0004",
            text("err_file_is_system", "'{0}' is a hidden or system file."), MessageLevel.ERROR);
    public static final MessageLiteral ERR_FAILED_LOAD_FILE = new MessageLiteral("MBI_DDLSC_E0005",
            text("err_failed_load_file", "The DDL script file '{0}' cannot be read."), MessageLevel.ERROR);
    public static final MessageLiteral WRN_UNSUPPORTED_ENCODING = new MessageLiteral("MBI_DDLSC_W0006",
            text("wrn_unsupported_encoding", "The encoding '{0}' is not supported and is ignored."),
            MessageLevel.WARNING);
    public static final MessageLiteral DBG_SUBSTITUTIONS = new MessageLiteral("MBI_DDLSC_D0007",
            text("dbg_substitutions", "Shell parameters substituted: {0}"), MessageLevel.DEBUG);
}
