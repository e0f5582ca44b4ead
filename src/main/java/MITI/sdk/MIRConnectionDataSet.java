/*
 * A data set subclass that adds no members of its own.
 */
package MITI.sdk;

public class MIRConnectionDataSet extends MIRDataSet {
}
