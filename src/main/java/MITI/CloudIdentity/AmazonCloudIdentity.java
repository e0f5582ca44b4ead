/*
 * Fetches secrets, temporary role credentials and stored objects from Amazon Web Services. Secrets
 * go through the SDK's Secrets Manager client. Role credentials and object downloads use
 * hand-built query strings signed with Signature Version 4: deriveSignKey and signHmacSHA256
 * produce the signature, and byteArrayToHex renders it. getAccessToken sends a signed AssumeRole
 * request and packs the returned keys into a CloudIdentityToken. copyCloudStorageObjects passes
 * credentials to getCloudStorageObject, which parses the URL with ObjectUrl, pages the bucket
 * listing through listObjects and streams each object to disk through getObject; both of these
 * build their URLs with makeRestUrl.
 */
package MITI.CloudIdentity;

import MITI.MIRException;
import MITI.bridges.cloudidentity.CloudIdentityToken;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.StringDigest;
import MITI.util.XmlUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.secretsmanager.SecretsManagerClient;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueRequest;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueResponse;

public class AmazonCloudIdentity extends CloudProvider
{
	static final String AWS_STS_HOST_COMMON_PART = "amazonaws.com";
	static final String AWS_STS_SERVICE_NAME = "sts";
	static final String AWS_STS_DEFAULT_REGION = "us-east-1";
	/**
	 * Builds "sts.us-east-1.amazonaws.com". Signed requests put this host in their canonical
	 * headers, so it must match the host of the endpoint below.
	 */
	static final String AWS_STS_DEFAULT_HOST = AWS_STS_SERVICE_NAME +  '.' + AWS_STS_DEFAULT_REGION + '.' + AWS_STS_HOST_COMMON_PART;
    static final String AWS_STS_DEFAULT_ENDPOINT = "https://" + AWS_STS_DEFAULT_HOST;

    /*
	 * PUBLIC
	 */
	
	@Override
	public String getSecret(String a_strSecretSpec, Map <CloudProviderOption, String> a_mapOptions)
			throws Exception
	{
		// Reads the long-term key pair from the options. Either entry may be absent, in which case
		// getAwsSecret leaves credential lookup to the SDK's default chain.
		return getSecret(a_strSecretSpec, a_mapOptions.get(CloudProviderOption.ACCESS_KEY_ID), a_mapOptions.get(CloudProviderOption.SECRET_ACCESS_KEY));
	}
	
	@Override
	public String getSecret(String a_strSecretSpec)
			throws Exception
	{
		// With no keys given, the secret is fetched with whatever credentials the SDK resolves by
		// default.
		return getSecret(a_strSecretSpec, null, null);
	}
	
	/**
	 * Takes the region from the spec itself. For example,
	 * "arn:aws:secretsmanager:eu-west-1:111111111111:secret:db" splits on colons into seven parts,
	 * and part 3, "eu-west-1", becomes the client region. A null or empty spec, or one with fewer
	 * than seven parts, returns null without any remote call.
	 */
	public static String getSecret(String a_strSecretSpec, String a_strAwsAccessKeyId, String a_strAwsSecretAccessKey)
			throws Exception
	{
		String strSecret = null;

		if (a_strSecretSpec != null && !a_strSecretSpec.isEmpty())
		{
			String[] straSplit = a_strSecretSpec.split(":");
			if (straSplit != null && straSplit.length >= 7)
			{
				String strAwsRegion = straSplit[3]; // AWS region

				// The whole spec, not only a name, is passed as the secret id, and no version id
				// is supplied.
				strSecret = AmazonCloudIdentity.getAwsSecret(a_strAwsAccessKeyId, a_strAwsSecretAccessKey, strAwsRegion, a_strSecretSpec, null);
			}
		}
		
		return strSecret;
	}
	
	/**
	 * Builds a new client on every call. Explicit basic credentials are used only when both key
	 * parts are non-empty; otherwise the builder is left to find credentials itself. A text secret
	 * is returned as is, and a binary one is decoded as UTF-8.
	 */
	public static String getAwsSecret(String a_strAwsAccessKeyId, String a_strAwsSecretAccessKey, String a_strAwsRegion, String a_strAwsSecretNameOrArn, String a_strAwsSecretVersion)
	{
		SecretsManagerClient objAwsClient = null;
		
		if (a_strAwsAccessKeyId != null && !a_strAwsAccessKeyId.isEmpty() && a_strAwsSecretAccessKey != null && !a_strAwsSecretAccessKey.isEmpty())
		{
			objAwsClient = SecretsManagerClient.builder().credentialsProvider(
					new AwsCredentialsProvider() 
					{
					    @Override
					    public AwsCredentials resolveCredentials() 
					    {
					        return AwsBasicCredentials.create(a_strAwsAccessKeyId, a_strAwsSecretAccessKey);
					    }
					})
				.region(Region.of(a_strAwsRegion)).build();
		}
		else
		{
			objAwsClient = SecretsManagerClient.builder().region(Region.of(a_strAwsRegion)).build();
		}
		
		GetSecretValueResponse objAwsSecretResponse = objAwsClient.getSecretValue(GetSecretValueRequest.builder().secretId(a_strAwsSecretNameOrArn).versionId(a_strAwsSecretVersion).build());
		String strAwsSecret;
		// A stored value is either text or binary, and the text field is null when the value is
		// binary.
		if (objAwsSecretResponse.secretString() != null)
		{
			strAwsSecret = objAwsSecretResponse.secretString();
		}
		else
		{
			strAwsSecret = objAwsSecretResponse.secretBinary().asUtf8String();
		}
		
		return strAwsSecret;
	}
	
	/*
	 * Internal
	 */
	
	// Access and data constants
	static final String AWS_REQUEST_DEFAULT_ENCODING = java.nio.charset.StandardCharsets.UTF_8.name();
	static final String AWS_REQUEST_SIGNING_V4_TAG = "AWS4";
	/**
	 * Last element of every credential scope, and the final input of the key derivation.
	 */
	static final String AWS_REQUEST_TERMINATION_STRING = "aws4_request";
	/**
	 * The name Java uses for the MAC, as opposed to the algorithm label that is written into the
	 * signed string and the query.
	 */
	static final String AWS_REQUEST_SIGNING_ALGORITHM_NAME_JAVA = "HmacSHA256";
	static final String AWS_REQUEST_SIGNING_ALGORITHM_NAME_AWS = "AWS4-HMAC-SHA256";
	static final String AWS_REQUEST_ASSUMEROLE_ACTION = "AssumeRole";
	/**
	 * API version named in the AssumeRole query; like every other parameter, it is covered by the
	 * signature.
	 */
	static final String AWS_REQUEST_ASSUMEROLE_VERSION = "2011-06-15";
	/**
	 * Every assumed-role session opened here gets this same fixed name.
	 */
	static final String AWS_REQUEST_ASSUMEROLE_DEFAULT_ROLESESSIONNAME = "MITI_CLOUD_IDENTITY_ASSUMEROLE_SESSION";
	

	/**
	 * Renders each byte as two lowercase hex digits, so {0x0a, (byte)0xff} gives "0aff". This is
	 * the form sent in X-Amz-Signature.
	 */
	public static String byteArrayToHex(byte[] a)
	{
	   StringBuilder sb = new StringBuilder(a.length * 2);
	   for(byte b : a)
	      sb.append(String.format("%02x", b));
	   return sb.toString();
	}
	
	/**
	 * Computes HMAC-SHA256 of the UTF-8 bytes of the data under the given raw key. Each call makes
	 * a fresh Mac, so calls share no state.
	 */
	static byte[] signHmacSHA256(String a_strData, byte[] a_baKey) 
			throws Exception
	{
		Mac mac = Mac.getInstance(AWS_REQUEST_SIGNING_ALGORITHM_NAME_JAVA);
		mac.init(new SecretKeySpec(a_baKey, AWS_REQUEST_SIGNING_ALGORITHM_NAME_JAVA));
		
		return mac.doFinal(a_strData.getBytes(AWS_REQUEST_DEFAULT_ENCODING));
	}
	
	/**
	 * Chains four HMACs: the secret prefixed with "AWS4" keys the date stamp, that result keys the
	 * region, then the service, then "aws4_request". The key is therefore bound to one day, region
	 * and service. It must be derived from the same values that appear in the request's credential
	 * scope.
	 */
	static byte[] deriveSignKey(String a_strAwsSecretAccessKey, String a_strDateStamp, String a_strAwsRegion, String a_strAwsServiceName) 
			throws Exception
	{
		byte[] baKDate = signHmacSHA256(a_strDateStamp, ((AWS_REQUEST_SIGNING_V4_TAG + a_strAwsSecretAccessKey).getBytes("UTF-8")));
		byte[] baKRegion = signHmacSHA256(a_strAwsRegion, baKDate);
		byte[] baKService = signHmacSHA256(a_strAwsServiceName, baKRegion);
		return signHmacSHA256(AWS_REQUEST_TERMINATION_STRING, baKService);
	}

	/* (non-Javadoc)
	 * @see MITI.CloudIdentity.CloudProvider#getAccessToken(java.lang.String, java.util.Map)
	 */
	@Override
	public CloudIdentityToken getAccessToken(String inUserJwt, Map<CloudProviderOption, String> inmOptions)
			throws IOException
	{
		// Exchanges the long-term key pair in the options for temporary credentials of the role
		// named by ASSUME_ROLE_ARN. Any failure, from signing through the network to parsing, is
		// logged and yields null. A response that lacks some credential elements yields a token
		// with those entries null.
		CloudIdentityToken objCloudIdentityToken = null;
		
		String strAwsAccessKeyId = inmOptions.get(CloudProviderOption.ACCESS_KEY_ID);
		String strAwsSecretAccessKey = inmOptions.get(CloudProviderOption.SECRET_ACCESS_KEY);
		String strAwsRoleArn = inmOptions.get(CloudProviderOption.ASSUME_ROLE_ARN);
		
		try
		{
			StringDigest objDigester = StringDigest.getSha256();
	
		    // Both timestamps come from one instant, so the date stamp in the scope always matches
		    // the date in X-Amz-Date, even at midnight UTC.
		    ZonedDateTime objZdt = ZonedDateTime.now(ZoneId.of("UTC"));
		    String strAmzDate = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").format(objZdt);
		    String strDateStamp = DateTimeFormatter.ofPattern("yyyyMMdd").format(objZdt);
		    
		    // Always the default host and region, whatever the role's region.
		    String strAmzHost = AWS_STS_DEFAULT_HOST;
		    String strEndpointUrlStr = AWS_STS_DEFAULT_ENDPOINT;
		    String strAwsRegion = AWS_STS_DEFAULT_REGION;
		    String strAwsServiceName = AWS_STS_SERVICE_NAME;
		    String strAwsRequestScope = strDateStamp + '/' + strAwsRegion + '/' + strAwsServiceName + '/' + AWS_REQUEST_TERMINATION_STRING;
		    // Hash of the empty body, since a GET carries no payload.
		    String strAmzContentSha256 = objDigester.update("".getBytes(AWS_REQUEST_DEFAULT_ENCODING)).toString();
		    // Uses the same date stamp, region and service as the scope above; any mismatch would
		    // make the signature invalid.
		    byte[] baAwsSignKey = deriveSignKey(strAwsSecretAccessKey, strDateStamp, strAwsRegion, strAwsServiceName);
	
		    // HTTP request
		    String strRequestMethod = "GET";
		    String strRequestCanonicalUri = "/";
		    String strRequestCanonicalHeaders = "host:" + strAmzHost + "\n";
		    String strRequestSignedHeaders = "host";
		    // Parameters are listed in sorted order because this exact string is also the
		    // canonical query that gets signed. URLEncoder turns the ARN's colons and slashes into
		    // %3A and %2F, and a credential "KEY/<date>/us-east-1/sts/aws4_request" becomes
		    // "KEY%2F<date>%2Fus-east-1%2Fsts%2Faws4_request".
		    String strRequestQuery = "Action=" + AWS_REQUEST_ASSUMEROLE_ACTION
		    		+ "&RoleArn=" + java.net.URLEncoder.encode(strAwsRoleArn, AWS_REQUEST_DEFAULT_ENCODING)
		    		+ "&RoleSessionName=" + AWS_REQUEST_ASSUMEROLE_DEFAULT_ROLESESSIONNAME 
		    		+ "&Version=" + AWS_REQUEST_ASSUMEROLE_VERSION
		    		+ "&" + "X-Amz-Algorithm=" + AWS_REQUEST_SIGNING_ALGORITHM_NAME_AWS
		    		+ "&" + "X-Amz-Credential=" + java.net.URLEncoder.encode(strAwsAccessKeyId + '/' + strAwsRequestScope, AWS_REQUEST_DEFAULT_ENCODING)
		    		+ "&" + "X-Amz-Date=" + strAmzDate
		    		+ "&" + "X-Amz-SignedHeaders=" + strRequestSignedHeaders;
		    		
		    // The canonical request holds method, path, query, headers, signed header names and
		    // payload hash, one per line. The header block already ends in a newline, so the added
		    // one leaves the blank line the format requires.
		    String strHttpRequest = strRequestMethod + "\n" 
		    		+ strRequestCanonicalUri + "\n"  
		    		+ strRequestQuery + "\n" 
		    		+ strRequestCanonicalHeaders + "\n"
		    		+ strRequestSignedHeaders + "\n" 
		    		+ strAmzContentSha256;
		    
		    // The string to sign is the algorithm, timestamp, scope and hash of the canonical
		    // request. It is HMACed with the derived key and hex-encoded.
		    String strSignature = byteArrayToHex(
		    		signHmacSHA256(
		    				AWS_REQUEST_SIGNING_ALGORITHM_NAME_AWS + "\n"  
			    				+ strAmzDate + "\n" 
			    				+ strAwsRequestScope + "\n" 
			    				+ (objDigester.update(strHttpRequest.getBytes(AWS_REQUEST_DEFAULT_ENCODING)).toString()), 
		    				baAwsSignKey	
		    				));
		    // Appended only after signing, because the signature cannot be part of the string it
		    // signs.
		    strRequestQuery += ("&X-Amz-Signature=" + strSignature);
		    
		    HttpURLConnection objHttpUrlConn = (HttpURLConnection)new URL(strEndpointUrlStr + strRequestCanonicalUri + '?' + strRequestQuery).openConnection();
		    
		    // Sends the request. A failure status makes getInputStream throw, which ends in the
		    // catch below.
		    objHttpUrlConn.getResponseMessage();
		    String strResponse = MITI.util.rest.RestUtil.readStream
		    		(
		    				objHttpUrlConn.getInputStream(), 
			    		    AWS_REQUEST_DEFAULT_ENCODING
		    		);
		    
		    // Tokens
		    String strAwsSessionKey = null;
		    String strAwsSecretKey = null;
		    String strAwsSessionToken = null;
		    String strAwsSecretExpiration = null;
		    
		    // Looks for AssumeRoleResult, then for Credentials inside it. If either is missing,
		    // all four values stay null.
		    Element objAwsSessionCredentials = XmlUtil.getFirstElement(XmlUtil.parseString(strResponse), AWS_REQUEST_ASSUMEROLE_ACTION + "Result");
		    
		    if (
		    		(objAwsSessionCredentials != null) 
		    		&& ((objAwsSessionCredentials = XmlUtil.getFirstElement(objAwsSessionCredentials, "Credentials")) != null)
		    		)
		    {
		    	Element objAwsSessionTokenElement = null;
		    	// Each credential element is looked up on its own, so one missing element does not
		    	// affect the others.
		    	if ((objAwsSessionTokenElement = XmlUtil.getFirstElement(objAwsSessionCredentials, CloudIdentityToken.Credential.ACCESS_KEY_ID.getName())) != null)
		    	{
		    		strAwsSessionKey = XmlUtil.getElementValue(objAwsSessionTokenElement);
		    	}
		    	if ((objAwsSessionTokenElement = XmlUtil.getFirstElement(objAwsSessionCredentials, CloudIdentityToken.Credential.SECRET_ACCESS_KEY.getName())) != null)
		    	{
		    		strAwsSecretKey = XmlUtil.getElementValue(objAwsSessionTokenElement);
		    	}
		    	if ((objAwsSessionTokenElement = XmlUtil.getFirstElement(objAwsSessionCredentials, CloudIdentityToken.Credential.SESSION_TOKEN.getName())) != null)
		    	{
		    		strAwsSessionToken = XmlUtil.getElementValue(objAwsSessionTokenElement);
		    	}
		    	if ((objAwsSessionTokenElement = XmlUtil.getFirstElement(objAwsSessionCredentials, CloudIdentityToken.Credential.EXPIRATION.getName())) != null)
		    	{
		    		strAwsSecretExpiration = XmlUtil.getElementValue(objAwsSessionTokenElement);
		    	}
		    }
		    
		    // The token is built even when nothing was found, so callers must check its entries
		    // for null, not just the token.
		    objCloudIdentityToken = new CloudIdentityToken()
		    		.putCredentials(CloudIdentityToken.Credential.ACCESS_KEY_ID, strAwsSessionKey)
		    		.putCredentials(CloudIdentityToken.Credential.SECRET_ACCESS_KEY, strAwsSecretKey)
		    		.putCredentials(CloudIdentityToken.Credential.SESSION_TOKEN, strAwsSessionToken)
		    		.putCredentials(CloudIdentityToken.Credential.EXPIRATION, strAwsSecretExpiration);
		}
		catch (Exception e)
		{
			// Catching here turns every failure into a null return.
			BLIB.DBG_DEBUG.log("Can not get access token: '" + e.getMessage() + "'");
		}
		
		return objCloudIdentityToken;
	}


	static class ObjectUrl
	{
		private String imvProtocol;
		private String imvHost;
		private String imvCanonicalUri;
		private String imvBucketName;
		private String imvService;
		private String imvRegion;
		private String imvAmazon;
	
		public ObjectUrl(String a_strUrl) throws MIRException, MalformedURLException
		{
			URL objUrl = new URL(a_strUrl);
	
			imvProtocol = objUrl.getProtocol();
			imvHost = objUrl.getHost();
			imvCanonicalUri = objUrl.getPath();
			// One leading slash is dropped, so the path becomes a key prefix such as "data/x.csv".
			if (imvCanonicalUri.startsWith("/"))
			{
				imvCanonicalUri = imvCanonicalUri.substring(1, imvCanonicalUri.length());
			}

			String[] straSplit = imvHost.split("\\.");
			if (straSplit.length >= 5)
			{
				imvBucketName = straSplit[0];
				imvService = straSplit[1];
				imvRegion = straSplit[2];
				// Labels beyond the fifth are ignored.
				imvAmazon = straSplit[3] + '.' + straSplit[4];
			} else
			{
				throw new MIRException("Wrong host format: '" + imvHost + "'");
			}
		}
	
		public String getProtocol()
		{
			return imvProtocol;
		}
	
		public String getHost()
		{
			return imvHost;
		}
		
		/**
		 * Scheme and host only. Callers append a path that starts with "/".
		 */
		public String getEndpoint()
		{
			return imvProtocol + "://" + imvHost;
		}
		
		public String getCanonicalUri()
		{
			return imvCanonicalUri;
		}
	
		public String getBucketName()
		{
			return imvBucketName;
		}
	
		public String getService()
		{
			return imvService;
		}
	
		public String getRegion()
		{
			return imvRegion;
		}
	
		public String getAmazon()
		{
			return imvAmazon;
		}
	}

	/**
	 * Builds a presigned GET URL that is valid for 30 seconds, signed with UNSIGNED-PAYLOAD
	 * instead of a body hash. The caller's entries are appended after the fixed X-Amz ones. The
	 * signed query therefore stays sorted only if the map iterates in order and its keys sort
	 * after "X-Amz-SignedHeaders" in byte order, as lowercase keys such as "prefix", "marker" and
	 * "range" do. Keys themselves are not encoded.
	 */
	public URL makeRestUrl(String endpoint, String amzHost, String awsRegion, String awsServiceName, String requestCanonicalUri,
			String awsAccessKeyId, String awsSecretAccessKey, String awsSessionToken,
			Map<String, String> a_mapQueryIn) throws Exception
	{
		// Encodes the path but keeps slashes as separators and spaces as %20: "/my dir/a+b"
		// becomes "%2Fmy+dir%2Fa%2Bb" and then "/my%20dir/a%2Bb". The same form goes into both the
		// signed string and the URL.
		requestCanonicalUri = java.net.URLEncoder.encode(requestCanonicalUri, AWS_REQUEST_DEFAULT_ENCODING)
				.replace("+", "%20")
				.replace("%2F", "/");
	
		ZonedDateTime objZdt = ZonedDateTime.now(ZoneId.of("UTC"));
		String strAmzDate = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").format(objZdt);
		String strDateStamp = DateTimeFormatter.ofPattern("yyyyMMdd").format(objZdt);
	
		// HTTP request
		String strRequestMethod = "GET";
	
		String strRequestCanonicalHeaders = "host:" + amzHost + "\n";
		String strRequestSignedHeaders = "host";
	
		String strAwsRequestScope = strDateStamp + '/' + awsRegion + '/' + awsServiceName + '/' + AWS_REQUEST_TERMINATION_STRING;
	
		StringBuilder sbRequestQuery = new StringBuilder();
		sbRequestQuery.append("X-Amz-Algorithm=" + AWS_REQUEST_SIGNING_ALGORITHM_NAME_AWS)
				.append("&X-Amz-Credential=" + java.net.URLEncoder.encode(awsAccessKeyId + '/' + strAwsRequestScope, AWS_REQUEST_DEFAULT_ENCODING))
				.append("&X-Amz-Date=" + strAmzDate)
				.append("&X-Amz-Expires=30")
				.append(((awsSessionToken != null) && !awsSessionToken.isEmpty())? "&X-Amz-Security-Token=" + java.net.URLEncoder.encode(awsSessionToken, "UTF-8") : "")
				.append("&X-Amz-SignedHeaders=" + strRequestSignedHeaders);
	
		if (a_mapQueryIn != null)
		{
			for (String strKey : a_mapQueryIn.keySet())
			{
				// Values use %20 for spaces, the same form as the path.
				sbRequestQuery.append("&" + strKey + '=' + java.net.URLEncoder.encode(a_mapQueryIn.get(strKey), AWS_REQUEST_DEFAULT_ENCODING).replace("+", "%20"));
			}
		}
	
		String strRequestQuery = sbRequestQuery.toString();
		
		// Same layout as the canonical request in getAccessToken, with the literal
		// UNSIGNED-PAYLOAD in place of a body hash.
		String strHttpRequest = strRequestMethod + "\n" 
				+ requestCanonicalUri + "\n"  
				+ strRequestQuery + "\n" 
				+ strRequestCanonicalHeaders + "\n"
				+ strRequestSignedHeaders + "\n" 
				+ "UNSIGNED-PAYLOAD";
	
		StringDigest objDigester = StringDigest.getSha256();
	
		String strSignature = byteArrayToHex(
				signHmacSHA256(
						AWS_REQUEST_SIGNING_ALGORITHM_NAME_AWS + '\n' 
								+ strAmzDate + '\n' 
						+ strAwsRequestScope + '\n' 
						+ (objDigester.update(strHttpRequest.getBytes(AWS_REQUEST_DEFAULT_ENCODING)).toString()),
						deriveSignKey(awsSecretAccessKey, strDateStamp, awsRegion, awsServiceName)
						));
	
		// Appended after signing, as in getAccessToken.
		strRequestQuery += ("&X-Amz-Signature=" + strSignature);
		
		// requestCanonicalUri must start with "/", since it is joined straight onto the endpoint.
		return new URL(endpoint + requestCanonicalUri + '?' + strRequestQuery);
	}

	/**
	 * Collects every key under the prefix, page by page, until a listing no longer reports
	 * IsTruncated as "true". Each page is a freshly signed request, and keys are returned in the
	 * order the pages list them.
	 */
	private List<String> listObjects(String a_strEndpoint, String a_strHost, String a_strRegion, String a_strService, String a_strPrefix, String awsAccessKeyId, String awsSecretAccessKey, String awsSessionToken) 
		throws Exception
	{
		// Sorted, as the signed query lists its parameters.
		Map a_mapQuery = new java.util.TreeMap();
		a_mapQuery.put("prefix", a_strPrefix);
		
		List<String> lstObjs = new java.util.LinkedList<String>();
		Element objListing;
		do
		{
			// A truncated listing goes on after the last key listed so far.
			if (!lstObjs.isEmpty())
			{
				a_mapQuery.put("marker", lstObjs.get(lstObjs.size() - 1));
			}
			java.net.HttpURLConnection httpUrlConn = (java.net.HttpURLConnection) makeRestUrl(a_strEndpoint, a_strHost, a_strRegion, a_strService, "/", awsAccessKeyId, awsSecretAccessKey, awsSessionToken, a_mapQuery).openConnection();
			
			httpUrlConn.getResponseMessage();
			String strResponse = MITI.util.rest.RestUtil.readStream(httpUrlConn.getInputStream(), AWS_REQUEST_DEFAULT_ENCODING);
			
			objListing = XmlUtil.parseString(strResponse);
			// Every Key inside every Contents element is taken.
			NodeList objKeyItems = objListing.getElementsByTagName("Contents");
			for (int i = 0; i < objKeyItems.getLength(); i++)
			{
				Node objNode = objKeyItems.item(i);
				if (objNode instanceof Element)
				{
					NodeList objElements = ((Element) objNode).getElementsByTagName("Key");
					for (int j = 0; j < objElements.getLength(); j++)
					{
						lstObjs.add(objElements.item(j).getTextContent());
					}
				}
			}
		}
		while ("true".equals(objListing.getElementsByTagName("IsTruncated").item(0).getTextContent()));
		
		return lstObjs;
	}
	
	/**
	 * Starts a signed GET for one key and returns the open response stream. The caller owns that
	 * stream and must close it. The range "bytes=0-" is sent as a signed query parameter.
	 */
	private java.io.InputStream getObject(String a_strEndpoint, String a_strHost, String a_strRegion, String a_strService, String a_strKey, String awsAccessKeyId, String awsSecretAccessKey, String awsSessionToken)
			throws Exception
	{
		Map a_mapQuery = new HashMap();
		a_mapQuery.put("range", "bytes=0-");

		java.net.HttpURLConnection httpUrlConn = (java.net.HttpURLConnection) makeRestUrl(a_strEndpoint, a_strHost, a_strRegion, a_strService, a_strKey, awsAccessKeyId, awsSecretAccessKey, awsSessionToken, a_mapQuery).openConnection();

		httpUrlConn.getResponseMessage();
		
		return httpUrlConn.getInputStream();
	}

	/**
	 * Downloads every object whose key starts with the URL's path into a new, uniquely named
	 * folder under the download folder, and returns that folder's path. Keys become relative file
	 * paths, so "data/x.csv" lands at <root>/data/x.csv.
	 */
	public String getCloudStorageObject(String a_strObjectUrl, String a_strDownloadFolderPath, String a_strAwsAccessKeyId, String a_strAwsSecretAccessKey,	String a_strAwsSessionToken) 
			throws Exception
	{
		ObjectUrl objObject = new ObjectUrl(a_strObjectUrl);

		List<String> lstObjects = listObjects(objObject.getEndpoint(), objObject.getHost(), objObject.getRegion(), objObject.getService(), objObject.getCanonicalUri(), a_strAwsAccessKeyId, a_strAwsSecretAccessKey, a_strAwsSessionToken);

		java.nio.file.Files.createDirectories(new java.io.File(a_strDownloadFolderPath).toPath());
		
		// A fresh temporary directory per call keeps the downloads of separate calls apart.
		java.io.File objDownloadRoot = java.nio.file.Files.createTempDirectory(new java.io.File(a_strDownloadFolderPath).toPath(), "").toFile();

		for (String strKey: lstObjects)
		{
			java.io.InputStream objObjectStream = getObject(objObject.getEndpoint(), objObject.getHost(), objObject.getRegion(), objObject.getService(), "/" + strKey, a_strAwsAccessKeyId, a_strAwsSecretAccessKey, a_strAwsSessionToken);
			
			// Sends the key through an encoded file URL and back through toURI, which turns it
			// into a platform path with slashes still acting as separators.
			java.net.URL url = new java.net.URL("file", "", 
					"/" +java.net.URLEncoder.encode(strKey, AWS_REQUEST_DEFAULT_ENCODING)
					.replace("+", "%20")
					.replace("%2F", "/"));
			java.io.File objFile = new java.io.File(objDownloadRoot, new java.io.File(url.toURI()).getPath());
			// Canonical paths resolve any ".." segments, so a key that would land outside the root
			// is rejected before any file is written.
			if (!objFile.getCanonicalFile().toPath().startsWith(objDownloadRoot.getCanonicalFile().toPath()))
			{
				objObjectStream.close();
				throw new MIRException("Object key resolves outside of download folder: '" + strKey + "'");
			}
			// mkdirs creates the parent folders and also a folder at the file path itself; delete
			// removes that last empty folder so the file can be created in its place.
			objFile.mkdirs();
			objFile.delete();
			
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(objFile)) 
			{
			    // Copies in 16 KiB chunks until the stream reports end of data.
			    byte[] bytes = new byte[16384];
			    int count = 0;
			    while ((count = objObjectStream.read(bytes)) != -1) 
					 {
			        out.write(bytes, 0, count);
			    }
			} 
		}
		
		return objDownloadRoot.getPath();
	}

	/**
	 * Uses long-term keys from the options, with no session token.
	 */
	@Override
	public String copyCloudStorageObjects(String a_strObjectUrl, String a_strDownloadFolderPath, Map<CloudProviderOption, String> a_mapOptions)
			throws Exception
	{
		return getCloudStorageObject(a_strObjectUrl, a_strDownloadFolderPath,
				a_mapOptions.get(CloudProviderOption.ACCESS_KEY_ID),				
				a_mapOptions.get(CloudProviderOption.SECRET_ACCESS_KEY),
				null);
	}

	@Override
	public String copyCloudStorageObjects(String a_strObjectUrl, String a_strDownloadFolderPath, String a_strSerializedToken)
			throws Exception
	{
		// Rebuilds the token from its serialized form and passes on its access key, secret key and
		// session token.
		CloudIdentityToken objCloudIdentityToken = new CloudIdentityToken(a_strSerializedToken);
		
		return getCloudStorageObject(a_strObjectUrl, a_strDownloadFolderPath,
				objCloudIdentityToken.getCredentials(CloudIdentityToken.Credential.ACCESS_KEY_ID),
				objCloudIdentityToken.getCredentials(CloudIdentityToken.Credential.SECRET_ACCESS_KEY),
				objCloudIdentityToken.getCredentials(CloudIdentityToken.Credential.SESSION_TOKEN));
	}
}
