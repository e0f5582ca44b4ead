/*
 * Declares a fixed set of text literals for cloud identity: display names for the three provider
 * types, a name and a description for each provider option, and info and error messages. Each
 * public field is created once through the single shared collection instance, which pairs a string
 * id with default English text. The get method then looks a literal up by that id in the same
 * collection.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

public class CloudIdentityLiterals extends TextLiteralCollection
{
	/**
	 * Private so that the only instance is the one built for COLLECTION; the name passed to super
	 * labels the whole collection.
	 */
	private CloudIdentityLiterals()
	{
		super ("CloudIdentity");
	}

	/**
	 * Must stay declared above every literal field. Static initializers run in textual order, so
	 * each COLLECTION.new TextLiteral below would otherwise see a null COLLECTION and throw
	 * NullPointerException while the class loads.
	 */
	private static TextLiteralCollection COLLECTION = new CloudIdentityLiterals ();

	/**
	 * Provider entries come in groups: a type display name followed by NAME and DESC pairs for the
	 * options listed under it. For Azure these are the tenant ID, the application ID and the
	 * application secret.
	 */
	public static final TextLiteral PROVIDER_TYPE_AZURE =
								COLLECTION.new TextLiteral ("provider_type_azure", "Microsoft Azure");

	public static final TextLiteral PROVIDER_OPTION_TENANT_ID_NAME =
								COLLECTION.new TextLiteral ("provider_option_tenant_id_name", "Directory (tenant) ID");

	public static final TextLiteral PROVIDER_OPTION_TENANT_ID_DESC =
								COLLECTION.new TextLiteral ("provider_option_tenant_id_desc", "Tenant ID of the subscription");

	public static final TextLiteral PROVIDER_OPTION_APP_ID_NAME =
								COLLECTION.new TextLiteral ("provider_option_app_id_name", "Application (client) ID");

	public static final TextLiteral PROVIDER_OPTION_APP_ID_DESC =
								COLLECTION.new TextLiteral ("provider_option_app_id_desc", "ID of the service principal that can access the necessary resources");

	public static final TextLiteral PROVIDER_OPTION_APP_SECRET_NAME =
								COLLECTION.new TextLiteral ("provider_option_app_secret_name", "Application (client) Secret");

	public static final TextLiteral PROVIDER_OPTION_APP_SECRET_DESC =
								COLLECTION.new TextLiteral ("provider_option_app_secret_desc", "A secret string that the application uses to prove its identity when requesting a token. Also can be referred to as application password.");

	/**
	 * Amazon group: the access key ID and the secret access key, each given as a NAME and DESC
	 * pair.
	 */
	public static final TextLiteral PROVIDER_TYPE_AMAZON =
								COLLECTION.new TextLiteral ("provider_type_amazon", "Amazon Web Services");

	public static final TextLiteral PROVIDER_OPTION_ACCESS_KEY_ID_NAME =
								COLLECTION.new TextLiteral ("provider_option_access_key_id_name", "Access Key ID");

	public static final TextLiteral PROVIDER_OPTION_ACCESS_KEY_ID_DESC =
								COLLECTION.new TextLiteral ("provider_option_access_key_id_desc", "Access Key ID that grants programmatic access to the necessary resources");

	public static final TextLiteral PROVIDER_OPTION_SECRET_ACCESS_KEY_NAME =
								COLLECTION.new TextLiteral ("provider_option_secret_access_key_name", "Secret Access Key");

	public static final TextLiteral PROVIDER_OPTION_SECRET_ACCESS_KEY_DESC =
								COLLECTION.new TextLiteral ("provider_option_secret_access_key_desc", "Secret Access Key of the Access Key ID");

	/**
	 * Google group: the service account ID and the content of the JSON private key file.
	 */
	public static final TextLiteral PROVIDER_TYPE_GOOGLE =
								COLLECTION.new TextLiteral ("provider_type_google", "Google Cloud");

	public static final TextLiteral PROVIDER_OPTION_SERVICE_ACCOUNT_ID_NAME =
								COLLECTION.new TextLiteral ("provider_option_service_account_id_name", "Service Account ID");

	public static final TextLiteral PROVIDER_OPTION_SERVICE_ACCOUNT_ID_DESC =
								COLLECTION.new TextLiteral ("provider_option_service_account_id_desc", "ID of the service account that has access to the necessary resources");

	public static final TextLiteral PROVIDER_OPTION_PRIVATE_KEY_FILE_NAME =
								COLLECTION.new TextLiteral ("provider_option_private_key_file_name", "Private Key File");

	public static final TextLiteral PROVIDER_OPTION_PRIVATE_KEY_FILE_DESC =
								COLLECTION.new TextLiteral ("provider_option_private_key_file_desc", "Content of the JSON private key file for the service account ID");

	/**
	 * From here on the default texts carry numbered placeholders such as {0}.
	 * INFO_RETRIVIED_SECRET, for example, places the secret ID at {0} and the provider at {1}.
	 */
	public static final TextLiteral INFO_DETECTED_PROVIDER =
								COLLECTION.new TextLiteral ("info_detected_provider", "Detected Secret provider: '{0}'.");

	public static final TextLiteral INFO_RETRIVIED_SECRET =
								COLLECTION.new TextLiteral ("info_retrivied_secret", "Successfully retrivied secret by ID:'{0}' from provider: '{1}' ");

	public static final TextLiteral ERR_GOOGLE_NOT_SUPPORTED =
								COLLECTION.new TextLiteral ("err_google_not_supported", "The Google secret is not supported yet.");

	public static final TextLiteral ERR_UNKNOWN_PROVIDER =
								COLLECTION.new TextLiteral ("err_unknown_provider", "Unknown secret provider of ID: '{0}'.");

	public static final TextLiteral ERR_UNKNOWN_SERVICE =
								COLLECTION.new TextLiteral ("err_unknown_service", "Unknown service of ID: '{0}'.");

	/**
	 * Uses four placeholders: the provider, the secret ID, then the output and error text, each
	 * shown on its own line after the first sentence.
	 */
	public static final TextLiteral ERR_CAN_NOT_RETRIEVE =
								COLLECTION.new TextLiteral ("err_can_not_retrieve", "Can not retrieve secret from provider: '{0}' of secret ID: '{1}'.\nout: {2}.\nerr: {3}");

   public static final TextLiteral ERR_WRONG_NUMBER_OF_ARGUMENTS =
                 COLLECTION.new TextLiteral ("err_Wrong_number_of_arguments", "Wrong number of arguments: '{0}'.");

   public static final TextLiteral ERR_MISSED_ARG =
                 COLLECTION.new TextLiteral ("err_missed_arg", "The argument: '{0}' must be specified");

	/**
	 *	retrieves a literal from the literal collection
	 *
	 * @param id id of the literal
	 */
	public static final TextLiteral get (String id)
	{
		// Looks the id up in the same shared instance that the fields above were created through,
		// using the id strings passed as their first argument, such as "err_unknown_service" for
		// ERR_UNKNOWN_SERVICE.
		return CloudIdentityLiterals.COLLECTION.getLiteral (id);
	}
}
