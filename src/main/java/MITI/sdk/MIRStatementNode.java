package MITI.sdk;

/**
 * Expression node with a statement type that reads as 0 until stored.
 */
public class MIRStatementNode extends MIRExpressionNode {
	public int getStatementType() {
		return value("StatementType", 0);
	}
}
