package MITI.bridges.bridgelib;

import MITI.sdk.MIRReportItem;

/**
 * The nesting of report items: a page holds visuals, a visual its axes, an axis its fields.
 */
public class MIRReportingLib {
	public static void addChildReportItem(MIRReportItem parent, MIRReportItem child) {
		parent.addChildReportItem(child);
	}
}
