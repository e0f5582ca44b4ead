package MITI.util.text;

/**
 * Declares a bridge option: its parameter id, its type, and the literals of its name, description
 * and default value.
 */
public class BridgeOptionLiteral {
	public enum BridgeOptionType {
		STRING, PASSWORD, BOOLEAN, FILE, DIRECTORY, REPOSITORY_SUBSET, REPOSITORY_MODEL, ENUMERATED
	}

	private final String parameterId;
	private final BridgeOptionType type;
	private final TextLiteralCollection.TextLiteral name;
	private final TextLiteralCollection.TextLiteral description;
	private final TextLiteralCollection.TextLiteral defaultValue;
	private final EnumLiteral values;
	private final EnumValueLiteral defaultEnumValue;

	/** The values that an enumerated option may take. */
	public static class EnumLiteral {
		private final String id;
		private final EnumValueLiteral[] values;

		public EnumLiteral(String id, EnumValueLiteral... values) {
			this.id = id;
			this.values = values;
		}
	}

	/** One value of an enumerated option: the id that the option's value holds, and its display name. */
	public static class EnumValueLiteral {
		private final String id;
		private final TextLiteralCollection.TextLiteral name;

		public EnumValueLiteral(String id, TextLiteralCollection.TextLiteral name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}
	}

	public BridgeOptionLiteral(String parameterId, BridgeOptionType type, TextLiteralCollection.TextLiteral name,
			TextLiteralCollection.TextLiteral description, TextLiteralCollection.TextLiteral defaultValue) {
		this.parameterId = parameterId;
		this.type = type;
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
		this.values = null;
		this.defaultEnumValue = null;
	}

	public BridgeOptionLiteral(String parameterId, BridgeOptionType type, TextLiteralCollection.TextLiteral name,
			TextLiteralCollection.TextLiteral description, EnumLiteral values, EnumValueLiteral defaultValue) {
		this.parameterId = parameterId;
		this.type = type;
		this.name = name;
		this.description = description;
		this.defaultValue = null;
		this.values = values;
		this.defaultEnumValue = defaultValue;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getDefaultValue() {
		return defaultEnumValue != null ? defaultEnumValue.getId() : defaultValue == null ? "" : defaultValue.getText();
	}
}
