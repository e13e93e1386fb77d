/*
 * Encodes bytes as a single Base64 line; NO_WRAP drops the line breaks that android.util.Base64
 * adds by default.
 */
package com.melrotor.utils;

/**
 * Base64 of the request parameter, handed on to android.util.Base64 without line breaks.
 */
public class Base64 {
	public static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
