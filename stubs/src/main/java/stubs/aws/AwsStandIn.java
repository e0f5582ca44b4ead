/*
 * Each request runs on a daemon pool thread: its body is read, its signature is checked against
 * keys.properties or the temporary keys that AssumeRole put in the shared issued map, and it is
 * routed to Secrets Manager by the X-Amz-Target header, to STS by Action=AssumeRole, or else to S3
 * against the data folder.
 */
package stubs.aws;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the Amazon Web Services that the code calls: Secrets Manager GetSecretValue, STS AssumeRole and S3
 * (virtual-hosted or path-style: list buckets, bucket probe and tags, both listing styles, object heads and ranged
 * reads), all computed from a data folder:
 * <ul>
 * <li>keys.properties: access key id = secret access key;</li>
 * <li>secrets/NAME: a secret's text (NAME.bin: a binary secret), NAME being the last field of the ARN;</li>
 * <li>s3/BUCKET/...: a bucket's objects, each key the file's relative path with its parts URL-decoded;
 * s3/BUCKET.tags: the bucket's tags (key=value lines).</li>
 * </ul>
 * Every request must carry a valid Signature Version 4 (header or presigned query) by a key of keys.properties or
 * by temporary keys that AssumeRole issued, with their session token.
 */
public class AwsStandIn implements HttpHandler {
	public static final String KEYSTORE_PASSWORD = "stand-in";
	private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
	private final File data;
	private final Properties keys = new Properties();
	/** Issued temporary keys: access key id to {secret key, session token, expiration}. */
	private final Map<String, String[]> issued = new ConcurrentHashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	public AwsStandIn(File data) throws IOException {
		this.data = data;
		try (InputStream in = new FileInputStream(new File(data, "keys.properties"))) {
			keys.load(in);
		}
	}

	/** Serves on 127.0.0.1:port, over HTTPS with the key pair of the PKCS12 keystore when one is given. */
	public static HttpServer start(int port, File data, File keystore) throws Exception {
		// Each answer is sent at once, not held back until the client acknowledges the one before.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer server;
		if (keystore == null)
			server = HttpServer.create(address, 0);
		else {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				store.load(in, KEYSTORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(store, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(context));
			server = https;
		}
		server.createContext("/", new AwsStandIn(data));
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	/** Arguments: port, data folder [, PKCS12 keystore for HTTPS]. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? new File(args[2]) : null);
		System.out.println("AWS stand-in on 127.0.0.1:" + args[0]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			List<String[]> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String denied = authenticate(exchange, query, body);
			if (denied != null)
				fail(exchange, 403, denied);
			else if (exchange.getRequestHeaders().containsKey("X-Amz-Target"))
				getSecretValue(exchange, new String(body, StandardCharsets.UTF_8));
			else if ("AssumeRole".equals(get(query, "Action")))
				assumeRole(exchange, query);
			else
				s3(exchange, query);
		} catch (Exception e) {
			fail(exchange, 500, "InternalError");
		} finally {
			exchange.close();
		}
	}

	/** Null when the request's signature is valid, else the error code. */
	private String authenticate(HttpExchange exchange, List<String[]> query, byte[] body) throws Exception {
		Headers headers = exchange.getRequestHeaders();
		String authorization = headers.getFirst("Authorization"), credential, signedHeaders, signature, date, token;
		boolean presigned = authorization == null;
		if (presigned) {
			credential = get(query, "X-Amz-Credential");
			signedHeaders = get(query, "X-Amz-SignedHeaders");
			signature = get(query, "X-Amz-Signature");
			date = get(query, "X-Amz-Date");
			token = get(query, "X-Amz-Security-Token");
			String expires = get(query, "X-Amz-Expires");
			if (expires != null && Instant.from(AMZ_DATE.parse(date)).plusSeconds(Long.parseLong(expires)).isBefore(Instant.now()))
				return "AccessDenied";
		} else {
			Matcher m = Pattern.compile("AWS4-HMAC-SHA256 Credential=([^,]+), ?SignedHeaders=([^,]+), ?Signature=(\\w+)").matcher(authorization);
			if (!m.matches())
				return "AccessDenied";
			credential = m.group(1);
			signedHeaders = m.group(2);
			signature = m.group(3);
			date = headers.getFirst("X-Amz-Date");
			token = headers.getFirst("X-Amz-Security-Token");
		}
		// Only a presigned URL's expiry is checked here; AWS also rejects a request whose
		// X-Amz-Date is more than 15 minutes from its clock, with RequestTimeTooSkewed, and no
		// such check is made here.
		if (credential == null || signedHeaders == null || signature == null || date == null)
			return "AccessDenied";
		String[] scope = credential.split("/");
		String secret = keys.getProperty(scope[0]);
		String[] temporary = issued.get(scope[0]);
		if (temporary != null) {
			if (!temporary[1].equals(token) || Instant.parse(temporary[2]).isBefore(Instant.now()))
				return "InvalidToken";
			secret = temporary[0];
		}
		if (secret == null || scope.length != 5)
			return "InvalidAccessKeyId";
		List<String> pairs = new ArrayList<String>();
		for (String[] pair : query)
			if (!pair[0].equals("X-Amz-Signature"))
				pairs.add(encode(pair[0]) + "=" + encode(pair[1]));
		pairs.sort(null);
		StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
				.append(exchange.getRequestURI().getRawPath()).append('\n').append(String.join("&", pairs)).append('\n');
		for (String name : signedHeaders.split(";"))
			canonical.append(name).append(':')
					.append(String.join(",", headers.get(name)).trim().replaceAll(" +", " ")).append('\n');
		String payload = headers.getFirst("X-Amz-Content-Sha256");
		if (payload == null)
			payload = presigned && scope[3].equals("s3") ? "UNSIGNED-PAYLOAD" : sha256(body);
		canonical.append('\n').append(signedHeaders).append('\n').append(payload);
		String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + credential.substring(scope[0].length() + 1) + "\n"
				+ sha256(canonical.toString().getBytes(StandardCharsets.UTF_8));
		byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
		for (int i = 1; i < 5; i++)
			key = hmac(key, scope[i]);
		return HexFormat.of().formatHex(hmac(key, toSign)).equals(signature) ? null : "SignatureDoesNotMatch";
	}

	private void getSecretValue(HttpExchange exchange, String request) throws IOException {
		Matcher m = Pattern.compile("\"SecretId\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
		String id = m.find() ? m.group(1) : "", fields[] = id.split(":"), name = fields[fields.length - 1];
		File text = new File(data, "secrets/" + name), binary = new File(data, "secrets/" + name + ".bin");
		String value;
		if (text.isFile())
			value = "\"SecretString\":\"" + json(Files.readString(text.toPath())) + "\"";
		else if (binary.isFile())
			value = "\"SecretBinary\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(binary.toPath())) + "\"";
		else {
			fail(exchange, 400, "ResourceNotFoundException");
			return;
		}
		// The version id is always 1 and only the AWSCURRENT stage is listed, whatever the secret;
		// Secrets Manager gives each version of a secret its own id.
		reply(exchange, 200, "application/x-amz-json-1.1", "{\"ARN\":\"" + json(id) + "\",\"Name\":\"" + json(name)
				+ "\",\"VersionId\":\"1\",\"VersionStages\":[\"AWSCURRENT\"]," + value + "}");
	}

	private void assumeRole(HttpExchange exchange, List<String[]> query) throws IOException {
		if (get(query, "RoleArn") == null) {
			fail(exchange, 400, "ValidationError");
			return;
		}
		String keyId = "ASIA" + hex(8).toUpperCase(), secret = hex(20), token = hex(32);
		// The credentials always last 3600 seconds and any RoleArn is accepted; AWS honours a
		// DurationSeconds parameter and checks that the role exists and may be assumed.
		String expiration = Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
		issued.put(keyId, new String[] { secret, token, expiration });
		reply(exchange, 200, "text/xml", "<AssumeRoleResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><AssumeRoleResult>"
				+ "<Credentials><AccessKeyId>" + keyId + "</AccessKeyId><SecretAccessKey>" + secret + "</SecretAccessKey><SessionToken>"
				+ token + "</SessionToken><Expiration>" + expiration + "</Expiration></Credentials></AssumeRoleResult></AssumeRoleResponse>");
	}

	private void s3(HttpExchange exchange, List<String[]> query) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath().substring(1), bucket, key;
		if (host.contains(".s3.")) {
			bucket = host.substring(0, host.indexOf(".s3."));
			key = path;
		} else {
			int slash = path.indexOf('/');
			bucket = slash < 0 ? path : path.substring(0, slash);
			key = slash < 0 ? "" : path.substring(slash + 1);
		}
		File folder = new File(data, "s3/" + bucket), tags = new File(data, "s3/" + bucket + ".tags");
		// The region header is always us-east-1, whatever the bucket; S3 gives the bucket's own
		// region.
		exchange.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
		if (bucket.isEmpty()) {
			listBuckets(exchange);
			return;
		}
		if (!folder.isDirectory()) {
			fail(exchange, 404, "NoSuchBucket");
			return;
		}
		Map<String, File> objects = new TreeMap<String, File>();
		list(folder, "", objects);
		if (key.isEmpty() && get(query, "tagging") != null)
			getTags(exchange, tags);
		else if (key.isEmpty())
			listObjects(exchange, bucket, objects, query);
		else if (!objects.containsKey(key))
			fail(exchange, 404, "NoSuchKey");
		else
			getObject(exchange, objects.get(key), query);
	}

	private static void list(File folder, String prefix, Map<String, File> objects) {
		for (File file : folder.listFiles()) {
			String key = prefix + URLDecoder.decode(file.getName(), StandardCharsets.UTF_8);
			if (file.isDirectory())
				list(file, key + "/", objects);
			else
				objects.put(key, file);
		}
	}

	private void listBuckets(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
				+ "<Owner><ID>stand-in</ID><DisplayName>stand-in</DisplayName></Owner><Buckets>");
		File[] buckets = new File(data, "s3").listFiles(File::isDirectory);
		Arrays.sort(buckets);
		for (File bucket : buckets)
			xml.append("<Bucket><Name>").append(bucket.getName()).append("</Name><CreationDate>")
					.append(Instant.ofEpochMilli(bucket.lastModified())).append("</CreationDate></Bucket>");
		reply(exchange, 200, "application/xml", xml.append("</Buckets></ListAllMyBucketsResult>").toString());
	}

	private void getTags(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			fail(exchange, 404, "NoSuchTagSet");
			return;
		}
		Properties tags = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			tags.load(in);
		}
		StringBuilder xml = new StringBuilder("<Tagging><TagSet>");
		for (String name : new TreeMap<Object, Object>(tags).keySet().toArray(new String[0]))
			xml.append("<Tag><Key>").append(xml(name)).append("</Key><Value>").append(xml(tags.getProperty(name))).append("</Value></Tag>");
		reply(exchange, 200, "application/xml", xml.append("</TagSet></Tagging>").toString());
	}

	/**
	 * The keys under the prefix, those with the delimiter after it rolled up into common prefixes, in the version 2
	 * form when list-type=2; names URL-encoded when encoding-type=url asks. A page holds 1000 entries at most; the
	 * next one starts after the marker or continuation token (the last entry of the page before).
	 */
	private void listObjects(HttpExchange exchange, String bucket, Map<String, File> objects, List<String[]> query) throws IOException {
		String prefix = get(query, "prefix") != null ? get(query, "prefix") : "", delimiter = get(query, "delimiter");
		boolean url = "url".equals(get(query, "encoding-type")), v2 = "2".equals(get(query, "list-type"));
		// The continuation token here is the last entry of the page before, in plain text, where
		// S3 gives an opaque token; a start-after parameter is not read.
		String after = get(query, v2 ? "continuation-token" : "marker"), last = null;
		StringBuilder contents = new StringBuilder();
		Set<String> prefixes = new TreeSet<String>();
		int count = 0;
		boolean truncated = false;
		for (Map.Entry<String, File> object : objects.entrySet()) {
			String key = object.getKey();
			int end = delimiter == null || delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
			String entry = end >= 0 ? key.substring(0, end + delimiter.length()) : key;
			if (!key.startsWith(prefix) || after != null && entry.compareTo(after) <= 0 || entry.equals(last))
				continue;
			// A page is always cut at 1000 entries; S3 also honours a smaller max-keys parameter,
			// which is ignored here.
			if (count + prefixes.size() == 1000) {
				truncated = true;
				break;
			}
			last = entry;
			if (end >= 0)
				prefixes.add(entry);
			else {
				count++;
				contents.append("<Contents><Key>").append(url ? encode(key) : xml(key)).append("</Key><LastModified>")
						.append(Instant.ofEpochMilli(object.getValue().lastModified())).append("</LastModified><ETag>")
						.append(etag(object.getValue())).append("</ETag><Size>").append(object.getValue().length())
						.append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
			}
		}
		for (String common : prefixes)
			contents.append("<CommonPrefixes><Prefix>").append(url ? encode(common) : xml(common)).append("</Prefix></CommonPrefixes>");
		reply(exchange, 200, "application/xml", "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + bucket
				+ "</Name><Prefix>" + (url ? encode(prefix) : xml(prefix)) + "</Prefix>"
				+ (delimiter != null ? "<Delimiter>" + (url ? encode(delimiter) : xml(delimiter)) + "</Delimiter>" : "")
				+ (v2 ? "<KeyCount>" + (count + prefixes.size()) + "</KeyCount>" : "")
				+ "<MaxKeys>1000</MaxKeys>" + (url ? "<EncodingType>url</EncodingType>" : "")
				+ "<IsTruncated>" + truncated + "</IsTruncated>" + (!truncated ? "" : v2 ? "<NextContinuationToken>" + xml(last)
				+ "</NextContinuationToken>" : "<NextMarker>" + (url ? encode(last) : xml(last)) + "</NextMarker>") + contents + "</ListBucketResult>");
	}

	private static String etag(File file) {
		// S3 gives the MD5 of the content as the ETag of a simple upload; this one is built from
		// the file's modification time and length, so it changes when the file is touched even
		// though its bytes stay the same.
		return "\"" + Long.toHexString(file.lastModified()) + Long.toHexString(file.length()) + "\"";
	}

	/** The object's bytes, or those of the range asked by the Range header or the range parameter. */
	private void getObject(HttpExchange exchange, File file, List<String[]> query) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null)
			range = get(query, "range");
		long length = file.length(), first = 0, last = length - 1;
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range != null ? range : "");
		if (m.matches()) {
			first = m.group(1).isEmpty() ? Math.max(0, length - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
			last = m.group(1).isEmpty() || m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
		}
		byte[] bytes = new byte[(int) Math.max(0, last - first + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(first);
			in.readFully(bytes);
		}
		if (m.matches())
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
		exchange.getResponseHeaders().set("ETag", etag(file));
		exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
				Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
		reply(exchange, m.matches() ? 206 : 200, "application/octet-stream", bytes);
	}

	private static void fail(HttpExchange exchange, int status, String code) throws IOException {
		if (exchange.getRequestHeaders().containsKey("X-Amz-Target")) {
			exchange.getResponseHeaders().set("x-amzn-ErrorType", code);
			reply(exchange, status, "application/x-amz-json-1.1", "{\"__type\":\"" + code + "\",\"message\":\"" + code + "\"}");
		} else
			reply(exchange, status, "application/xml", "<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>");
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head)
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
		if (!head)
			exchange.getResponseBody().write(bytes);
	}

	/** The query's parameters in order, decoded. */
	private static List<String[]> parseQuery(String raw) {
		List<String[]> pairs = new ArrayList<String[]>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				pairs.add(new String[] { URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8) });
			}
		return pairs;
	}

	private static String get(List<String[]> query, String name) {
		for (String[] pair : query)
			if (pair[0].equals(name))
				return pair[1];
		return null;
	}

	/** Percent-encodes all but the unreserved characters, as Signature Version 4 does. */
	static String encode(String text) {
		StringBuilder encoded = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8))
			if (Character.isLetterOrDigit(b) && b > 0 || "-_.~".indexOf(b) >= 0)
				encoded.append((char) b);
			else
				encoded.append(String.format("%%%02X", b & 0xff));
		return encoded.toString();
	}

	private String hex(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		return HexFormat.of().formatHex(value);
	}

	private static String sha256(byte[] bytes) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
