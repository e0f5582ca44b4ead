/*
 * Expression node kind for operations, with no members beyond the base.
 */
package MITI.sdk;

public class MIROperationNode extends MIRExpressionNode {
}
