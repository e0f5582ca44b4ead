package MITI.bridges.MicrosoftPowerBI.Azure.Environment;

/**
 * A service of an Azure cloud: its end point, and the resource id that tokens for it name.
 */
public class CloudService {
	private final String endPoint;
	private final String resourceId;

	public CloudService(String endPoint, String resourceId) {
		this.endPoint = endPoint;
		this.resourceId = resourceId;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public String getResourceId() {
		return resourceId;
	}
}
