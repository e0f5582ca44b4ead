/*
 * One side of a join: a single classifier, replaced on re-add, plus any number of features.
 */
package MITI.sdk;

public class MIRJoinRole extends MIRModelObject {
	public boolean addClassifier(MIRClassifier classifier) {
		return add("Classifier", classifier, "JoinRole", ONE);
	}

	public boolean addFeature(MIRFeature feature) {
		return add("Feature", feature, "JoinRole", 0);
	}
}
