/*
 * Report item holding a text value that can be set.
 */
package MITI.sdk;

public class MIRReportText extends MIRReportItem {
	public void setValue(String value) {
		put("Value", value);
	}
}
