/*
 * Base for objects inside a model, adding physical name, stereotype, lineage option, and the
 * projections that show the object.
 */
package MITI.sdk;

import java.util.SortedSet;

public abstract class MIRModelObject extends MIRElement {
	/** The model that contains this object, or null. */
	public MIRModel getModel() {
		// The search starts from the parent, so a model reports the model above it rather than
		// itself. A model with no parent gets null.
		MIRObject parent = getParent();
		return parent == null ? null : parent.getRootModel();
	}

	public void setLineageOption(int lineageOption) {
		put("LineageOption", lineageOption);
	}

	public String getPhysicalName() {
		return value("PhysicalName", "");
	}

	public void setPhysicalName(String physicalName) {
		put("PhysicalName", physicalName);
	}

	public void setStereotype(String stereotype) {
		put("Stereotype", stereotype);
	}

	public SortedSet<MIRProjection> getProjections() {
		return all("Projection");
	}

	/**
	 * Returns 0 until setLineageOption is called.
	 */
	public int getLineageOption() {
		return value("LineageOption", 0);
	}
}
