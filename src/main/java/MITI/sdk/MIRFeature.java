/*
 * Base for the features of a classifier, with a position, at most one type, and a destination
 * feature map.
 */
package MITI.sdk;

public abstract class MIRFeature extends MIRModelObject {
	public boolean addType(MIRType type) {
		return add("Type", type, "TypedFeature", ONE);
	}

	public MIRType getType() {
		return one("Type");
	}

	public MIRFeatureMap getDestinationOfFeatureMap() {
		return one("DestinationOfFeatureMap");
	}

	public short getPosition() {
		return value("Position", (short) 0);
	}

	public void setPosition(short position) {
		put("Position", position);
	}

	/**
	 * Unlinks this feature from the classifier that contains it. Returns false if there is none.
	 */
	public boolean removeClassifier() {
		return remove("^Classifier", null, "Feature");
	}
}
