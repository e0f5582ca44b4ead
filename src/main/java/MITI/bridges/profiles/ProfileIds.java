package MITI.bridges.profiles;

/**
 * Ids of the profiles that tell which kind of source a model, or a model of a multi-model, comes from.
 */
public class ProfileIds {
	public static final int META_INTEGRATION_ETL_SUMMARY__DATA_STORE = 1;
	public static final int RDBMS_RELATIONAL_DATABASE__SERVER = 2;
	public static final int RDBMS_RELATIONAL_DATABASE__DATABASE = 3;
	public static final int RDBMS_RELATIONAL_DATABASE__OPERATION = 4;
	public static final int MICROSOFT_POWER_BI__REPOSITORY = 5;
	public static final int MICROSOFT_POWER_BI__REPORT = 6;
	public static final int MICROSOFT_POWER_BI__DATASET = 7;
	public static final int MICROSOFT_POWER_BI__DATAFLOW = 8;
	public static final int MICROSOFT_POWER_BI__DATASOURCE = 9;
	public static final int MICROSOFT_POWER_BI__AZUREENVIRONMENTS = 10;
	public static final int MICROSOFT_SQL_SERVER_ASRS__POWERBI_REPORT = 11;
	public static final int MICROSOFT_SQL_SERVER_ASRS__REPORTING_SERVICES = 12;
	public static final int QLIKSENSE__APP = 13;
	public static final int QLIKSENSE__QVD = 14;
	public static final int FILE_SYSTEM__DIRECTORY = 15;
}
