/*
 * Report item that links, without owning, the features it shows.
 */
package MITI.sdk;

public class MIRReportField extends MIRReportItem {
	public boolean addFeature(MIRFeature feature) {
		return add("Feature", feature, "ReportField", 0);
	}
}
