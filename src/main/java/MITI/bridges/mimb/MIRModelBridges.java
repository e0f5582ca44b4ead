/*
 * Builds a BridgeSpecification from the given arguments, each passed through unchanged; any
 * MIRException from the constructor reaches the caller.
 */
package MITI.bridges.mimb;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeSpecification;
import MITI.util.text.BridgeSpecificationLiteral;

public class MIRModelBridges {
	public static BridgeSpecification buildSpecification(String bridgeId, boolean flag,
			BridgeSpecificationLiteral literal, String prefix, Class<?> interfaceClass) throws MIRException {
		return new BridgeSpecification(bridgeId, flag, literal, prefix, interfaceClass);
	}
}
