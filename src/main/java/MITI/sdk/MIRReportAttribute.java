/*
 * Feature kind for report attributes, adding no members.
 */
package MITI.sdk;

public class MIRReportAttribute extends MIRFeature {
}
