package MITI.CloudIdentity;

/**
 * A provider resource that an application parameter asks a token for.
 */
public enum CloudProviderResource {
	AZURE_RESOURCE_ANAYLYZE(CloudProviderType.AZURE, "AzureAnalysisServices", "https://*.asazure.windows.net");

	private final CloudProviderType provider;
	private final String parameterId, resourceId;

	CloudProviderResource(CloudProviderType provider, String parameterId, String resourceId) {
		this.provider = provider;
		this.parameterId = parameterId;
		this.resourceId = resourceId;
	}

	/** The resource of this parameter, or null. */
	public static CloudProviderResource get(String parameterId) {
		for (CloudProviderResource resource : values())
			if (resource.parameterId.equals(parameterId))
				return resource;
		return null;
	}

	public CloudProviderType getProvider() {
		return provider;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getParameterId() {
		return parameterId;
	}
}
