/*
 * Holds the fixed English texts for a shared set of bridge messages and one option, each
 * registered as a TextLiteral under a lowercase key in a single collection. A private constructor
 * and a static field create exactly one collection, and every public constant is an inner
 * TextLiteral bound to it through collection.new. Callers either read a constant directly or fetch
 * one by key through get, which delegates to that same collection.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

public class BoCommonLiterals extends TextLiteralCollection {
    /**
     * Private, so the only instance is the one stored in collection below; the name passed up is
     * the same string MBI_BOCOM returns from prefix.
     */
    private BoCommonLiterals() {
        super("BoCommon");
    }

    /**
     * Must stay above every TextLiteral constant: static initializers run in textual order, so if
     * this field were declared later it would still be null when collection.new runs, and class
     * initialization would fail with a NullPointerException.
     */
    private static TextLiteralCollection collection = new BoCommonLiterals();
    /**
     * Each literal takes a lowercase key and its text; this name, the description and the default
     * below are combined into one option in MBI_BOCOM.
     */
    public static final TextLiteral BP_MISCELLANEOUS_NAME = collection.new TextLiteral(
        "bp_miscellaneous_name", 
        "Miscellaneous"
    ); 
    /**
     * The description spans many lines joined with \n and embeds ${...} tokens, which this class
     * stores unchanged as part of the text.
     */
    public static final TextLiteral BP_MISCELLANEOUS_DESC = collection.new TextLiteral (
        "bp_miscellaneous_desc", 
        "${BridgeLib.bp_misc_common_import_options}\n" +
        "\n" +
        "BUSINESS OBJECTS OPTIONS\n" + 
        "Note that the ${BridgeLib.import_bridge_name}'s default JRE may not be compatible with SAP BusinessObjects depending on:\n" + 
        "- the JRE version: e.g. OpenJDK 11 instead of Oracle or SAP JVM 8\n" + 
        "- the JRE architecture: \n" +
        "For XI versions 4.2 and older, a 32 bit JRE is needed for BusinessObjects Universes that use ODBC/OLE DB connections,\n" +
        "Therefore, the ${BridgeLib.import_bridge_name} should use the JRE delivered with BusinessObjects, e.g.\n" +
        "\"C:\\Program Files (x86)\\SAP BusinessObjects\\SAP BusinessObjects Enterprise XI 4.0\\win32_x86\\jre8\\bin\\java.exe\"\n" +
        "For XI versions 4.3 and newer, a 64 bit SAP JRE is needed for BusinessObjects Universes that use ODBC/OLE DB connections,\n" + 
        "Therefore, the ${BridgeLib.import_bridge_name} should use the JRE delivered with BusinessObjects, e.g.\n" +
        "\"C:\\Program Files (x86)\\SAP BusinessObjects\\SAP BusinessObjects Enterprise XI 4.0\\win64_x64\\sapjvm\\jre\\bin\\java.exe\" \n" + 
        "\n" + 
        "In addition, a BusinessObjects repository may contain two types of Universes that may have different JRE requirements:\n" +
        "- a classic BusinessObjects Designer's universe.UNV for which is read by a C++ COM based ${BridgeLib.import_bridge_name}.\n" +
        "- the newer BusinessObjects Information Design Tool (IDT)'s universe.UNX for which a specific JRE can specified as defined below: \n" +
        "\n" + 
        "-businessobjects.idt.java32.memory <path> (previously -idtJre32m)\n" +
        "Sets the maximum size of the memory used by the JRE for IDT, e.g.\n" + 
        "-businessobjects.idt.java32.memory 1G\n" +
        "-businessobjects.idt.java32.memory 1024M"
    ); 
    /**
     * Empty default text for the option built from these three literals.
     */
    public static final TextLiteral BP_MISCELLANEOUS_DEFAULT = collection.new TextLiteral(
        "bp_miscellaneous_default", 
        ""
    );

    /**
     * Message texts from here on carry placeholders {0} and {1} that stand for the first and
     * second argument, e.g. in the two connection-file errors the file name comes first and the
     * cause second.
     */
    public static final TextLiteral BO_CONFIGURATION_ERROR = collection.new TextLiteral(
        "bo_configuration_error",
        "BO configuration error: {0}"
    );
    public static final TextLiteral ERROR_SAVING_CONNECTIONS = collection.new TextLiteral(
        "error_saving_connections",
        "Error saving connections to file '{0}': {1}"
    );
    public static final TextLiteral ERROR_LOADING_CONNECTIONS = collection.new TextLiteral(
        "error_loading_connections",
        "Error loading connections from file '{0}': {1}"
    );
    public static final TextLiteral WRN_CONNECTION_TYPE_UNKNOWN = collection.new TextLiteral(
        "wrn_connection_type_unknown",
        "Unknown connection type '{0}'"
    );
    public static final TextLiteral WRN_NETWORK_LAYER_UNKNOWN = collection.new TextLiteral(
        "wrn_network_layer_unknown",
        "Unknown network layer '{0}'"
    );
    public static final TextLiteral DETECTED_SERVER_VERSION = collection.new TextLiteral(
        "detected_server_version",
        "Detected server version {0}"
    );
    public static final TextLiteral UNSUPPORTED_JAVA_VERSION = collection.new TextLiteral(
        "unsupported_java_version",
        "Detected java version {0}, BusinessObjects requires java version {1}"
    );
    public static final TextLiteral ERR_CONNECTING_TO_URL = collection.new TextLiteral(
        "err_connecting_to_url",
        "Error connecting to URL '{0}'. {1}"
    );
    public static final TextLiteral DETECTED_BO_JAVA_SDK = collection.new TextLiteral(
        "detected_bo_java_sdk",
        "Detected BusinessObjects Java API path: {0}"
    );
    /**
     * The two detection failures share their first sentence and differ only in the advice given;
     * this one points the user at the 'Java API path' parameter.
     */
    public static final TextLiteral COULD_NOT_DETECT_BO_JAVA_SDK = collection.new TextLiteral(
        "could_not_detect_bo_java_sdk",
        "Could not detect BusinessObjects installation. Please specify a value for the 'Java API path' parameter."
    );
    public static final TextLiteral COULD_NOT_DETECT_BO_INSTALLATION = collection.new TextLiteral(
        "could_not_detect_bo_installation",
        "Could not detect BusinessObjects installation. Please verify the BusinessObjects client software is correctly installed."
    );

	/**
	 * Delegates the lookup to the single shared collection that all constants above were created
	 * on; keys are the lowercase strings given as each constant's first argument.
	 */
	public static final TextLiteral get(String key) {
		return collection.getLiteral(key);
	}
}
