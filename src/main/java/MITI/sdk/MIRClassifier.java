/*
 * Abstract base of classifiers: it holds features under the Feature role with inverse ^Classifier.
 * It also reads the classifier maps, element nodes and connection data package that link to it.
 */
package MITI.sdk;

import java.util.List;
import java.util.SortedSet;

public abstract class MIRClassifier extends MIRNamespaceElement {
	public boolean addFeature(MIRFeature feature) {
		return add("Feature", feature, "^Classifier", 0);
	}

	/**
	 * Same role and inverse as addFeature, but goes through addUniqueName instead of add.
	 */
	public boolean addFeatureUniqueName(MIRFeature feature) {
		return addUniqueName("Feature", feature, "^Classifier", 0);
	}

	public MIRFeature getFeature(String name) {
		return named("Feature", name);
	}

	public SortedSet<MIRFeature> getFeatures() {
		return all("Feature");
	}

	public int getFeatureCount() {
		return count("Feature");
	}

	/**
	 * Returns a List built by byPosition over the Feature role, rather than the sorted set from
	 * getFeatures.
	 */
	public List<MIRFeature> getFeatureByPosition() {
		return byPosition("Feature");
	}

	public int getSourceOfClassifierMapCount() {
		return count("SourceOfClassifierMap");
	}

	public MIRClassifierMap getDestinationOfClassifierMap() {
		return one("DestinationOfClassifierMap");
	}

	public int getDestinationOfClassifierMapCount() {
		return count("DestinationOfClassifierMap");
	}

	/**
	 * Reads the inverse role that MIRConnectionDataPackage.addClassifier fills.
	 */
	public MIRConnectionDataPackage getConnectionDataPackage() {
		return one("^ConnectionDataPackage");
	}

	public SortedSet<MIRElementNode> getElementNodes() {
		return all("ElementNode");
	}

	public int getElementNodeCount() {
		return count("ElementNode");
	}
}
