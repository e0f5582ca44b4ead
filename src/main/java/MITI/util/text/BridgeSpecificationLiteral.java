package MITI.util.text;

/**
 * A bridge's id and the literal that describes it.
 */
public class BridgeSpecificationLiteral {
	private final String bridgeId;
	private final TextLiteralCollection.TextLiteral description;

	public BridgeSpecificationLiteral(String bridgeId, TextLiteralCollection.TextLiteral description) {
		this.bridgeId = bridgeId;
		this.description = description;
	}
}
