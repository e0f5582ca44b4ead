/*
 * Report item kind for axes, with no members of its own.
 */
package MITI.sdk;

public class MIRReportAxis extends MIRReportItem {
}
