/*
 * Base for expression nodes, which own their element name parts.
 */
package MITI.sdk;

import java.util.List;

public abstract class MIRExpressionNode extends MIRModelObject {
	/**
	 * Parts are sorted by Position, with ties kept in creation order. A part with no position
	 * counts as 0.
	 */
	public List<MIRElementNamePart> getElementNamePartByPosition() {
		return byPosition("ElementNamePart");
	}

	public int getElementNamePartCount() {
		return count("ElementNamePart");
	}

	public boolean addElementNamePart(MIRElementNamePart elementNamePart) {
		return add("ElementNamePart", elementNamePart, "^ExpressionNode", 0);
	}
}
