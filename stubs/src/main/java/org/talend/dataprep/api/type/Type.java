package org.talend.dataprep.api.type;

/**
 * Stand-in for the Talend data preparation enum of the same name (not served by a public registry): a column's type.
 */
public enum Type {
	STRING, INTEGER, DOUBLE, DATE
}
