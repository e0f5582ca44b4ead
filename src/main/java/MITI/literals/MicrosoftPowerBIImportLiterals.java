/*
 * Holds the Power BI import's option labels, descriptions and defaults, and its progress, warning
 * and error texts, each a TextLiteral with a lowercase key and an English text. All of them belong
 * to the one collection instance made by the private constructor. Options come in _NAME, _DESC and
 * _DEFAULT groups, and message texts carry numbered placeholders such as {0}.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

/**
 * Texts of the Power BI import: its options and messages (MBI_PWBI).
 */
public class MicrosoftPowerBIImportLiterals extends TextLiteralCollection {
	/**
	 * Private, so the only instance is the one made for COLLECTION below; the string passed up is
	 * the name this collection is created under.
	 */
	private MicrosoftPowerBIImportLiterals() {
		super("MicrosoftPowerBIImport");
	}

	/**
	 * Must stay declared above every literal. Static fields initialize in textual order and each
	 * literal below is made with COLLECTION.new, so if this field moved lower it would still be
	 * null and class initialization would fail with a NullPointerException.
	 */
	private static TextLiteralCollection COLLECTION = new MicrosoftPowerBIImportLiterals();
	/**
	 * TextLiteral is the inner member class inherited from TextLiteralCollection, so each instance
	 * is tied to COLLECTION. Every key in this class is the lowercase form of its field name, e.g.
	 * BP_AZURE_ENVIRONMENT_NAME uses bp_azure_environment_name; keep that pattern when adding
	 * literals.
	 */
	public static final TextLiteral BP_AZURE_ENVIRONMENT_NAME = COLLECTION.new TextLiteral("bp_azure_environment_name", "Azure environment");
	public static final TextLiteral BP_AZURE_ENVIRONMENT_DESC = COLLECTION.new TextLiteral("bp_azure_environment_desc", "The Azure cloud of the Power BI service, by its cloud name. When only one environment is known it is used whatever this option says.");
	/**
	 * GlobalCloud is the only non-empty option default here; every other _DEFAULT text is the
	 * empty string.
	 */
	public static final TextLiteral BP_AZURE_ENVIRONMENT_DEFAULT = COLLECTION.new TextLiteral("bp_azure_environment_default", "GlobalCloud");
	public static final TextLiteral BP_SERVER_URL_NAME = COLLECTION.new TextLiteral("bp_server_url_name", "Server URL");
	public static final TextLiteral BP_SERVER_URL_DESC = COLLECTION.new TextLiteral("bp_server_url_desc", "The URL of the Power BI Report Server.");
	public static final TextLiteral BP_SERVER_URL_DEFAULT = COLLECTION.new TextLiteral("bp_server_url_default", "");
	/**
	 * The login user and password work as a pair: the descriptions say an empty user switches to
	 * signing in as the Client ID application, with the password then read as its client secret.
	 */
	public static final TextLiteral BP_LOGIN_USER_NAME = COLLECTION.new TextLiteral("bp_login_user_name", "Login User");
	public static final TextLiteral BP_LOGIN_USER_DESC = COLLECTION.new TextLiteral("bp_login_user_desc", "The user to sign in with. Leave it empty to sign in as the application of the Client ID, with the Login Password as its secret.");
	public static final TextLiteral BP_LOGIN_USER_DEFAULT = COLLECTION.new TextLiteral("bp_login_user_default", "");
	public static final TextLiteral BP_LOGIN_PASSWORD_NAME = COLLECTION.new TextLiteral("bp_login_password_name", "Login Password");
	public static final TextLiteral BP_LOGIN_PASSWORD_DESC = COLLECTION.new TextLiteral("bp_login_password_desc", "The user's password, or the application's client secret.");
	public static final TextLiteral BP_LOGIN_PASSWORD_DEFAULT = COLLECTION.new TextLiteral("bp_login_password_default", "");
	/**
	 * Client ID and Tenant ID identify the registered application and its tenant; the tenant
	 * description says the tenant id is needed for the application sign-in.
	 */
	public static final TextLiteral BP_CLIENTID_NAME = COLLECTION.new TextLiteral("bp_clientid_name", "Client ID");
	public static final TextLiteral BP_CLIENTID_DESC = COLLECTION.new TextLiteral("bp_clientid_desc", "The id of the application registered in Azure Active Directory.");
	public static final TextLiteral BP_CLIENTID_DEFAULT = COLLECTION.new TextLiteral("bp_clientid_default", "");
	public static final TextLiteral BP_TENANTID_NAME = COLLECTION.new TextLiteral("bp_tenantid_name", "Tenant ID");
	public static final TextLiteral BP_TENANTID_DESC = COLLECTION.new TextLiteral("bp_tenantid_desc", "The id of the Azure Active Directory tenant; needed to sign in as an application.");
	public static final TextLiteral BP_TENANTID_DEFAULT = COLLECTION.new TextLiteral("bp_tenantid_default", "");
	public static final TextLiteral BP_WORKSPACES_NAME = COLLECTION.new TextLiteral("bp_workspaces_name", "Workspaces");
	/**
	 * The description fixes the format users enter: workspace ids joined by ';', with an empty
	 * value meaning every workspace.
	 */
	public static final TextLiteral BP_WORKSPACES_DESC = COLLECTION.new TextLiteral("bp_workspaces_desc", "The ids of the workspaces to import, separated by ';'. Empty imports every workspace.");
	public static final TextLiteral BP_WORKSPACES_DEFAULT = COLLECTION.new TextLiteral("bp_workspaces_default", "");
	/**
	 * Unlike the other options, this one has a name and a description but no _DEFAULT literal.
	 */
	public static final TextLiteral BP_PERSONAL_WORKSPACES_NAME = COLLECTION.new TextLiteral("bp_personal_workspaces_name", "Personal Workspaces");
	public static final TextLiteral BP_PERSONAL_WORKSPACES_DESC = COLLECTION.new TextLiteral("bp_personal_workspaces_desc", "Whether personal workspaces are imported too.");
	public static final TextLiteral BP_MISCELLANEOUS_NAME = COLLECTION.new TextLiteral("bp_miscellaneous_name", "Miscellaneous");
	/**
	 * Lists each Miscellaneous flag with its argument, e.g. -threads.count <n>. The -backup <dir>
	 * and -restore <dir> flags name the same kind of directory that the offline metadata option
	 * below also reads. Keep this text in step when flags change.
	 */
	public static final TextLiteral BP_MISCELLANEOUS_DESC = COLLECTION.new TextLiteral("bp_miscellaneous_desc", "Further options: -model.name <name> names the model of a file; -reportLayoutOnly imports the report of a file and its dataset connections, not its data model; -columns.notpropagated stops the propagation of Power Query columns; -summarizePowerQuerySteps summarizes every Power Query step; -cache.clear clears the cache; -threads.count <n> sets the number of threads; -backup <dir> saves every service answer in dir; -restore <dir> reads them from dir; -api.user lists through the user API rather than the admin scanner; -purview imports the datasets only; -scanResult <file> reads a saved scan result instead of calling the service.");
	public static final TextLiteral BP_MISCELLANEOUS_DEFAULT = COLLECTION.new TextLiteral("bp_miscellaneous_default", "");
	/**
	 * File and Dataflow File name local inputs: a .pbix or .pbit file, and a dataflow's model.json
	 * definition.
	 */
	public static final TextLiteral BP_FILE_NAME = COLLECTION.new TextLiteral("bp_file_name", "File");
	public static final TextLiteral BP_FILE_DESC = COLLECTION.new TextLiteral("bp_file_desc", "The Power BI file (.pbix or .pbit) to import.");
	public static final TextLiteral BP_FILE_DEFAULT = COLLECTION.new TextLiteral("bp_file_default", "");
	public static final TextLiteral BP_DATAFLOW_FILE_NAME = COLLECTION.new TextLiteral("bp_dataflow_file_name", "Dataflow File");
	public static final TextLiteral BP_DATAFLOW_FILE_DESC = COLLECTION.new TextLiteral("bp_dataflow_file_desc", "The definition (model.json) of a Power BI dataflow to import.");
	public static final TextLiteral BP_DATAFLOW_FILE_DEFAULT = COLLECTION.new TextLiteral("bp_dataflow_file_default", "");
	/**
	 * Names a directory written earlier with the -backup flag, whose saved answers the import
	 * reads instead of calling the service.
	 */
	public static final TextLiteral BP_OFFLINE_METADATA_PATH_NAME = COLLECTION.new TextLiteral("bp_offline_metadata_path_name", "Offline metadata directory");
	public static final TextLiteral BP_OFFLINE_METADATA_PATH_DESC = COLLECTION.new TextLiteral("bp_offline_metadata_path_desc", "A directory of service answers saved with -backup, read instead of calling the service.");
	public static final TextLiteral BP_OFFLINE_METADATA_PATH_DEFAULT = COLLECTION.new TextLiteral("bp_offline_metadata_path_default", "");
	/**
	 * Messages start here. This one has three placeholders: {0} the URL, then {1} and {2}, two
	 * further details of the failure.
	 */
	public static final TextLiteral ERROR_CONNECTING_TO_URL = COLLECTION.new TextLiteral("error_connecting_to_url", "Error connecting to '{0}': {1} {2}");
	public static final TextLiteral ERROR_PARSING_RESPONSE_FROM_URL = COLLECTION.new TextLiteral("error_parsing_response_from_url", "Error parsing the response from '{0}': {1}");
	public static final TextLiteral ERROR_RECEIVED_FROM_URL = COLLECTION.new TextLiteral("error_received_from_url", "Error received from '{0}': {1}");
	/**
	 * A generic fallback whose only content besides the prefix is the placeholder {0}.
	 */
	public static final TextLiteral EXCEPTION = COLLECTION.new TextLiteral("exception", "Error: {0}");
	public static final TextLiteral CONNECTED_SERVER_VERSION = COLLECTION.new TextLiteral("connected_server_version", "Connected to {0} version {1}.");
	/**
	 * The text puts {0} after "at" and {1} after "as", so the arguments go in that order: the
	 * sign-in location first, the identity second.
	 */
	public static final TextLiteral AZURE_AUTHENTICATION_LOG_MESSAGE = COLLECTION.new TextLiteral("azure_authentication_log_message", "Signing in at '{0}' as '{1}'.");
	public static final TextLiteral AZURE_AUTHENTICATION = COLLECTION.new TextLiteral("azure_authentication", "Signing in to Azure Active Directory.");
	public static final TextLiteral CONNECTING_TO_POWERBI_SERVICE = COLLECTION.new TextLiteral("connecting_to_powerbi_service", "Connecting to the Power BI service.");
	public static final TextLiteral IMPORTING_REPORTS = COLLECTION.new TextLiteral("importing_reports", "Importing reports.");
	public static final TextLiteral IMPORTING_DATASETS = COLLECTION.new TextLiteral("importing_datasets", "Importing datasets.");
	/**
	 * Per-item progress texts such as this one take the item's name as {0} and a second value,
	 * shown in parentheses, as {1}.
	 */
	public static final TextLiteral IMPORTING_REPORT = COLLECTION.new TextLiteral("importing_report", "Importing report '{0}' ({1}).");
	public static final TextLiteral IMPORTING_DATASET = COLLECTION.new TextLiteral("importing_dataset", "Importing dataset '{0}' ({1}).");
	public static final TextLiteral IMPORTING_DASHBOARDS = COLLECTION.new TextLiteral("importing_dashboards", "Importing dashboards.");
	public static final TextLiteral IMPORTING_GATEWAYS_DATASOURCES = COLLECTION.new TextLiteral("importing_gateways_datasources", "Importing gateway data sources.");
	/**
	 * The keys and constant names say group while the texts say workspace. This text names My
	 * Workspace, and IMPORTING_GROUP and GROUP_NOT_FOUND below also speak of workspaces.
	 */
	public static final TextLiteral IMPORTING_DEFAULT_GROUP = COLLECTION.new TextLiteral("importing_default_group", "Importing My Workspace.");
	public static final TextLiteral IMPORTING_GROUP = COLLECTION.new TextLiteral("importing_group", "Importing workspace '{0}' ({1}).");
	/**
	 * Each UNKNOWN_ text takes the unrecognized item as {0}; all quote it except the details text,
	 * which appends it raw.
	 */
	public static final TextLiteral UNKNOWN_DATASOURCE_TYPE = COLLECTION.new TextLiteral("unknown_datasource_type", "Unknown data source type '{0}'.");
	public static final TextLiteral UNKNOWN_DATASOURCE_DETAILS = COLLECTION.new TextLiteral("unknown_datasource_details", "Unknown data source details: {0}");
	public static final TextLiteral UNKNOWN_TABLE = COLLECTION.new TextLiteral("unknown_table", "Unknown table '{0}'.");
	public static final TextLiteral UNKNOWN_HIERARCHY = COLLECTION.new TextLiteral("unknown_hierarchy", "Unknown hierarchy '{0}'.");
	public static final TextLiteral UNKNOWN_LEVEL = COLLECTION.new TextLiteral("unknown_level", "Unknown level '{0}'.");
	public static final TextLiteral UNKNOWN_COLUMN = COLLECTION.new TextLiteral("unknown_column", "Unknown column '{0}'.");
	public static final TextLiteral IMPORTING_PAGE = COLLECTION.new TextLiteral("importing_page", "Importing page '{0}'.");
	public static final TextLiteral DETECTED_FILE_VERSION = COLLECTION.new TextLiteral("detected_file_version", "File version {0}.");
	public static final TextLiteral DETECTED_TOOL_VERSION = COLLECTION.new TextLiteral("detected_tool_version", "Made with Power BI Desktop {0}.");
	public static final TextLiteral IMPORTING_PAGINATED_REPORTS = COLLECTION.new TextLiteral("importing_paginated_reports", "Importing paginated reports.");
	public static final TextLiteral IMPORTING_PAGINATED_REPORT = COLLECTION.new TextLiteral("importing_paginated_report", "Importing paginated report '{0}'.");
	public static final TextLiteral ERROR_IMPORTING_PAGINATED_REPORT = COLLECTION.new TextLiteral("error_importing_paginated_report", "Error importing paginated report '{0}': {1}");
	/**
	 * Takes three values: {0} the item, {1} a second identifier in parentheses, and {2} a size
	 * limit that the text states in MB.
	 */
	public static final TextLiteral WARN_SKIP_LARGE_MODEL_DOWNLOAD = COLLECTION.new TextLiteral("warn_skip_large_model_download", "Skipped the download of '{0}' ({1}): larger than {2} MB.");
	public static final TextLiteral ERROR_IMPORTING_DATASET = COLLECTION.new TextLiteral("error_importing_dataset", "Error importing dataset '{0}': {1}");
	public static final TextLiteral IMPORTING_DASHBOARD = COLLECTION.new TextLiteral("importing_dashboard", "Importing dashboard '{0}' ({1}).");
	public static final TextLiteral IMPORTING_REPORT_CALCULATIONS = COLLECTION.new TextLiteral("importing_report_calculations", "Importing report calculations.");
	/**
	 * {0} and {1} are each quoted separately and joined by a dot, so for table Sales and measure
	 * Total the text reads Importing report measure 'Sales'.'Total'.
	 */
	public static final TextLiteral IMPORTING_REPORT_MEASURE = COLLECTION.new TextLiteral("importing_report_measure", "Importing report measure '{0}'.'{1}'.");
	public static final TextLiteral ADMIN_SCAN_STATUS = COLLECTION.new TextLiteral("admin_scan_status", "Workspace scan {0}: {1}.");
	public static final TextLiteral ADMIN_SCAN_FAILED = COLLECTION.new TextLiteral("admin_scan_failed", "Workspace scan {0} failed: {1}");
	public static final TextLiteral GROUP_NOT_FOUND = COLLECTION.new TextLiteral("group_not_found", "Workspace '{0}' not found.");
	public static final TextLiteral IMPORTING_DATAFLOWS = COLLECTION.new TextLiteral("importing_dataflows", "Importing dataflows.");
	public static final TextLiteral IMPORTING_DATAFLOW = COLLECTION.new TextLiteral("importing_dataflow", "Importing dataflow '{0}' ({1}).");
	public static final TextLiteral DETECTED_DATAFLOW_LINKED_ENTITY = COLLECTION.new TextLiteral("detected_dataflow_linked_entity", "Linked entity '{0}' from dataflow '{1}'.");
	public static final TextLiteral DETECTED_DATASET_SCHEMA_RETRIEVAL_ERROR = COLLECTION.new TextLiteral("detected_dataset_schema_retrieval_error", "Dataset '{0}' has a schema retrieval error: {1}");
	/**
	 * The three ERROR_DOWNLOADING_ texts share one shape, {0} the item name and {1} the failure,
	 * and differ only in the kind of item.
	 */
	public static final TextLiteral ERROR_DOWNLOADING_DATAFLOW = COLLECTION.new TextLiteral("error_downloading_dataflow", "Error downloading dataflow '{0}': {1}");
	public static final TextLiteral ERROR_DOWNLOADING_PAGINATED_REPORT = COLLECTION.new TextLiteral("error_downloading_paginated_report", "Error downloading paginated report '{0}': {1}");
	public static final TextLiteral ERROR_DOWNLOADING_POWERBI_REPORT = COLLECTION.new TextLiteral("error_downloading_powerbi_report", "Error downloading report '{0}': {1}");
}
