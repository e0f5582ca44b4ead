/*
 * A diagram that stores its notation and links model objects and projections. Model elements use
 * inverse role Diagram, and projections use ^Diagram.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRClassDiagram extends MIRModelObject {
	public void setNotation(byte notation) {
		put("Notation", notation);
	}

	public boolean addModelElement(MIRModelObject modelObject) {
		return add("ModelElement", modelObject, "Diagram", 0);
	}

	/**
	 * Checks the same ModelElement role that addModelElement fills.
	 */
	public boolean containsModelElement(MIRModelObject modelObject) {
		return contains("ModelElement", modelObject);
	}

	public SortedSet<MIRModelObject> getModelElements() {
		return all("ModelElement");
	}

	public boolean addPresentationElement(MIRProjection projection) {
		return add("PresentationElement", projection, "^Diagram", 0);
	}
}
