/*
 * Declares one INFO message of the Spark code analysis, keyed in the SparkImport collection, whose
 * {0} and {1} take a line number and the skipped call.
 */
package MITI.messages.MIRModelBridge;

import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages of the Spark code analyzer.
 */
public class MBI_SPARK {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("SparkImport") {
	};

	public static final MessageLiteral INF_CALL_SKIPPED = new MessageLiteral("MBI_SPARK_I0001",
			LITERALS.new TextLiteral("inf_call_skipped", "Line {0}: the call '{1}' has no handler and is skipped."),
			MessageLiteral.MessageLevel.INFO);
}
