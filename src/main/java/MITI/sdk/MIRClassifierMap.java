/*
 * Maps into one destination classifier from any number of source classifiers, with an operation
 * string that defaults to empty, feature maps and an optional expression. Each link names its
 * inverse role on the classifier side. That is how MIRClassifier's getSourceOfClassifierMapCount
 * and getDestinationOfClassifierMap find this map.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRClassifierMap extends MIRModelObject {
	public String getOperation() {
		return value("Operation", "");
	}

	public void setOperation(String operation) {
		put("Operation", operation);
	}

	public boolean addDestinationClassifier(MIRClassifier classifier) {
		// Passes ONE here but 0 for source classifiers.
		return add("DestinationClassifier", classifier, "DestinationOfClassifierMap", ONE);
	}

	public boolean removeDestinationClassifier() {
		// Removes the DestinationClassifier link by passing null, with DestinationOfClassifierMap
		// as the inverse.
		return remove("DestinationClassifier", null, "DestinationOfClassifierMap");
	}

	public boolean addSourceClassifier(MIRClassifier classifier) {
		return add("SourceClassifier", classifier, "SourceOfClassifierMap", 0);
	}

	public SortedSet<MIRClassifier> getSourceClassifiers() {
		return all("SourceClassifier");
	}

	public int getSourceClassifierCount() {
		return count("SourceClassifier");
	}

	public int getControlClassifierCount() {
		return count("ControlClassifier");
	}

	public SortedSet<MIRFeatureMap> getFeatureMaps() {
		return all("FeatureMap");
	}

	public MIRExpressionNode getExpression() {
		return one("Expression");
	}

	public MIRClassifier getDestinationClassifier() {
		return one("DestinationClassifier");
	}

	/**
	 * Feature maps link back through ^ClassifierMap.
	 */
	public boolean addFeatureMap(MIRFeatureMap featureMap) {
		return add("FeatureMap", featureMap, "^ClassifierMap", 0);
	}
}
