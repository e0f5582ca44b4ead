/*
 * Classifier kind for report data sets, adding no members.
 */
package MITI.sdk;

public class MIRReportDataSet extends MIRClassifier {
}
