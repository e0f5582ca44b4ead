/*
 * update calls chain and feed UTF-8 bytes of texts into one MessageDigest, chosen by the
 * factories.
 */
package MITI.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A digest of texts; toString gives it in lower-case hexadecimal and starts a new one.
 */
public class StringDigest {
	private final MessageDigest digest;

	private StringDigest(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// Unchecked, since Java requires every platform to offer MD5 and SHA-256.
			throw new IllegalStateException(e);
		}
	}

	public static StringDigest getMd5() {
		return new StringDigest("MD5");
	}

	public static StringDigest getSha256() {
		return new StringDigest("SHA-256");
	}

	public StringDigest update(String text) {
		return update(text.getBytes(StandardCharsets.UTF_8));
	}

	public StringDigest update(byte[] bytes) {
		digest.update(bytes);
		return this;
	}

	@Override
	public String toString() {
		// digest() also resets, so a second call with no update in between gives the digest of no
		// input.
		return HexFormat.of().formatHex(digest.digest());
	}
}
