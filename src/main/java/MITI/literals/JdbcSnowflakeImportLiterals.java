/*
 * Holds the user-facing texts of a JDBC import bridge for Snowflake: its main help page, plus a
 * name, help text and usually a default for each connection parameter, and one warning. Each text
 * is a TextLiteral built against a single shared collection instance, with a key string and an
 * English text. Callers read the texts either through the public static fields or by key through
 * get. Several texts hold ${Collection.key} placeholders that point at other collections such as
 * BridgeLib and JdbcCommonImport; this class stores them as written and does not expand them.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

/**
 * TextLiteral is created with the qualified form COLLECTION.new, so it is an inner class of
 * TextLiteralCollection and each literal below is bound to the one instance held in COLLECTION.
 */
public class JdbcSnowflakeImportLiterals extends TextLiteralCollection {

    /**
     * Private, so the only instance is the one created for COLLECTION; the name passed up has the
     * same form as the prefixes used in ${...} placeholders, such as JdbcCommonImport.
     */
    private JdbcSnowflakeImportLiterals() {
        super("JdbcSnowflakeImport");
    }

    /**
     * Must stay above every TextLiteral field, because static initializers run in textual order; a
     * literal declared first would evaluate COLLECTION.new while COLLECTION is still null and
     * throw NullPointerException during class initialization.
     */
    private static TextLiteralCollection COLLECTION = new JdbcSnowflakeImportLiterals();

    /**
     * Each key string is the field name in lower case, for example
     * bridge_spec_jdbcsnowflake_import_description; every literal in this class keeps that pattern
     * and all keys are distinct. The text block strips the common indentation and the trailing
     * spaces on the blank lines, and it ends without a line break because the closing quotes
     * follow the last placeholder. The -describe.function option named here is also documented
     * under the Miscellaneous parameter, so the two texts should change together.
     */
    public static final TextLiteral BRIDGE_SPEC_JDBCSNOWFLAKE_IMPORT_DESCRIPTION = COLLECTION.new TextLiteral("bridge_spec_jdbcsnowflake_import_description",
            """
                    This ${BridgeLib.import_bridge_name} uses a JDBC connection to a SNOWFLAKE database server to extract all its metadata (e.g. Schemas, Tables, Columns, Data Types.) and parse any SQL (e.g. Views, Stored Procedures) to produce the data flow lineage.
                                        
                    This ${BridgeLib.import_bridge_name} imports the database server metadata as multi models with one model per schema. Further imports (incremental harvesting) will detect changes in schema to only import changed schemas (reusing already harvested unchanged schemas).
                                        
                    ${BridgeLib.bridge_spec_common_requirements_header}
                    Minimal supported database version is 8.4.
                                        
                    See the Driver Location parameter for any JDBC driver requirements.
                                        
                    See the ${BridgeLib.bridge_spec_common_permissions_header} section below.
                                        
                    ${BridgeLib.bridge_spec_common_authentication_methods_header}
                    n/a
                                        
                    ${BridgeLib.bridge_spec_common_permissions_header}
                    ${BridgeLib.bridge_spec_common_permissions_read_only_disclaimer}
                                        
                    In case of the Snowflake Database:
                    The User should have a security Role with the following privileges for the current and future databases, schemas, tables, views, materialized views, functions, procedures, sequences, streams, tasks, stages, and pipes:
                    grant usage on warehouse <warehouse_name> to role <role_name>;
                    grant usage on database <database_name> to role <role_name>;
                    grant usage on all schemas in database <database_name> to role <role_name>;
                    grant references on all tables in schema <schema_name> to role <role_name>;
                    grant references on all views in schema <schema_name> to role <role_name>;
                    grant references on all materialized views in schema <schema_name> to role <role_name>;
                    grant usage on all functions in schema <schema_name> to role <role_name>;
                    grant usage on all procedures in schema <schema_name> to role <role_name>;
                    grant usage on all sequences in schema <schema_name> to role <role_name>;
                    grant SELECT on all streams in schema <schema_name> to role <role_name>;
                    grant monitor on all tasks in schema <schema_name> to role <role_name>;
                    grant usage on all stages in schema <schema_name> to role <role_name>;
                    grant monitor on pipe <pipe_name> to role <role_name>;
                                        
                    grant usage on future schemas in database <database_name> to role <role_name>;
                    grant references on future tables in schema <schema_name> to role <role_name>;
                    grant references on future views in schema <schema_name> to role <role_name>;
                    grant references on future materialized views in schema <schema_name> to role <role_name>;
                    grant usage on future functions in schema <schema_name> to role <role_name>;
                    grant usage on future procedures in schema <schema_name> to role <role_name>;
                    grant usage on future sequences in schema <schema_name> to role <role_name>;
                    grant SELECT on future streams in schema <schema_name> to role <role_name>;
                    grant monitor on future tasks in schema <schema_name> to role <role_name>;
                    grant usage on future stages in schema <schema_name> to role <role_name>;
                    grant monitor on future pipes in schema <schema_name> to role <role_name>;
                                        
                    When the User is not privileged to get function and procedure definitions in bulk, specify the -describe.function option in the Miscellaneous parameter to extract these definitions using DESCRIBE FUNCTION commands. It will slow down the import when there are a lot of functions and procedures.
                                        
                    ${BridgeLib.bridge_spec_common_faq_header}
                    Q: How to overcome this error "SqlException was thrown: SQL error (Cannot perform SELECT. This session does not have a current database."?
                    A: Review the Host parameter for correct syntax of your host name, as there is an error present.
                                        
                    ${BridgeLib.bridge_spec_common_limitations_header}
                                        
                    ${BridgeLib.bridge_spec_common_support_header}""");

    /**
     * Parameters are described by groups of literals sharing a prefix: _NAME is the label, _DESC
     * the help text and _DEFAULT the initial value; Warehouse and Schema have only _NAME and
     * _DESC.
     */
    public static final TextLiteral BP_DRIVER_LOCATION_NAME = COLLECTION.new TextLiteral("bp_driver_location_name",
            "Driver location");

    /**
     * Each line begins with a shared sentence from the common JDBC collection and then adds the
     * Snowflake detail, namely the word Maven and the driver class name
     * net.snowflake.client.jdbc.SnowflakeDriver.
     */
    public static final TextLiteral BP_DRIVER_LOCATION_DESC = COLLECTION.new TextLiteral("bp_driver_location_desc",
            """
                    ${JdbcCommonImport.common_driver_location_desc1} Maven.
                                        
                    ${JdbcCommonImport.common_driver_location_desc2} 'net.snowflake.client.jdbc.SnowflakeDriver'.
                                        
                    ${JdbcCommonImport.common_driver_location_desc3}""");

    public static final TextLiteral BP_DRIVER_LOCATION_DEFAULT = COLLECTION.new TextLiteral("bp_driver_location_default",
            "");

    public static final TextLiteral BP_HOST_NAME = COLLECTION.new TextLiteral("bp_host_name",
            "Host");

    public static final TextLiteral BP_HOST_DESC = COLLECTION.new TextLiteral("bp_host_desc",
            """
                    The host name used by JDBC to connect to the database server (localhost by default) e.g.

                    MyDatabaseServer.com

                    or its IP address, e.g.

                    203.0.113.2

                    or its fully qualified JDBC connection string, e.g.

                    jdbc:snowflake://xyz.snowflakecomputing.com/?warehouse=mywh&db=mydb""");

    /**
     * Matches the default of localhost stated in the Host help text above, so the two should
     * change together.
     */
    public static final TextLiteral BP_HOST_DEFAULT = COLLECTION.new TextLiteral("bp_host_default",
            "localhost");

    public static final TextLiteral BP_WAREHOUSE_NAME = COLLECTION.new TextLiteral("bp_warehouse_name",
            "Warehouse");

    public static final TextLiteral BP_WAREHOUSE_DESC = COLLECTION.new TextLiteral("bp_warehouse_desc",
            """
                    The name of the warehouse instance to import.""");

    public static final TextLiteral BP_DATABASE_NAME = COLLECTION.new TextLiteral("bp_database_name",
            "Databases");

    /**
     * Names a semicolon as the list separator and uses the same LIKE pattern rules as the Schema
     * parameter, which it cites instead of repeating them.
     */
    public static final TextLiteral BP_DATABASE_DESC = COLLECTION.new TextLiteral("bp_database_desc",
            """
                    Name(s) of the database(s) you want to import. Separate names in the list with a semi-colon (;).

                    When you want to import all databases in the warehouse leave the parameter empty.

                    To specify the name of the database you would like to use for authentication, you may set the user default name space in Snowflake (e.g. ALTER USER myUser SET DEFAULT_NAMESPACE = CONNECTION_DB ;) or by entering it in the Host parameter using the JDBC connection string format (e.g. https://123.us-east-2.aws.snowflakecomputing.com/?db=CONNECTION_DB), lastly you may define the name under the Databases parameter.

                    You can use SQL LIKE patterns to identify names of databases. See the Schema parameter documentation for details.""");

    public static final TextLiteral BP_DATABASE_DEFAULT = COLLECTION.new TextLiteral("bp_database_default",
            "");

    public static final TextLiteral BP_USER_NAME = COLLECTION.new TextLiteral("bp_user_name",
            "User");

    /**
     * States that a user name inside a full JDBC string in Host takes priority over this
     * parameter, and links to the permissions section of the main help text.
     */
    public static final TextLiteral BP_USER_DESC = COLLECTION.new TextLiteral("bp_user_desc",
            """
                    The user name used by JDBC to connect to the database server.

                    This parameter is ignored if the Host parameter is based on a fully qualified JDBC connection string that includes the user name.

                    Refer to the ${BridgeLib.bridge_spec_common_permissions_header} section of this ${BridgeLib.import_bridge_name}'s main documentation.""");

    public static final TextLiteral BP_USER_DEFAULT = COLLECTION.new TextLiteral("bp_user_default",
            "");

    public static final TextLiteral BP_SCHEMA_NAME = COLLECTION.new TextLiteral("bp_schema_name",
            "Schema");

    /**
     * Documents the filter grammar. Entries are joined with OR for inclusion, and entries starting
     * with NOT are joined with AND. For example, A%; %B; NOT %SYS gives (name like A% or name like
     * %B) and (name NOT like %SYS). Single quotes wrap names that contain spaces.
     */
    public static final TextLiteral BP_SCHEMA_DESC = COLLECTION.new TextLiteral("bp_schema_desc",
            """
                    The subset of schemas to import expressed as a semicolon separated list of schemas, e.g.
                    schema1; schema2

                    All user schemas are imported if that list is empty.

                    All system schemas (e.g. SysAdmin) and objects are ignored by default. If system schemas are needed, use the Miscellaneous parameter option -s.

                    Schema name patterns using the syntax rules used by the LIKE operator in SQL:

                    - Inclusion syntax:
                    using %, e.g.
                    A%; %B; %C%; D
                    - start with A or
                    - end with B or
                    - contain C or
                    - equal D

                    - Exclusion syntax:
                    using NOT, e.g.
                    A%; %B; NOT %SYS; NOT 'SYS%'
                    - WHERE (name like A% or name like %B)
                    - and (name NOT like %SYS)
                    - and (name NOT like 'SYS%')

                    - Special characters:
                    using single quote, e.g.
                    OneWord%; 'Two Words%'""");

    public static final TextLiteral BP_MISCELLANEOUS_NAME = COLLECTION.new TextLiteral("bp_miscellaneous_name",
            "Miscellaneous");

    /**
     * An empty line follows the opening quotes, so the string starts with a line break before the
     * shared miscellaneous text. The three Snowflake options are then appended:
     * -describe.function, -external_tables and -show.columns.
     */
    public static final TextLiteral BP_MISCELLANEOUS_DESC = COLLECTION.new TextLiteral("bp_miscellaneous_desc",
            """

                    ${JdbcCommonImport.bp_miscellaneous_desc}

                    -describe.function
                    Extract function definitions using DESCRIBE FUNCTION commands for the user that does not have privileges to get these definitions in bulk. Can slow down the import when there are a lot of functions.

                    -external_tables
                    Extract external table metadata using system view external_tables

                    -show.columns
                    Extract column metadata using SHOW COLUMNS commands for the user that does not have privileges to get the column metadata in bulk. Can slow down the import when there are a lot of schemas.""");

    public static final TextLiteral BP_MISCELLANEOUS_DEFAULT = COLLECTION.new TextLiteral("bp_miscellaneous_default",
            "");

    /**
     * The text holds three positional slots, {0}, {1} and {2}, that the caller fills when it
     * raises the warning.
     */
    public static final TextLiteral WRN_ISNOT_PARSED = COLLECTION.new TextLiteral("wrn_isnot_parsed",
            "The '{0}' procedure '{1}' is not parsed: '{2}'.");


    /**
     * Looks up a literal by its key string rather than by field. Calling it first triggers class
     * initialization, so COLLECTION and every literal above exist before getLiteral runs.
     */
    public static final TextLiteral get(String key) {
        return COLLECTION.getLiteral(key);
    }
}
