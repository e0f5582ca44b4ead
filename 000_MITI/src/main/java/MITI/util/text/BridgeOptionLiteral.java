package MITI.util.text;

/**
 * Declares a bridge option: its parameter id, its type, and the literals of its name, description
 * and default value.
 */
public class BridgeOptionLiteral {
	public enum BridgeOptionType {
		STRING, PASSWORD, BOOLEAN, FILE, DIRECTORY, REPOSITORY_SUBSET, REPOSITORY_MODEL
	}

	private final String parameterId;
	private final BridgeOptionType type;
	private final TextLiteralCollection.TextLiteral name;
	private final TextLiteralCollection.TextLiteral description;
	private final TextLiteralCollection.TextLiteral defaultValue;

	public BridgeOptionLiteral(String parameterId, BridgeOptionType type, TextLiteralCollection.TextLiteral name,
			TextLiteralCollection.TextLiteral description, TextLiteralCollection.TextLiteral defaultValue) {
		this.parameterId = parameterId;
		this.type = type;
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getDefaultValue() {
		return defaultValue == null ? "" : defaultValue.getText();
	}
}
