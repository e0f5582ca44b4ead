/*
 * A MIRDataSet subclass that declares no members of its own.
 */
package MITI.sdk;

public class MIRTransformationDataSet extends MIRDataSet {
}
