/*
 * Report that owns classifiers and report items. getClassifiers returns a copy in creation order.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRReport extends MIRNamespaceElement {
	public SortedSet<MIRClassifier> getClassifiers() {
		return all("Classifier");
	}

	public boolean addClassifier(MIRClassifier classifier) {
		return add("Classifier", classifier, "^Report", 0);
	}

	public boolean addReportItem(MIRReportItem reportItem) {
		return add("ReportItem", reportItem, "^Report", 0);
	}
}
