/*
 * Declares messages shared by the bridges, keyed in the BridgeLib collection, and re-exports one
 * boolean choice from MBCM.
 */
package MITI.messages.MIRModelBridge;

import MITI.util.text.BridgeOptionLiteral.EnumValueLiteral;
import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages shared by the bridges.
 */
public class BLIB {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("BridgeLib") {
	};

	public static final MessageLiteral DBG_DEBUG = new MessageLiteral("BLIB_D0001",
			LITERALS.new TextLiteral("dbg_debug", "{0}"), MessageLiteral.MessageLevel.DEBUG);
	/**
	 * The ids are not in file order, since W0004 comes before S0003, so the next unused number is
	 * 0005.
	 */
	public static final MessageLiteral SOME_JARS_NOT_FOUND = new MessageLiteral("BLIB_W0002",
			LITERALS.new TextLiteral("some_jars_not_found", "Some of the bridge's jar files were not found."),
			MessageLiteral.MessageLevel.WARNING);
	public static final MessageLiteral WRN_FILE_NOT_OPENED = new MessageLiteral("BLIB_W0004",
			LITERALS.new TextLiteral("wrn_file_not_opened", "The file '{0}' could not be opened."),
			MessageLiteral.MessageLevel.WARNING);
	/**
	 * Reading MBCM's field initializes MBCM if needed. This field then refers to the same
	 * EnumValueLiteral object, so both names are equal by reference.
	 */
	public static final EnumValueLiteral BOOLEAN_ENUM_VALUE_FALSE = MBCM.BOOLEAN_ENUM_VALUE_FALSE;
	public static final MessageLiteral STS_PARSING_PROCEDURES = new MessageLiteral("BLIB_S0003",
			LITERALS.new TextLiteral("sts_parsing_procedures", "Parsing stored procedures."),
			MessageLiteral.MessageLevel.STATUS);
}
