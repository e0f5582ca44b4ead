/*
 * Declares the options and messages of the SSIS package import as static constants keyed in one
 * collection. The option() helper derives the name, description and default keys from each id.
 * Both helpers read LITERALS, which must stay above the constants because static initializers run
 * in order.
 */
package MITI.messages.MIRMicrosoftSqlServerIs;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages of the SQL Server Integration Services (SSIS) package import.
 */
public class MBC_SSISDX {
	private static final String PREFIX = "MicrosoftSqlServerIsImport";
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
	};

	private static TextLiteral text(String key, String text) {
		return LITERALS.new TextLiteral(key, text);
	}

	/**
	 * For example, "Variable values file" yields the keys "Variable values file_name", "Variable
	 * values file_desc" and "Variable values file_default".
	 */
	private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
		return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description),
				text(id + "_default", ""));
	}

	/**
	 * The FILE and DIRECTORY types tell the two inputs apart, and the precedence between them is
	 * stated in the description text.
	 */
	public static final BridgeOptionLiteral BP_FILE_I = option("File", BridgeOptionType.FILE,
			"The SSIS package file (.dtsx) to import; it wins over Directory when both are set.");
	public static final BridgeOptionLiteral BP_DIR_I = option("Directory", BridgeOptionType.DIRECTORY,
			"The folder of the SSIS package files to import.");
	public static final BridgeOptionLiteral BP_VARIABLE_VALUES_FILE = option("Variable values file",
			BridgeOptionType.FILE, "The file of the values of the packages' variables.");
	public static final BridgeOptionLiteral BP_MISCELLANEOUS = option("Miscellaneous", BridgeOptionType.STRING,
			"-backup <folder>: copies the package file(s) and the variable values file into the folder.");

	/**
	 * E0001 and W0002 follow the class's id pattern of a level letter then a number. {0} and {1}
	 * mark the values each text expects.
	 */
	public static final MessageLiteral TOOL_INVALID_MANDATORY_OPTION = new MessageLiteral("MBC_SSISDX_E0001",
			text("tool_invalid_mandatory_option", "The mandatory option {0} has no value."), MessageLevel.ERROR);
	public static final MessageLiteral WRN_BACKUP_FAILED = new MessageLiteral("MBC_SSISDX_W0002",
			text("wrn_backup_failed", "The input could not be backed up to '{0}': {1}"), MessageLevel.WARNING);
}
