/*
 * Hashes text to a lower-case hex MD5 digest.
 */
package com.zaltato.client.android.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Creator {

	/**
	 * The MD5 digest of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two digits, high nibble first. The & 0xF drops the sign bits of
				// negative bytes: for -91 (0xA5), -91 >> 4 is -6, and -6 & 0xF is 10, which gives
				// 'a', then 5 gives '5'.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16));
				hex.append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
