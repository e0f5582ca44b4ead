package MITI.bridges.profiles;

/**
 * Ids of the profiles that tell which kind of source a model, or a model of a multi-model, comes from.
 */
public class ProfileIds {
	public static final int META_INTEGRATION_ETL_SUMMARY__DATA_STORE = 1;
	public static final int RDBMS_RELATIONAL_DATABASE__SERVER = 2;
	public static final int RDBMS_RELATIONAL_DATABASE__DATABASE = 3;
	public static final int RDBMS_RELATIONAL_DATABASE__OPERATION = 4;
	public static final int QLIKSENSE__APP = 10;
	public static final int QLIKSENSE__QVD = 11;
}
