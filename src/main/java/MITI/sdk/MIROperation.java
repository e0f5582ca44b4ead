/*
 * Operation that owns ordered arguments and has semantics text and the class it belongs to.
 */
package MITI.sdk;

import java.util.List;
import java.util.SortedSet;

public abstract class MIROperation extends MIRNamespaceElement {
	/**
	 * Returns the class that contains this operation, read through the ^AssociatedClass parent
	 * role, or null.
	 */
	public MIRClass getAssociatedClass() {
		return one("^AssociatedClass");
	}

	public String getSemantics() {
		return value("Semantics", "");
	}

	public void setSemantics(String semantics) {
		put("Semantics", semantics);
	}

	public boolean addArgument(MIRArgument argument) {
		return add("Argument", argument, "^Operation", 0);
	}

	public SortedSet<MIRArgument> getArguments() {
		return all("Argument");
	}

	/**
	 * Arguments are sorted by Position. Ties and unset positions (read as 0) fall back to creation
	 * order.
	 */
	public List<MIRArgument> getArgumentByPosition() {
		return byPosition("Argument");
	}
}
