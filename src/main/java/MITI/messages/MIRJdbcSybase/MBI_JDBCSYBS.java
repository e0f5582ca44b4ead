/*
 * Describes the connection and filter settings of the Sybase import as static option constants in
 * the JdbcSybaseImport collection. Every option but Miscellaneous goes through option(), which
 * derives its keys from the id. Miscellaneous borrows its description from MBI_JDBC4, so
 * initializing that field also initializes MBI_JDBC4.
 */
package MITI.messages.MIRJdbcSybase;

import MITI.messages.MIRJdbcCommon.MBI_JDBC4;
import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options of the Sybase ASE import bridge.
 */
public class MBI_JDBCSYBS {
    private static final String PREFIX = "JdbcSybaseImport";
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
    };

    public static String prefix() {
        return PREFIX;
    }

    private static TextLiteral text(String key, String text) {
        return LITERALS.new TextLiteral(key, text);
    }

    /**
     * For "Host" the keys are "Host_name", "Host_desc" and "Host_default".
     */
    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description),
                text(id + "_default", ""));
    }

    public static final BridgeOptionLiteral BP_HOST_SYBASE = option("Host", BridgeOptionType.STRING,
            "The host name or IP address of the Sybase server, or a whole JDBC URL such as "
                    + "jdbc:sybase:Tds:host:5000/database.");
    public static final BridgeOptionLiteral BP_PORT_SYBASE = option("Port", BridgeOptionType.STRING,
            "The port of the Sybase server, e.g. 5000.");
    public static final BridgeOptionLiteral BP_USER = option("User", BridgeOptionType.STRING,
            "The database user.");
    /**
     * Typed REPOSITORY_SUBSET like the schema filter, even though its text also picks the one
     * database to connect to.
     */
    public static final BridgeOptionLiteral BP_SYBASE_DATABASE = option("Database", BridgeOptionType.REPOSITORY_SUBSET,
            "The database to import, as a filter of names separated by ';'. The first name without a wildcard "
                    + "is the database connected to; without one, the login's default database.");
    public static final BridgeOptionLiteral BP_SYBASE_SCHEMA = option("Schema", BridgeOptionType.REPOSITORY_SUBSET,
            "The schemas (owners) to import, as SQL LIKE patterns separated by ';', e.g. dbo; S%; NOT %_OLD. "
                    + "Empty imports every schema but the system ones.");
    /**
     * The name and default keys live in this class's collection, while the description is the
     * literal owned by MBI_JDBC4's collection, so its text is shared with any class that uses that
     * literal.
     */
    public static final BridgeOptionLiteral BP_MISCELLANEOUS = new BridgeOptionLiteral("Miscellaneous",
            BridgeOptionType.STRING, text("Miscellaneous_name", "Miscellaneous"), MBI_JDBC4.BP_MISCELLANEOUS_DESC,
            text("Miscellaneous_default", ""));
}
