package MITI.expression;

/**
 * The expression database types: code n is named NAMES[n]; 0, 6, 7 and 8 have no name.
 */
public class MIRExpressionLangType {
	private static final String[] NAMES = { null, "ORACLE", "MICROSOFT SQL SERVER", "DB2/UDB", "TERADATA", "POSTGRESQL",
			null, null, null, "ODBC", "MYSQL", "HIVE", "ACCESS", "TALEND.VECTORWISE", "ORACLE BI SERVER",
			"APACHE CASSANDRA", "HP VERTICA", "SALESFORCE", "SAP HANA", "PRESTO", "SNOWFLAKE", "REDSHIFT", "DENODO",
			"AMAZONAURORA", "GOOGLE BIGQUERY", "AMAZONATHENA", "SYBASE AS ENTERPRISE" };

	/** The name of the code, or null for a code without one. */
	public static String getName(int databaseType) {
		return databaseType > 0 && databaseType < NAMES.length ? NAMES[databaseType] : null;
	}
}
