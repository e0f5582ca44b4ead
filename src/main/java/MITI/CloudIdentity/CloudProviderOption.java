package MITI.CloudIdentity;

/**
 * A provider option; its code is its key in a request.
 */
public enum CloudProviderOption {
	ACCESS_KEY_ID, SECRET_ACCESS_KEY, ASSUME_ROLE_ARN;

	public String getCode() {
		return name();
	}
}
