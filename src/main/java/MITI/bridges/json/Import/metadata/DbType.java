package MITI.bridges.json.Import.metadata;

public class DbType {
	public enum FieldType {
		STRING, NUMBER, INTEGER, BOOLEAN, NULL, ARRAY, REFERENCED_DOCUMENT, UNDEFINED
	}

	/** The field type of a JSON schema type name, in any case; an unknown name gives UNDEFINED. */
	public static FieldType parseJsonType(String jsonType) {
		switch (jsonType.toLowerCase()) {
		case "object":
			return FieldType.REFERENCED_DOCUMENT;
		case "array":
			return FieldType.ARRAY;
		case "string":
			return FieldType.STRING;
		case "number":
			return FieldType.NUMBER;
		case "integer":
			return FieldType.INTEGER;
		case "boolean":
			return FieldType.BOOLEAN;
		case "null":
			return FieldType.NULL;
		default:
			return FieldType.UNDEFINED;
		}
	}
}
