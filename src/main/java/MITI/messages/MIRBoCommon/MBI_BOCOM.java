/*
 * Binds the BoCommon texts to the message and option objects the rest of the program reports with.
 * Each MessageLiteral pairs a text from BoCommonLiterals with a unique identifier and a severity
 * level, and one BridgeOptionLiteral builds a string-valued option from a name, description and
 * default text. Reading any constant here first initializes BoCommonLiterals, because every
 * initializer reads its static fields.
 */
package MITI.messages.MIRBoCommon;

import MITI.literals.BoCommonLiterals;
import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.MessageLiteral;

public class MBI_BOCOM {
    private static final String PREFIX = "BoCommon";
    /**
     * Returns the same string BoCommonLiterals passes to its superclass constructor.
     */
    public static String prefix() {
        return PREFIX;
    }
    /**
     * The first argument is the option's fixed name; its shown name, help text and default all
     * come from the literal collection.
     */
    public static final BridgeOptionLiteral BP_MISCELLANEOUS = new BridgeOptionLiteral(
        "Miscellaneous",
        BridgeOptionLiteral.BridgeOptionType.STRING,
        BoCommonLiterals.BP_MISCELLANEOUS_NAME,
        BoCommonLiterals.BP_MISCELLANEOUS_DESC,
        BoCommonLiterals.BP_MISCELLANEOUS_DEFAULT
    );
    public static final MessageLiteral BO_CONFIGURATION_ERROR = new MessageLiteral(
        "MBI_BOCOM_E0001",
        BoCommonLiterals.BO_CONFIGURATION_ERROR,
        MessageLiteral.MessageLevel.ERROR
    );
    public static final MessageLiteral ERROR_SAVING_CONNECTIONS = new MessageLiteral(
        "MBI_BOCOM_E0002",
        BoCommonLiterals.ERROR_SAVING_CONNECTIONS,
        MessageLiteral.MessageLevel.ERROR
    );
    public static final MessageLiteral ERROR_LOADING_CONNECTIONS = new MessageLiteral(
        "MBI_BOCOM_E0003",
        BoCommonLiterals.ERROR_LOADING_CONNECTIONS,
        MessageLiteral.MessageLevel.ERROR
    );
    public static final MessageLiteral WRN_CONNECTION_TYPE_UNKNOWN = new MessageLiteral(
        "MBI_BOCOM_W0004",
        BoCommonLiterals.WRN_CONNECTION_TYPE_UNKNOWN,
        MessageLiteral.MessageLevel.WARNING
    );
    public static final MessageLiteral WRN_NETWORK_LAYER_UNKNOWN = new MessageLiteral(
        "MBI_BOCOM_W0005",
        BoCommonLiterals.WRN_NETWORK_LAYER_UNKNOWN,
        MessageLiteral.MessageLevel.WARNING
    );
    public static final MessageLiteral DETECTED_SERVER_VERSION = new MessageLiteral(
        "MBI_BOCOM_I0006",
        BoCommonLiterals.DETECTED_SERVER_VERSION,
        MessageLiteral.MessageLevel.INFO
    );
    public static final MessageLiteral UNSUPPORTED_JAVA_VERSION = new MessageLiteral(
        "MBI_BOCOM_W0007",
        BoCommonLiterals.UNSUPPORTED_JAVA_VERSION,
        MessageLiteral.MessageLevel.WARNING
    );
    /**
     * Reported as a warning: both the W identifier and the WARNING level say so, whatever the
     * constant name suggests.
     */
    public static final MessageLiteral ERR_CONNECTING_TO_URL = new MessageLiteral(
        "MBI_BOCOM_W0008",
        BoCommonLiterals.ERR_CONNECTING_TO_URL,
        MessageLiteral.MessageLevel.WARNING
    );
    public static final MessageLiteral DETECTED_BO_JAVA_SDK = new MessageLiteral(
        "MBI_BOCOM_I0009",
        BoCommonLiterals.DETECTED_BO_JAVA_SDK,
        MessageLiteral.MessageLevel.INFO
    );
    /**
     * Both detection failures are errors, while the successful detections above are informational.
     */
    public static final MessageLiteral COULD_NOT_DETECT_BO_JAVA_SDK = new MessageLiteral(
        "MBI_BOCOM_E0010",
        BoCommonLiterals.COULD_NOT_DETECT_BO_JAVA_SDK,
        MessageLiteral.MessageLevel.ERROR
    );
    public static final MessageLiteral COULD_NOT_DETECT_BO_INSTALLATION = new MessageLiteral(
        "MBI_BOCOM_E0011",
        BoCommonLiterals.COULD_NOT_DETECT_BO_INSTALLATION,
        MessageLiteral.MessageLevel.ERROR
    );
}
