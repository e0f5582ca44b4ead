/*
 * Defines, as public static constants, the option descriptors and the message catalogue for the
 * Microsoft Power BI import. Each constant is built once during class initialization from text
 * kept in MicrosoftPowerBIImportLiterals. Options are BridgeOptionLiteral objects made from a
 * label, a BridgeOptionType, a name text, a description text and a default. Messages are
 * MessageLiteral objects made from a string id, a text and a MessageLevel. Every field is static
 * and final, and none reads another field of this class, so their source order does not affect
 * their values.
 */
package MITI.messages.MIRMicrosoftPowerBI;

import MITI.literals.MicrosoftPowerBIImportLiterals;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Only static members are declared and no constructor is written, so Java supplies a public
 * no-argument one, and an instance carries no data.
 */
public class
	MBI_PWBI
{
	/**
	 * The value equals the name of the literals class without its "Literals" suffix. Because the
	 * field is private, code outside this class reads it only through prefix().
	 */
	private static final String PREFIX = "MicrosoftPowerBIImport";
	/**
	 * Returns the constant directly, so every call yields the same interned String instance.
	 */
	public static String
		prefix()
	{
		return PREFIX;
	}
	
	/**
	 * Holds the same TextLiteral object that BP_SERVER_URL receives as its default, so the two
	 * always refer to one shared instance rather than two copies.
	 */
	public static final TextLiteral
		BP_SERVER_URL_DEFAULT = MicrosoftPowerBIImportLiterals.BP_SERVER_URL_DEFAULT;
	
	/**
	 * REPOSITORY_MODEL is used only by this option in this class. As with every option here, the
	 * first argument is a plain label string, while the name, description and default come from
	 * the literals class.
	 */
	public static final BridgeOptionLiteral
		BP_AZURE_ENVIRONMENT = new BridgeOptionLiteral("Azure environment", BridgeOptionType.REPOSITORY_MODEL, MicrosoftPowerBIImportLiterals.BP_AZURE_ENVIRONMENT_NAME, MicrosoftPowerBIImportLiterals.BP_AZURE_ENVIRONMENT_DESC, MicrosoftPowerBIImportLiterals.BP_AZURE_ENVIRONMENT_DEFAULT);
	
	public static final BridgeOptionLiteral
		BP_SERVER_URL = new BridgeOptionLiteral("Server URL", BridgeOptionType.STRING, MicrosoftPowerBIImportLiterals.BP_SERVER_URL_NAME, MicrosoftPowerBIImportLiterals.BP_SERVER_URL_DESC, MicrosoftPowerBIImportLiterals.BP_SERVER_URL_DEFAULT);
		
	/**
	 * Like BP_SERVER_URL_DEFAULT, this is the very object passed as the default to BP_LOGIN_USER
	 * below, so both names reach one instance.
	 */
	public static final TextLiteral
		BP_LOGIN_USER_DEFAULT = MicrosoftPowerBIImportLiterals.BP_LOGIN_USER_DEFAULT;
	
	public static final BridgeOptionLiteral
		BP_LOGIN_USER = new BridgeOptionLiteral("Login User", BridgeOptionType.STRING, MicrosoftPowerBIImportLiterals.BP_LOGIN_USER_NAME, MicrosoftPowerBIImportLiterals.BP_LOGIN_USER_DESC, MicrosoftPowerBIImportLiterals.BP_LOGIN_USER_DEFAULT);
		
	/**
	 * This is the only option here with the PASSWORD type; its default, like the others, is taken
	 * from the literals class.
	 */
	public static final BridgeOptionLiteral
		BP_LOGIN_PASSWORD = new BridgeOptionLiteral("Login Password", BridgeOptionType.PASSWORD, MicrosoftPowerBIImportLiterals.BP_LOGIN_PASSWORD_NAME, MicrosoftPowerBIImportLiterals.BP_LOGIN_PASSWORD_DESC, MicrosoftPowerBIImportLiterals.BP_LOGIN_PASSWORD_DEFAULT);

	/**
	 * BP_CLIENTID and BP_TENANTID are both STRING options, differing only in label and texts.
	 */
	public static final BridgeOptionLiteral
		BP_CLIENTID = new BridgeOptionLiteral("Client ID", BridgeOptionType.STRING, MicrosoftPowerBIImportLiterals.BP_CLIENTID_NAME, MicrosoftPowerBIImportLiterals.BP_CLIENTID_DESC, MicrosoftPowerBIImportLiterals.BP_CLIENTID_DEFAULT);
			
	public static final BridgeOptionLiteral
		BP_TENANTID = new BridgeOptionLiteral("Tenant ID", BridgeOptionType.STRING, MicrosoftPowerBIImportLiterals.BP_TENANTID_NAME, MicrosoftPowerBIImportLiterals.BP_TENANTID_DESC, MicrosoftPowerBIImportLiterals.BP_TENANTID_DEFAULT);
	
	/**
	 * REPOSITORY_SUBSET is used only by this option in this class.
	 */
	public static final BridgeOptionLiteral
		BP_WORKSPACES = new BridgeOptionLiteral("Workspaces", BridgeOptionType.REPOSITORY_SUBSET, MicrosoftPowerBIImportLiterals.BP_WORKSPACES_NAME, MicrosoftPowerBIImportLiterals.BP_WORKSPACES_DESC, MicrosoftPowerBIImportLiterals.BP_WORKSPACES_DEFAULT);
	
	/**
	 * Unlike the other options, this one passes six arguments. The enumeration MBCM.BOOLEAN_ENUM
	 * and the default MBCM.BOOLEAN_ENUM_VALUE_TRUE come from MBCM instead of
	 * MicrosoftPowerBIImportLiterals, so the option starts at the true value of that enumeration.
	 */
	public static final BridgeOptionLiteral
		BP_PERSONAL_WORKSPACES = new BridgeOptionLiteral("Personal Workspaces", BridgeOptionType.BOOLEAN, MicrosoftPowerBIImportLiterals.BP_PERSONAL_WORKSPACES_NAME, MicrosoftPowerBIImportLiterals.BP_PERSONAL_WORKSPACES_DESC, MBCM.BOOLEAN_ENUM, MBCM.BOOLEAN_ENUM_VALUE_TRUE);
	
	/**
	 * This is a STRING option like the server URL and login user; its default text also comes from
	 * the literals class.
	 */
	public static final BridgeOptionLiteral
		BP_MISCELLANEOUS = new BridgeOptionLiteral("Miscellaneous", BridgeOptionType.STRING, MicrosoftPowerBIImportLiterals.BP_MISCELLANEOUS_NAME, MicrosoftPowerBIImportLiterals.BP_MISCELLANEOUS_DESC, MicrosoftPowerBIImportLiterals.BP_MISCELLANEOUS_DEFAULT);

	/**
	 * BP_FILE and BP_DATAFLOW_FILE both use the FILE type and differ only in label, name,
	 * description and default.
	 */
	public static final BridgeOptionLiteral
	    BP_FILE = new BridgeOptionLiteral("File", BridgeOptionType.FILE, MicrosoftPowerBIImportLiterals.BP_FILE_NAME, MicrosoftPowerBIImportLiterals.BP_FILE_DESC, MicrosoftPowerBIImportLiterals.BP_FILE_DEFAULT);
	
	public static final BridgeOptionLiteral
		BP_DATAFLOW_FILE = new BridgeOptionLiteral("Dataflow File", BridgeOptionType.FILE, MicrosoftPowerBIImportLiterals.BP_DATAFLOW_FILE_NAME, MicrosoftPowerBIImportLiterals.BP_DATAFLOW_FILE_DESC, MicrosoftPowerBIImportLiterals.BP_DATAFLOW_FILE_DEFAULT);
	
	/**
	 * DIRECTORY is used only by this option; its literals carry a PATH segment in their names that
	 * the field name lacks.
	 */
	public static final BridgeOptionLiteral	
		BP_OFFLINE_METADATA = new BridgeOptionLiteral("Offline metadata directory", BridgeOptionType.DIRECTORY, MicrosoftPowerBIImportLiterals.BP_OFFLINE_METADATA_PATH_NAME, MicrosoftPowerBIImportLiterals.BP_OFFLINE_METADATA_PATH_DESC, MicrosoftPowerBIImportLiterals.BP_OFFLINE_METADATA_PATH_DEFAULT);
	
	
	public static final MessageLiteral
		ERROR_CONNECTING_TO_URL = new MessageLiteral("MBI_PWBI_E0001",MicrosoftPowerBIImportLiterals.ERROR_CONNECTING_TO_URL,MessageLevel.ERROR);
		
	public static final MessageLiteral
		ERROR_PARSING_RESPONSE_FROM_URL = new MessageLiteral("MBI_PWBI_E0002",MicrosoftPowerBIImportLiterals.ERROR_PARSING_RESPONSE_FROM_URL,MessageLevel.ERROR);
	
	public static final MessageLiteral
		ERROR_RECEIVED_FROM_URL = new MessageLiteral("MBI_PWBI_E0003",MicrosoftPowerBIImportLiterals.ERROR_RECEIVED_FROM_URL,MessageLevel.ERROR);
	
	public static final MessageLiteral
		EXCEPTION = new MessageLiteral("MBI_PWBI_E0004",MicrosoftPowerBIImportLiterals.EXCEPTION,MessageLevel.ERROR);
		
	public static final MessageLiteral
		CONNECTED_SERVER_VERSION = new MessageLiteral("MBI_PWBI_S0005",MicrosoftPowerBIImportLiterals.CONNECTED_SERVER_VERSION,MessageLevel.STATUS);
	
	/**
	 * The Azure authentication topic has two messages. I0006 carries INFO level and S0007 carries
	 * STATUS level, and each has its own text from the literals class.
	 */
	public static final MessageLiteral
		AZURE_AUTHENTICATION_LOG_MESSAGE = new MessageLiteral("MBI_PWBI_I0006", MicrosoftPowerBIImportLiterals.AZURE_AUTHENTICATION_LOG_MESSAGE, MessageLevel.INFO);
	
	public static final MessageLiteral
		AZURE_AUTHENTICATION = new MessageLiteral("MBI_PWBI_S0007", MicrosoftPowerBIImportLiterals.AZURE_AUTHENTICATION, MessageLevel.STATUS);
	
	public static final MessageLiteral
		CONNECTING_TO_POWERBI_SERVICE = new MessageLiteral("MBI_PWBI_S0008", MicrosoftPowerBIImportLiterals.CONNECTING_TO_POWERBI_SERVICE, MessageLevel.STATUS);
	
	/**
	 * For each plural and singular pair in this class (reports, datasets, dashboards, dataflows
	 * and paginated reports), the plural message has STATUS level and the singular one has INFO
	 * level.
	 */
	public static final MessageLiteral
		IMPORTING_REPORTS = new MessageLiteral("MBI_PWBI_S0009",MicrosoftPowerBIImportLiterals.IMPORTING_REPORTS,MessageLevel.STATUS);
		
	public static final MessageLiteral
		IMPORTING_DATASETS = new MessageLiteral("MBI_PWBI_S0010",MicrosoftPowerBIImportLiterals.IMPORTING_DATASETS,MessageLevel.STATUS);
	
	public static final MessageLiteral
		IMPORTING_REPORT = new MessageLiteral("MBI_PWBI_I0011",MicrosoftPowerBIImportLiterals.IMPORTING_REPORT,MessageLevel.INFO);
		
	public static final MessageLiteral
		IMPORTING_DATASET = new MessageLiteral("MBI_PWBI_I0012",MicrosoftPowerBIImportLiterals.IMPORTING_DATASET,MessageLevel.INFO);
	
	public static final MessageLiteral
		IMPORTING_DASHBOARDS = new MessageLiteral("MBI_PWBI_S0013",MicrosoftPowerBIImportLiterals.IMPORTING_DASHBOARDS,MessageLevel.STATUS);
		
	public static final MessageLiteral
		IMPORTING_GATEWAYS_DATASOURCES = new MessageLiteral("MBI_PWBI_S0014",MicrosoftPowerBIImportLiterals.IMPORTING_GATEWAYS_DATASOURCES,MessageLevel.STATUS);
		
	public static final MessageLiteral
		IMPORTING_DEFAULT_GROUP = new MessageLiteral("MBI_PWBI_S0015",MicrosoftPowerBIImportLiterals.IMPORTING_DEFAULT_GROUP,MessageLevel.STATUS);
	
	public static final MessageLiteral
		IMPORTING_GROUP = new MessageLiteral("MBI_PWBI_S0016",MicrosoftPowerBIImportLiterals.IMPORTING_GROUP,MessageLevel.STATUS);
	
	public static final MessageLiteral
		UNKNOWN_DATASOURCE_TYPE = new MessageLiteral("MBI_PWBI_W0017",MicrosoftPowerBIImportLiterals.UNKNOWN_DATASOURCE_TYPE,MessageLevel.WARNING);
		
	/**
	 * This is the only DEBUG message in the class. It shares its topic with the W0017 warning just
	 * before it, pairing a warning with a more detailed debug entry.
	 */
	public static final MessageLiteral
		UNKNOWN_DATASOURCE_DETAILS = new MessageLiteral("MBI_PWBI_D0018",MicrosoftPowerBIImportLiterals.UNKNOWN_DATASOURCE_DETAILS,MessageLevel.DEBUG);
	
	/**
	 * W0019 through W0022 are all WARNING messages and cover tables, hierarchies, levels and
	 * columns in turn.
	 */
	public static final MessageLiteral
		UNKNOWN_TABLE = new MessageLiteral("MBI_PWBI_W0019",MicrosoftPowerBIImportLiterals.UNKNOWN_TABLE,MessageLevel.WARNING);
		
	public static final MessageLiteral
		UNKNOWN_HIERARCHY = new MessageLiteral("MBI_PWBI_W0020",MicrosoftPowerBIImportLiterals.UNKNOWN_HIERARCHY,MessageLevel.WARNING);
	
	public static final MessageLiteral
		UNKNOWN_LEVEL = new MessageLiteral("MBI_PWBI_W0021",MicrosoftPowerBIImportLiterals.UNKNOWN_LEVEL,MessageLevel.WARNING);
		
	public static final MessageLiteral
		UNKNOWN_COLUMN = new MessageLiteral("MBI_PWBI_W0022",MicrosoftPowerBIImportLiterals.UNKNOWN_COLUMN,MessageLevel.WARNING);
		
	public static final MessageLiteral
		IMPORTING_PAGE = new MessageLiteral("MBI_PWBI_S0023",MicrosoftPowerBIImportLiterals.IMPORTING_PAGE,MessageLevel.STATUS);
	
	public static final MessageLiteral
		DETECTED_FILE_VERSION = new MessageLiteral("MBI_PWBI_I0024",MicrosoftPowerBIImportLiterals.DETECTED_FILE_VERSION,MessageLevel.INFO);
	
	public static final MessageLiteral
		DETECTED_TOOL_VERSION = new MessageLiteral("MBI_PWBI_I0025",MicrosoftPowerBIImportLiterals.DETECTED_TOOL_VERSION,MessageLevel.INFO);

	public static final MessageLiteral
	    IMPORTING_PAGINATED_REPORTS = new MessageLiteral("MBI_PWBI_S0026",MicrosoftPowerBIImportLiterals.IMPORTING_PAGINATED_REPORTS,MessageLevel.STATUS);

	/**
	 * Its level is INFO, matching the singular-message rule above, even though the letter in its
	 * id is S.
	 */
	public static final MessageLiteral
		IMPORTING_PAGINATED_REPORT = new MessageLiteral("MBI_PWBI_S0027",MicrosoftPowerBIImportLiterals.IMPORTING_PAGINATED_REPORT,MessageLevel.INFO);
	public static final MessageLiteral
		ERROR_IMPORTING_PAGINATED_REPORT = new MessageLiteral("MBI_PWBI_E0028",MicrosoftPowerBIImportLiterals.ERROR_IMPORTING_PAGINATED_REPORT,MessageLevel.ERROR);

	/**
	 * Uses WARNING level with a W id, unlike the ERROR entries around it at E0028 and E0030.
	 */
	public static final MessageLiteral
		WARN_SKIP_LARGE_MODEL_DOWNLOAD = new MessageLiteral("MBI_PWBI_W0029", MicrosoftPowerBIImportLiterals.WARN_SKIP_LARGE_MODEL_DOWNLOAD,MessageLevel.WARNING);

	public static final MessageLiteral
		ERROR_IMPORTING_DATASET = new MessageLiteral("MBI_PWBI_E0030", MicrosoftPowerBIImportLiterals.ERROR_IMPORTING_DATASET,MessageLevel.ERROR);

	public static final MessageLiteral
		IMPORTING_DASHBOARD = new MessageLiteral("MBI_PWBI_I0031", MicrosoftPowerBIImportLiterals.IMPORTING_DASHBOARD,MessageLevel.INFO);
	
	public static final MessageLiteral
		IMPORTING_REPORT_CALCULATIONS = new MessageLiteral("MBI_PWBI_S0032",MicrosoftPowerBIImportLiterals.IMPORTING_REPORT_CALCULATIONS,MessageLevel.STATUS);
	
	public static final MessageLiteral
		IMPORTING_REPORT_MEASURE = new MessageLiteral("MBI_PWBI_I0033",MicrosoftPowerBIImportLiterals.IMPORTING_REPORT_MEASURE,MessageLevel.INFO);
	
	/**
	 * This entry sits out of numeric order: 0043 is placed between 0033 and 0034, which leaves ids
	 * unsorted by field position.
	 */
	public static final MessageLiteral 
		ADMIN_SCAN_STATUS = new MessageLiteral("MBI_PWBI_I0043",MicrosoftPowerBIImportLiterals.ADMIN_SCAN_STATUS,MessageLevel.INFO);

	public static final MessageLiteral 
		ADMIN_SCAN_FAILED = new MessageLiteral("MBI_PWBI_W0034",MicrosoftPowerBIImportLiterals.ADMIN_SCAN_FAILED,MessageLevel.WARNING);
	
	/**
	 * The E0035 id and ERROR level make this the last ERROR message in the class.
	 */
	public static final MessageLiteral 
		GROUP_NOT_FOUND = new MessageLiteral("MBI_PWBI_E0035",MicrosoftPowerBIImportLiterals.GROUP_NOT_FOUND,MessageLevel.ERROR);
		
	public static final MessageLiteral
		IMPORTING_DATAFLOWS = new MessageLiteral("MBI_PWBI_S0036",MicrosoftPowerBIImportLiterals.IMPORTING_DATAFLOWS,MessageLevel.STATUS);
		
	public static final MessageLiteral
		IMPORTING_DATAFLOW = new MessageLiteral("MBI_PWBI_I0037",MicrosoftPowerBIImportLiterals.IMPORTING_DATAFLOW,MessageLevel.INFO);
		
	public static final MessageLiteral
		DETECTED_DATAFLOW_LINKED_ENTITY = new MessageLiteral("MBI_PWBI_W0038",MicrosoftPowerBIImportLiterals.DETECTED_DATAFLOW_LINKED_ENTITY,MessageLevel.WARNING);
		
	public static final MessageLiteral
		DETECTED_DATASET_SCHEMA_RETRIEVAL_ERROR = new MessageLiteral("MBI_PWBI_W0039",MicrosoftPowerBIImportLiterals.DETECTED_DATASET_SCHEMA_RETRIEVAL_ERROR,MessageLevel.WARNING);
	
	public static final MessageLiteral 
		ERROR_DOWNLOADING_DATAFLOW = new MessageLiteral("MBI_PWBI_I0040", MicrosoftPowerBIImportLiterals.ERROR_DOWNLOADING_DATAFLOW,MessageLevel.INFO);
		
	public static final MessageLiteral 
		ERROR_DOWNLOADING_PAGINATED_REPORT = new MessageLiteral("MBI_PWBI_I0041",MicrosoftPowerBIImportLiterals.ERROR_DOWNLOADING_PAGINATED_REPORT,MessageLevel.INFO);
		
	public static final MessageLiteral 
		ERROR_DOWNLOADING_POWERBI_REPORT = new MessageLiteral("MBI_PWBI_I0042",MicrosoftPowerBIImportLiterals.ERROR_DOWNLOADING_POWERBI_REPORT,MessageLevel.INFO);
	

}
