/*
 * Holds texts, options and messages that several JDBC imports share, in the JdbcCommonImport
 * collection. BP_MISCELLANEOUS_DESC is a bare text literal, so another class can reuse it as the
 * description of its own option. Because text() reads LITERALS, that field precedes the static
 * block and every constant.
 */
package MITI.messages.MIRJdbcCommon;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages shared by the JDBC import bridges.
 */
public class MBI_JDBC4 {
    private static final String PREFIX = "JdbcCommonImport";
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
    };

    /**
     * Returns the collection's name for callers outside this class.
     */
    public static String prefix() {
        return PREFIX;
    }

    private static TextLiteral text(String key, String text) {
        return LITERALS.new TextLiteral(key, text);
    }

    /**
     * Keys follow id_name, id_desc and id_default, so "Password" gives "Password_name", whose text
     * is Password.
     */
    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description),
                text(id + "_default", ""));
    }

    /** The texts that the descriptions of the JDBC bridges' driver location options begin with. */
    static {
        // The literals built here are not stored in any field, so only their construction against
        // LITERALS remains. That construction runs in file order, after LITERALS and before
        // BP_MISCELLANEOUS_DESC.
        text("common_driver_location_desc1", "The folder of the JDBC driver's jar files, which can be downloaded from");
        text("common_driver_location_desc2", "The jar files must hold the driver class");
        text("common_driver_location_desc3", "When no folder is given, the driver is looked for on the class path.");
    }

    /**
     * A TextLiteral rather than an option, so another class can pair this shared description with
     * name and default keys of its own collection.
     */
    public static final TextLiteral BP_MISCELLANEOUS_DESC = text("bp_miscellaneous_desc",
            "-s: import the system schemas too.\n"
                    + "-multiModel: one model per schema, and a data integration model per stored procedure; "
                    + "a second import reuses the procedure models of the schemas whose definitions are unchanged.");

    public static final BridgeOptionLiteral BP_PASSWORD = option("Password", BridgeOptionType.PASSWORD,
            "The password of the database user.");
    public static final BridgeOptionLiteral BP_TABLES = option("Tables", BridgeOptionType.REPOSITORY_SUBSET,
            "The tables and views to import, as SQL LIKE patterns separated by ';', e.g. CUST%; NOT %_OLD. "
                    + "Empty imports all.");

    /**
     * Ids carry the level letter: S0001 is STATUS, then E0002 to E0004 are ERROR.
     */
    public static final MessageLiteral STS_JDBC_URL = new MessageLiteral("MBI_JDBC4_S0001",
            text("sts_jdbc_url", "Connecting to {0} with the driver {1}."), MessageLevel.STATUS);
    public static final MessageLiteral ERR_DRIVER_NOT_FOUND = new MessageLiteral("MBI_JDBC4_E0002",
            text("err_driver_not_found", "The JDBC driver class '{0}' is not on the class path."), MessageLevel.ERROR);
    public static final MessageLiteral ERR_CONNECTION = new MessageLiteral("MBI_JDBC4_E0003",
            text("err_connection", "Cannot connect to {0}: {1}"), MessageLevel.ERROR);
    public static final MessageLiteral ERR_MODEL_LOADING = new MessageLiteral("MBI_JDBC4_E0004",
            text("err_model_loading", "Failed to load the model of {0}: {1}"), MessageLevel.ERROR);
}
