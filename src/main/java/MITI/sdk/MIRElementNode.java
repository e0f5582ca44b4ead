/*
 * Expression node for an element reference. It holds a destination element type (0 until set) and
 * exposes its name parts in creation order.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRElementNode extends MIRExpressionNode {
	public short getDestinationElementType() {
		return value("DestinationElementType", (short) 0);
	}

	public SortedSet<MIRElementNamePart> getElementNameParts() {
		return all("ElementNamePart");
	}

	public void setDestinationElementType(short destinationElementType) {
		put("DestinationElementType", destinationElementType);
	}
}
