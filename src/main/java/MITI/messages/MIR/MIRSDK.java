/*
 * Declares one error message, MIRSDK_E0001, whose text is made in this class's own literal
 * collection and holds one placeholder.
 */
package MITI.messages.MIR;

import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages of the model classes.
 */
public class MIRSDK {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("MIRSDK") {
	};

	public static final MessageLiteral EXCEPTION = new MessageLiteral("MIRSDK_E0001",
			LITERALS.new TextLiteral("exception", "Exception: {0}"), MessageLiteral.MessageLevel.ERROR);
}
