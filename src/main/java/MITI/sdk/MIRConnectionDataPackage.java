/*
 * A data package that links classifiers under the Classifier role.
 * MIRClassifier.getConnectionDataPackage reads the inverse, ^ConnectionDataPackage.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRConnectionDataPackage extends MIRDataPackage {
	public boolean addClassifier(MIRClassifier classifier) {
		return add("Classifier", classifier, "^ConnectionDataPackage", 0);
	}

	public MIRClassifier getClassifier(String name) {
		return named("Classifier", name);
	}

	public SortedSet<MIRClassifier> getClassifiers() {
		return all("Classifier");
	}
}
