package MITI.bridges.s3.Import;

import java.net.URI;

import MITI.bridges.cloudidentity.CloudIdentityToken;

/**
 * The S3 import's options: the credentials, and from Miscellaneous -s3.region <region> and -s3.url <custom URL>.
 */
public class ImportOptions extends MITI.bridges.filesystem.ImportOptions {
	private String accessKey = "", secretKey = "";
	private CloudIdentityToken cloudIdentityToken;

	public String getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public CloudIdentityToken getCloudIdentityToken() {
		return cloudIdentityToken;
	}

	public void setCloudIdentityToken(CloudIdentityToken cloudIdentityToken) {
		this.cloudIdentityToken = cloudIdentityToken;
	}

	/** The bucket of the root folder. */
	public String getBucket() {
		return URI.create(getRootFolderPath()).getAuthority();
	}

	public String getRegion() {
		return getMiscParams().getValue("-s3.region");
	}

	public String getCustomUrl() {
		return getMiscParams().getValue("-s3.url");
	}

	/** The custom URL's scheme, https when it has none. */
	public String getCustomUrlProtocol() {
		String url = getCustomUrl();
		return url.contains("://") ? url.substring(0, url.indexOf("://")) : "https";
	}
}
