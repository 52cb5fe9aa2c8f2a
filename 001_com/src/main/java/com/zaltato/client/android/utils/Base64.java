package com.zaltato.client.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding).
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Whitespace is ignored. Text made of several padded encodings joined together (as
	 * SavedActivitiesConfigData writes it) decodes to all their bytes in order. Text that is not
	 * Base64 throws IOException.
	 */
	public static byte[] decode(String text) throws IOException {
		String clean = text.replaceAll("\\s", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int start = 0;
		try {
			while (start < clean.length()) {
				int end = clean.indexOf('=', start);
				if (end < 0) {
					end = clean.length();
				} else {
					while (end < clean.length() && clean.charAt(end) == '=') {
						end++;
					}
				}
				out.write(java.util.Base64.getDecoder().decode(clean.substring(start, end)));
				start = end;
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("Not Base64: " + e.getMessage(), e);
		}
		return out.toByteArray();
	}
}
