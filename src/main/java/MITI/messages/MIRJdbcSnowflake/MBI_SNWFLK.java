/*
 * Holds static constants for a Snowflake JDBC import: six bridge option literals and one warning
 * message literal. Each option pairs an English label and a value type with the name, description
 * and default text literals taken from JdbcSnowflakeImportLiterals. Nothing here depends on call
 * order, since every value is built once when the class loads.
 */
package MITI.messages.MIRJdbcSnowflake;

import MITI.literals.JdbcSnowflakeImportLiterals;
import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

public class MBI_SNWFLK {

    /**
     * The prefix() method returns this string unchanged.
     */
    private static final String PREFIX = "JdbcSnowflakeImport";
    public static String prefix() {
        return PREFIX;
    }


    /**
     * Of the options, only this one is typed DIRECTORY.
     */
    public static final BridgeOptionLiteral BP_DRIVER_LOCATION = new BridgeOptionLiteral(
            "Driver location",
            BridgeOptionLiteral.BridgeOptionType.DIRECTORY,
            JdbcSnowflakeImportLiterals.BP_DRIVER_LOCATION_NAME,
            JdbcSnowflakeImportLiterals.BP_DRIVER_LOCATION_DESC,
            JdbcSnowflakeImportLiterals.BP_DRIVER_LOCATION_DEFAULT);

    /**
     * Exposes the host default on its own. It is the same literal that BP_HOST receives as its
     * default below.
     */
    public static final TextLiteralCollection.TextLiteral BP_HOST_DEFAULT = JdbcSnowflakeImportLiterals.BP_HOST_DEFAULT;
    public static final BridgeOptionLiteral BP_HOST = new BridgeOptionLiteral(
            "Host",
            BridgeOptionLiteral.BridgeOptionType.STRING,
            JdbcSnowflakeImportLiterals.BP_HOST_NAME,
            JdbcSnowflakeImportLiterals.BP_HOST_DESC,
            JdbcSnowflakeImportLiterals.BP_HOST_DEFAULT);

    /**
     * Warehouse, database, user and schema all pass null as the default. Driver location, host and
     * miscellaneous each pass a default literal.
     */
    public static final BridgeOptionLiteral BP_WAREHOUSE = new BridgeOptionLiteral(
            "Warehouse",
            BridgeOptionLiteral.BridgeOptionType.STRING,
            JdbcSnowflakeImportLiterals.BP_WAREHOUSE_NAME,
            JdbcSnowflakeImportLiterals.BP_WAREHOUSE_DESC,
            null);

    /**
     * Database and schema are typed REPOSITORY_SUBSET, while warehouse, user, host and
     * miscellaneous are typed STRING.
     */
    public static final BridgeOptionLiteral BP_DATABASE = new BridgeOptionLiteral(
            "Database",
            BridgeOptionLiteral.BridgeOptionType.REPOSITORY_SUBSET,
            JdbcSnowflakeImportLiterals.BP_DATABASE_NAME,
            JdbcSnowflakeImportLiterals.BP_DATABASE_DESC,
            null);

    public static final BridgeOptionLiteral BP_USER = new BridgeOptionLiteral(
            "User",
            BridgeOptionLiteral.BridgeOptionType.STRING,
            JdbcSnowflakeImportLiterals.BP_USER_NAME,
            JdbcSnowflakeImportLiterals.BP_USER_DESC,
            null);

    public static final BridgeOptionLiteral BP_SCHEMA = new BridgeOptionLiteral("Schema",
            BridgeOptionLiteral.BridgeOptionType.REPOSITORY_SUBSET,
            JdbcSnowflakeImportLiterals.BP_SCHEMA_NAME,
            JdbcSnowflakeImportLiterals.BP_SCHEMA_DESC,
            null);

    public static final BridgeOptionLiteral BP_MISCELLANEOUS = new BridgeOptionLiteral("Miscellaneous",
            BridgeOptionLiteral.BridgeOptionType.STRING,
            JdbcSnowflakeImportLiterals.BP_MISCELLANEOUS_NAME,
            JdbcSnowflakeImportLiterals.BP_MISCELLANEOUS_DESC,
            JdbcSnowflakeImportLiterals.BP_MISCELLANEOUS_DEFAULT);

    /**
     * Pairs the message code with its text literal and tags the message at WARNING level.
     */
    public static final MessageLiteral WRN_ISNOT_PARSED = new MessageLiteral(
            "MBI_SNWFLK_W003",
            JdbcSnowflakeImportLiterals.WRN_ISNOT_PARSED,
            MessageLiteral.MessageLevel.WARNING);
}
