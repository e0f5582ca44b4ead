package MITI.CloudIdentity;

import java.io.IOException;
import java.util.Map;

import MITI.bridges.cloudidentity.CloudIdentityToken;

/**
 * A cloud provider's services: secrets, identity tokens and object storage.
 */
public abstract class CloudProvider {
	public enum Service {
		SECRET, CLOUD_IDENTITY, CLOUD_OBJECT_STORAGE;

		/** The service of this name, or null. */
		public static Service getByName(String name) {
			for (Service service : values())
				if (service.name().equals(name))
					return service;
			return null;
		}
	}

	/** The implementation for the provider, or null where there is none. */
	public static CloudProvider getInstance(CloudProviderType type) {
		return type == CloudProviderType.AMAZON ? new AmazonCloudIdentity() : null;
	}

	public abstract String getSecret(String secretSpec, Map<CloudProviderOption, String> options) throws Exception;

	public abstract String getSecret(String secretSpec) throws Exception;

	public abstract CloudIdentityToken getAccessToken(String userJwt, Map<CloudProviderOption, String> options) throws IOException;

	public abstract String copyCloudStorageObjects(String objectUrl, String downloadFolder, Map<CloudProviderOption, String> options) throws Exception;

	public abstract String copyCloudStorageObjects(String objectUrl, String downloadFolder, String serializedToken) throws Exception;
}
