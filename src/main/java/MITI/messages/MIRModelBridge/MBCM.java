/*
 * Declares the True/False choice set and the common errors of the model bridges in the
 * ModelBridgeCommon collection. The two enum values come before BOOLEAN_ENUM because static fields
 * initialize top to bottom, and a later declaration would hand the EnumLiteral null values.
 */
package MITI.messages.MIRModelBridge;

import MITI.util.text.BridgeOptionLiteral.EnumLiteral;
import MITI.util.text.BridgeOptionLiteral.EnumValueLiteral;
import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages common to the model bridges.
 */
public class MBCM {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("ModelBridgeCommon") {
	};

	public static final EnumValueLiteral BOOLEAN_ENUM_VALUE_TRUE = new EnumValueLiteral("True",
			LITERALS.new TextLiteral("boolean_enum_value_true", "True"));
	public static final EnumValueLiteral BOOLEAN_ENUM_VALUE_FALSE = new EnumValueLiteral("False",
			LITERALS.new TextLiteral("boolean_enum_value_false", "False"));
	/**
	 * The id Boolean names the choice set, and its values keep the order True, False.
	 */
	public static final EnumLiteral BOOLEAN_ENUM = new EnumLiteral("Boolean", BOOLEAN_ENUM_VALUE_TRUE, BOOLEAN_ENUM_VALUE_FALSE);

	/**
	 * Per the text, {0} is the bridge and {1} the operation.
	 */
	public static final MessageLiteral UNSUPPORTED_BRIDGE_OPERATION = new MessageLiteral("MBCM_E0001",
			LITERALS.new TextLiteral("unsupported_bridge_operation", "The bridge '{0}' does not support the '{1}' operation."),
			MessageLiteral.MessageLevel.ERROR);
	public static final MessageLiteral ERR_MISSING_MANDATORY_OPTION = new MessageLiteral("MBCM_E0002",
			LITERALS.new TextLiteral("err_missing_mandatory_option", "The mandatory option '{0}' has no value."),
			MessageLiteral.MessageLevel.ERROR);
}
