/*
 * Tests MIRCloudIdentity's AWS paths over HTTPS against the AwsStandIn server, which starts once
 * for the class. startStandIn first writes the files the server serves into the shared static
 * folder data: a key file, secret values under secrets/, and bucket objects under s3/<bucket>/.
 * The tests then check secret lookups, a child process that answers a request on standard input,
 * role assumption and storage copies. out is a fresh folder for each test.
 */
package MITI.CloudIdentity;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import MITI.CloudIdentity.CloudProvider.Service;
import MITI.bridges.cloudidentity.CloudIdentityToken;
import MITI.bridges.cloudidentity.CloudIdentityToken.Credential;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.CloudIdentity.CLOUDID;
import stubs.aws.AwsStandIn;

/** Runs against the AWS stand-in on 127.0.0.1:443; the pom points the AWS host names and the trust store at it. */
class MIRCloudIdentityTest {
	/**
	 * Appending a name completes a secret ARN; "db" is expected to give the text of secrets/db.
	 */
	static final String ARN = "arn:aws:secretsmanager:us-east-1:1:secret:";
	static final Map<String, String> KEYS = Map.of("ACCESS_KEY_ID", "AKIATEST", "SECRET_ACCESS_KEY", "k");
	@TempDir
	static File data;
	@TempDir
	File out;
	static HttpServer standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		write("keys.properties", "AKIATEST=k");
		write("secrets/db", "s3cr3t");
		write("secrets/blob.bin", "binary text");
		write("s3/data/in/a.csv", "1,2\n");
		write("s3/data/in/sub/b.txt", "b");
		write("s3/data/other.txt", "o");
		// The object name holds an encoded slash after "..", so a copy that decoded it as a path
		// would leave its target folder; the copy test checks that no evil file appears.
		write("s3/bad/..%2Fevil", "x");
		try {
			standIn = AwsStandIn.start(443, data, new File("stubs/aws/keystore.p12"));
		} catch (IOException e) {
			fail("The AWS stand-in needs port 443 on 127.0.0.1, which is busy or needs root: " + e);
		}
	}

	@AfterAll
	static void stop() {
		// Null when the start failed.
		if (standIn != null)
			standIn.stop(0);
	}

	static void write(String path, String text) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static String getSecret(String arn) {
		return MIRCloudIdentity.getSecret(MIRSetup.getDefault(), CloudProviderType.AMAZON, Service.SECRET, arn, KEYS);
	}

	@Test
	void getsSecretsThroughTheChildProcess() {
		assertEquals("s3cr3t", getSecret(ARN + "db"));
		assertEquals("binary text", getSecret(ARN + "blob"));
		// A malformed ARN, lacking the account and secret: parts, yields an empty string rather
		// than an exception.
		assertEquals("", getSecret("arn:aws:secretsmanager:us-east-1:db"));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// MIRLogger prints to System.err on each call, so swapping the stream captures the log of
		// the failed lookup.
		System.setErr(new PrintStream(log, true));
		try {
			assertEquals("", getSecret(ARN + "missing"));
		} finally {
			System.setErr(err);
		}
		// (?s) lets .* cross lines. The log needs id SV_I0003, then a line out: whose first word
		// includes ResourceNotFoundException, then a line err:.
		assertTrue(log.toString().matches("(?s).*SV_I0003.*\nout: \\S+ResourceNotFoundException.*\nerr: .*"), log.toString());
	}

	@Test
	void mainAnswersARequestOnStandardInput() throws Exception {
		// A request is a set of KEY: value lines; success exits with 0 and prints only the secret
		// on standard output.
		assertEquals("s3cr3t", child(0, "SECRET_ID: " + ARN + "db\nPROVIDER: AMAZON\nSERVICE: SECRET\nACCESS_KEY_ID: AKIATEST\nSECRET_ACCESS_KEY: k\n"));
		String role = "PROVIDER: AMAZON\nSERVICE: CLOUD_IDENTITY\nASSUME_ROLE_ARN: r\nACCESS_KEY_ID: AKIATEST\nSECRET_ACCESS_KEY: ";
		assertTrue(child(0, role + "k\n").startsWith("{\"AccessKeyId\": \"ASIA"));
		// A rejected key exits with 1 and prints the retrieval error for Amazon Web Services with
		// three empty arguments.
		assertEquals(CLOUDID.ERR_CAN_NOT_RETRIEVE.getMessage("Amazon Web Services", "", "", ""), child(1, role + "wrong\n"));
		assertEquals("Unknown secret provider of ID: 'FOO'.", child(1, "PROVIDER: FOO\nSERVICE: SECRET\n"));
		assertEquals("Unknown service of ID: 'BAR'.", child(1, "PROVIDER: AMAZON\nSERVICE: BAR\n"));
	}

	static String child(int exitCode, String request) throws Exception {
		MITI.util.ProcessBuilder child = new MITI.util.ProcessBuilder();
		// Runs MIRCloudIdentity's main in a new JVM, on the class path that buildClassPath builds
		// for AWS.
		for (String argument : new String[] { MIRSetup.getDefault().getJavaExecutable(), "-cp",
				MIRCloudIdentity.buildClassPath(MIRSetup.getDefault(), CloudProviderType.AMAZON), MIRCloudIdentity.class.getName() })
			child.addArgument(argument);
		child.setInputStream(request);
		assertEquals(exitCode, child.exec(), child.getStdErr());
		return child.getStdOut();
	}

	static CloudIdentityToken assumeRole(String secretKey) throws IOException {
		return new AmazonCloudIdentity().getAccessToken(null, Map.of(CloudProviderOption.ACCESS_KEY_ID, "AKIATEST",
				CloudProviderOption.SECRET_ACCESS_KEY, secretKey, CloudProviderOption.ASSUME_ROLE_ARN, "arn:aws:iam::1:role/reader"));
	}

	@Test
	void assumeRoleGivesTemporaryCredentials() throws Exception {
		// Rebuilding the token from its serialized form checks that all four credentials survive
		// the round trip.
		CloudIdentityToken token = new CloudIdentityToken(assumeRole("k").serialize());
		assertTrue(token.getCredentials(Credential.ACCESS_KEY_ID).startsWith("ASIA"));
		assertNotNull(token.getCredentials(Credential.SECRET_ACCESS_KEY));
		assertNotNull(token.getCredentials(Credential.SESSION_TOKEN));
		assertTrue(Instant.parse(token.getCredentials(Credential.EXPIRATION)).isAfter(Instant.now()));
		assertNull(assumeRole("wrong"));
	}

	@Test
	void copiesTheObjectsUnderThePrefix() throws Exception {
		// Bucket data, prefix in: objects under s3/data/in are copied, but other.txt beside the
		// prefix is not.
		String url = "https://data.s3.us-east-1.amazonaws.com/in";
		String withKeys = MIRCloudIdentity.copyCloudStorageObjects(MIRSetup.getDefault(), CloudProviderType.AMAZON, url, out.getPath(), KEYS);
		String withToken = MIRCloudIdentity.copyCloudStorageObjects(MIRSetup.getDefault(), assumeRole("k").serialize(), false, url, out.getPath());
		for (String folder : new String[] { withKeys, withToken }) {
			// Each call returns a new folder directly under out, which keeps the prefix folder and
			// its subfolders.
			assertEquals(out, new File(folder).getParentFile());
			assertEquals("1,2\n", Files.readString(new File(folder, "in/a.csv").toPath()));
			assertEquals("b", Files.readString(new File(folder, "in/sub/b.txt").toPath()));
			assertFalse(new File(folder, "other.txt").exists());
		}
		assertEquals("", MIRCloudIdentity.copyCloudStorageObjects(MIRSetup.getDefault(), CloudProviderType.AMAZON,
				"https://bad.s3.us-east-1.amazonaws.com/", out.getPath(), KEYS));
		assertFalse(new File(out, "evil").exists());
		// i runs from 0 to 1000, giving 1001 keys (0000 to 1000), one more than a single listing
		// page of 1000 holds.
		for (int i = 0; i <= 1000; i++)
			write(String.format("s3/data/many/%04d", i), "m");
		String many = MIRCloudIdentity.copyCloudStorageObjects(MIRSetup.getDefault(), CloudProviderType.AMAZON,
				"https://data.s3.us-east-1.amazonaws.com/many", out.getPath(), KEYS);
		assertEquals(1001, new File(many, "many").list().length, "a listing of more than one page");
	}
}
