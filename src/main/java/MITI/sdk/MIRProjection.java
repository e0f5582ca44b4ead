/*
 * Projection that places a model object on a diagram by position, size and display options. The
 * subject object then lists this projection among its projections.
 */
package MITI.sdk;

public class MIRProjection extends MIRModelObject {
	public boolean addSubjectModelObject(MIRModelObject modelObject) {
		return add("SubjectModelObject", modelObject, "Projection", 0);
	}

	public void setDisplayOptions(int displayOptions) {
		put("DisplayOptions", displayOptions);
	}

	public void setX(int x) {
		put("X", x);
	}

	public void setY(int y) {
		put("Y", y);
	}

	public void setWidth(int width) {
		put("Width", width);
	}

	public void setHeight(int height) {
		put("Height", height);
	}
}
