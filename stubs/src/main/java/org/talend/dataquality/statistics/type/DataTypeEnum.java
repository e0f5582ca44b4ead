package org.talend.dataquality.statistics.type;

/**
 * Stand-in for the Talend data quality enum of the same name (not served by a public registry): a column's type.
 */
public enum DataTypeEnum {
	STRING, INTEGER, DOUBLE, DATE, EMPTY;

	/** The type of this name in any case, or STRING for an unknown name. */
	public static DataTypeEnum get(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return STRING;
		}
	}
}
