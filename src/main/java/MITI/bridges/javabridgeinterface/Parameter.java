package MITI.bridges.javabridgeinterface;

import MITI.util.text.BridgeOptionLiteral;

/**
 * A parameter that a bridge offers to the host, declared by its option literal.
 */
public class Parameter {
	public enum OpenMode {
		DEFAULT, READ
	}

	private final BridgeOptionLiteral option;
	final boolean mandatory;

	Parameter(BridgeOptionLiteral option, boolean mandatory) {
		this.option = option;
		this.mandatory = mandatory;
	}

	public String getParameterId() {
		return option.getParameterId();
	}
}
