/*
 * A classifier subclass that adds no members; MIRAllClasses gives it element-type id 75.
 */
package MITI.sdk;

public class MIRDataSet extends MIRClassifier {
}
