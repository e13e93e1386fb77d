/*
 * Holds the two primitives the data service's requests use: a static MD5 hex digest and an
 * instance XOR pass.
 */
package com.melrotor.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request cipher of the data service: MD5 of a key, and Entrycode, which XORs each char of
 * the text with the key's char at the same index modulo the key length (so decoding is the same
 * call).
 */
public class MD5Encode {
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x prints exactly two digits;
				// e.g. byte -1 becomes ff, not ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both catches wrap checked exceptions as unchecked. Java requires every platform to
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String Entrycode(String text, String key) {
		char[] out = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			// e.g. 'A' (0x41) with key char 0x03 gives 0x42, 'B', and XOR with 0x03 again gives
			// back 'A'. An empty key with non-empty text throws ArithmeticException from i % 0.
			out[i] = (char) (text.charAt(i) ^ key.charAt(i % key.length()));
		}
		return new String(out);
	}
}
