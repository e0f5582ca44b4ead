/*
 * Defines the version, connection and selection options and the messages shared by the Cognos
 * repository bridges. Three private helpers build the texts in one collection: text() makes a
 * keyed literal, option() a plain option from its id, and version() an enumeration value. Static
 * fields initialize top to bottom, so LITERALS and the version values must stay above the fields
 * that use them.
 */
package MITI.messages.MIRCognosRepositoryCommon;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.BridgeOptionLiteral.EnumValueLiteral;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages shared by the Cognos repository bridges.
 */
public class MBI_COGNR {
    private static final String PREFIX = "CognosRepositoryCommon";
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
    };

    private static TextLiteral text(String key, String text) {
        return LITERALS.new TextLiteral(key, text);
    }

    /**
     * The id is both the shown name and the key prefix, so "Model" yields keys Model_name,
     * Model_desc and Model_default, the last with an empty text.
     */
    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description),
                text(id + "_default", ""));
    }

    /**
     * Keys get a version_ prefix, e.g. id 8.4 becomes key version_8.4 with the text Cognos 8.4.
     */
    private static EnumValueLiteral version(String id, String name) {
        return new EnumValueLiteral(id, text("version_" + id, name));
    }

    /**
     * BP_VERSION below reads these values while the class initializes, so they must stay declared
     * above it.
     */
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_AUTO_DETECT = version("auto", "Auto detect");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_11 = version("11", "Cognos 11");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_10 = version("10", "Cognos 10");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_8_4 = version("8.4", "Cognos 8.4");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_8_3 = version("8.3", "Cognos 8.3");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_8 = version("8", "Cognos 8");
    public static final EnumValueLiteral BP_VERSION_ENUM_COGNOS_REPORTNET_1_X = version("1.x", "ReportNet 1.x");
    /**
     * Built directly instead of through option() because it carries the enumeration. Its keys
     * Version_name and Version_desc follow the same id-plus-suffix form, the values appear in the
     * listed order, and the auto-detect value is passed again on its own as the last argument.
     */
    public static final BridgeOptionLiteral BP_VERSION = new BridgeOptionLiteral("Version", BridgeOptionType.ENUMERATED,
            text("Version_name", "Version"), text("Version_desc", "The version of the Cognos server."),
            new BridgeOptionLiteral.EnumLiteral("Version", BP_VERSION_ENUM_COGNOS_AUTO_DETECT, BP_VERSION_ENUM_COGNOS_11,
                    BP_VERSION_ENUM_COGNOS_10, BP_VERSION_ENUM_COGNOS_8_4, BP_VERSION_ENUM_COGNOS_8_3,
                    BP_VERSION_ENUM_COGNOS_8, BP_VERSION_ENUM_COGNOS_REPORTNET_1_X),
            BP_VERSION_ENUM_COGNOS_AUTO_DETECT);
    public static final BridgeOptionLiteral BP_DISPATCHER_URL = option("Dispatcher URL", BridgeOptionType.STRING,
            "The URL of the Cognos dispatcher, e.g. http://host:9300/p2pd/servlet/dispatch.");
    public static final BridgeOptionLiteral BP_SDK_DIRECTORY = option("Cognos SDK directory", BridgeOptionType.DIRECTORY,
            "The folder of the Cognos SDK jars; empty uses the bridge's folder for the version.");
    public static final BridgeOptionLiteral BP_MODEL = option("Model", BridgeOptionType.REPOSITORY_MODEL,
            "The model to import.");
    public static final BridgeOptionLiteral BP_REPORT = option("Report", BridgeOptionType.REPOSITORY_MODEL,
            "The report to import.");
    public static final BridgeOptionLiteral BP_REPOSITORY_SUBSET = option("Repository subset",
            BridgeOptionType.REPOSITORY_SUBSET, "The models and reports to import.");
    public static final BridgeOptionLiteral BP_ADD_DEPENDENT_OBJECTS = option("Add dependent objects",
            BridgeOptionType.BOOLEAN, "Also imports the objects that the selected ones depend on.");

    /**
     * Ids keep numbering across levels and carry the letter of their level: I0001 and I0002 are
     * info, W0003 is a warning, and E0004 and E0005 are errors.
     */
    public static final MessageLiteral COGNOS_VERSION = new MessageLiteral("MBI_COGNR_I0001",
            text("cognos_version", "Cognos version text: {0}"), MessageLevel.INFO);
    public static final MessageLiteral DETECTED_VERSION = new MessageLiteral("MBI_COGNR_I0002",
            text("detected_version", "Detected Cognos version {0}."), MessageLevel.INFO);
    public static final MessageLiteral WRN_COULD_NOT_AUTO_DETECT_COGNOS_VERSION = new MessageLiteral("MBI_COGNR_W0003",
            text("wrn_could_not_auto_detect_cognos_version", "Could not detect the Cognos version; using {0}."),
            MessageLevel.WARNING);
    public static final MessageLiteral ERR_LIBRARIES_MISSING = new MessageLiteral("MBI_COGNR_E0004",
            text("err_libraries_missing", "Cognos SDK library directory {0} not found."), MessageLevel.ERROR);
    /**
     * The whole text is the placeholder {0}, so this message shows exactly the argument it is
     * given.
     */
    public static final MessageLiteral ERR_GENERIC_ERROR = new MessageLiteral("MBI_COGNR_E0005",
            text("err_generic_error", "{0}"), MessageLevel.ERROR);
}
