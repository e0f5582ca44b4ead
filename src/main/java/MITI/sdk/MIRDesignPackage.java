/*
 * Design package that owns class diagrams and can also name a single default diagram.
 */
package MITI.sdk;

public class MIRDesignPackage extends MIRPackage {
	public boolean addDiagram(MIRClassDiagram classDiagram) {
		return add("Diagram", classDiagram, "^DesignPackage", 0);
	}

	/**
	 * ONE flag: an earlier default diagram is unlinked first, so the new one replaces it. The
	 * default link does not make the diagram a child.
	 */
	public boolean addDefaultDiagram(MIRClassDiagram classDiagram) {
		return add("DefaultDiagram", classDiagram, "DefaultOfDesignPackage", ONE);
	}

	public int getDiagramCount() {
		return count("Diagram");
	}

	public void setUserDefined(boolean userDefined) {
		put("UserDefined", userDefined);
	}
}
