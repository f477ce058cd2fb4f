/*
 * Hashes text with MD5 over its UTF-8 bytes and renders the digest as lowercase hex.
 */
package com.app.voixme.api;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringHasher {

	/** MD5 of the text as 32 hex digits. */
	public static String hash(CharSequence text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// Signum 1 reads the digest as unsigned, and %032x restores the leading zeros a number
			// would drop.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
