/*
 * Declares the single message of the tabular model import, an INFO text keyed in the
 * MicrosoftSqlServerAsImport collection. LITERALS precedes the message because its initializer
 * dereferences that field.
 */
package MITI.messages.MIRMicrosoftSqlServerAs;

import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages of the tabular model import.
 */
public class MBC_SSASDX {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("MicrosoftSqlServerAsImport") {
	};

	public static final MessageLiteral MSG_PROCESSING_TABLE = new MessageLiteral("MBC_SSASDX_I0001",
			LITERALS.new TextLiteral("msg_processing_table", "Processing table '{0}'"), MessageLiteral.MessageLevel.INFO);
}
