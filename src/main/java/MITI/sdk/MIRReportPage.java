/*
 * Report item kind for pages, with no members of its own.
 */
package MITI.sdk;

public class MIRReportPage extends MIRReportItem {
}
