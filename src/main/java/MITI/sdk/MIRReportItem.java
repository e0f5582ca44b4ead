/*
 * Report item with a position that owns child report items, forming a tree.
 */
package MITI.sdk;

public class MIRReportItem extends MIRModelObject {
	public void setPosition(short position) {
		put("Position", position);
	}

	public boolean addChildReportItem(MIRReportItem reportItem) {
		return add("ChildReportItem", reportItem, "^ParentReportItem", 0);
	}
}
