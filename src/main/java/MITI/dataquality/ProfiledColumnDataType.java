package MITI.dataquality;

/**
 * A column's data type; the names are those of the statistics' DataTypeEnum.
 */
public enum ProfiledColumnDataType {
	STRING, INTEGER, DOUBLE, DATE, EMPTY;

	/** The name of the statistics' column Type: STRING for the types it has no own name for. */
	String toTalendString() {
		return this == INTEGER || this == DOUBLE || this == DATE ? name() : STRING.name();
	}
}
