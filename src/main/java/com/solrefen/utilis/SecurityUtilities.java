/*
 * Reduces a string to a fixed-length hex fingerprint by running the platform SHA-1 digest over its
 * UTF-8 bytes.
 */
package com.solrefen.utilis;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtilities {

	/** SHA-1 of the UTF-8 bytes of s, as 40 lower-case hex characters. */
	public static String sha1(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero, so byte 0x0a gives "0a"; a negative byte such as -1
				// prints unsigned, as "ff".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
