/*
 * Declares the options and messages of the Qlik Sense import as static constants keyed in the
 * QlikSenseImport collection. option() derives three keys from an option id, while message() takes
 * the message id and its text key separately, so the two need not match. LITERALS sits above all
 * constants because each helper reads it during static initialization.
 */
package MITI.messages.MIRQlikSense;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages of the Qlik Sense imports.
 */
public class MBI_QS {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("QlikSenseImport") {
	};

	private static TextLiteral text(String key, String text) {
		return LITERALS.new TextLiteral(key, text);
	}

	private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
		return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description), text(id + "_default", ""));
	}

	/**
	 * For example, message("MBI_QS_S0001", "importing_file", ...) registers the text under
	 * importing_file and builds a STATUS message with the id MBI_QS_S0001.
	 */
	private static MessageLiteral message(String id, String key, String text, MessageLevel level) {
		return new MessageLiteral(id, text(key, text), level);
	}

	public static final BridgeOptionLiteral BP_DIRECTORY = option("Directory", BridgeOptionType.DIRECTORY,
			"The folder of the QVD files (also in its sub-folders) and of the app documents (*.qvf) to import.");
	public static final BridgeOptionLiteral BP_ENGINE_API_URL = option("Engine API URL", BridgeOptionType.STRING,
			"The websocket URL of the engine that opens the app documents by file name, e.g. ws://localhost:4848.");
	public static final BridgeOptionLiteral BP_MISCELLANEOUS = option("Miscellaneous", BridgeOptionType.STRING,
			"-backup <folder>: also saves the engine's answers there, one folder for each app.\n"
					+ "-restore <folder>: reads the apps from the answers saved there, with no engine.");

	/**
	 * Ids run from S0001 to W0008 in file order, each letter matching its level.
	 */
	public static final MessageLiteral IMPORTING_FILE = message("MBI_QS_S0001", "importing_file", "Importing '{0}'.",
			MessageLevel.STATUS);
	public static final MessageLiteral FILE_IMPORT_ERROR = message("MBI_QS_E0002", "file_import_error",
			"'{0}' cannot be imported.", MessageLevel.ERROR);
	/**
	 * The YES_CLOUD and NO_CLOUD pair cover the same missing reload log, but the first is an ERROR
	 * (E0003) and the second a WARNING (W0004) whose text falls back to the load script.
	 */
	public static final MessageLiteral LOG_FILE_IS_UNAVAILABLE_REQUIRE_YES_CLOUD = message("MBI_QS_E0003",
			"log_file_is_unavailable_require_yes_cloud",
			"The app '{0}' has no log of a successful reload, which the import requires.", MessageLevel.ERROR);
	public static final MessageLiteral LOG_FILE_IS_UNAVAILABLE_REQUIRE_NO_CLOUD = message("MBI_QS_W0004",
			"log_file_is_unavailable_require_no_cloud",
			"The app '{0}' has no log of a successful reload: its sources are read from its load script.",
			MessageLevel.WARNING);
	/**
	 * Per the text, {0} is the document that reads and {1} the source it reads.
	 */
	public static final MessageLiteral PROCESSING_MODEL_SOURCE = message("MBI_QS_I0005", "processing_model_source",
			"'{0}' reads '{1}'.", MessageLevel.INFO);
	public static final MessageLiteral MODEL_SOURCE_NOT_READABLE = message("MBI_QS_W0006", "model_source_not_readable",
			"The source '{0}' cannot be read.", MessageLevel.WARNING);
	public static final MessageLiteral MODEL_SOURCE_MISSING = message("MBI_QS_W0007", "model_source_missing",
			"The source '{0}' is not among the imported documents.", MessageLevel.WARNING);
	public static final MessageLiteral MODIFICATION_TIME_MISSING = message("MBI_QS_W0008", "modification_time_missing",
			"'{0}' has no modification time: the current time is used.", MessageLevel.WARNING);
}
