package MITI.bridges.javabridgeinterface;

import MITI.util.text.BridgeSpecificationLiteral;

/**
 * What the host knows of a bridge: its id, its specification text, its message prefix and its
 * interface class.
 */
public class BridgeSpecification {
	private final String bridgeId;
	private final boolean flag;
	private final BridgeSpecificationLiteral literal;
	private final String prefix;
	private final Class<?> interfaceClass;

	public BridgeSpecification(String bridgeId, boolean flag, BridgeSpecificationLiteral literal, String prefix,
			Class<?> interfaceClass) {
		this.bridgeId = bridgeId;
		this.flag = flag;
		this.literal = literal;
		this.prefix = prefix;
		this.interfaceClass = interfaceClass;
	}
}
