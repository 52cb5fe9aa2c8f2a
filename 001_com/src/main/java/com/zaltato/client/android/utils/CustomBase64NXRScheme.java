package com.zaltato.client.android.utils;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The short form of ids used in deep links (nxr://…), invite links and Socialize entity keys: the
 * 16 bytes of a UUID in URL-safe Base64 without padding, 22 characters. This is an encoding, not
 * encryption.
 */
public class CustomBase64NXRScheme {

	/**
	 * Takes a hex UUID with or without dashes, in either case, e.g.
	 * "0f8fad5b-d9cb-469f-a165-70867728950e", and returns its 22-character URL-safe Base64 form.
	 * Anything that is not 32 hex digits throws IOException.
	 */
	public static String convertHexUUIDToBase64String(String hexUuid) throws IOException {
		if (hexUuid == null) {
			throw new IOException("No UUID");
		}
		String hex = hexUuid.replace("-", "");
		if (!hex.matches("[0-9a-fA-F]{32}")) {
			throw new IOException("Not a hex UUID: " + hexUuid);
		}
		byte[] bytes = new byte[16];
		for (int i = 0; i < 16; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/**
	 * The inverse: returns the UUID in the form the app and server use, lower case with dashes
	 * (8-4-4-4-12). Accepts the standard or URL-safe alphabet, with or without padding. Text that
	 * does not decode to 16 bytes throws IOException.
	 */
	public static String convertBase64StringToHexUUID(String base64) throws IOException {
		byte[] bytes = decode(base64);
		if (bytes.length != 16) {
			throw new IOException("Not a Base64 UUID: " + base64);
		}
		StringBuilder hex = new StringBuilder(36);
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				hex.append('-');
			}
			hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			hex.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return hex.toString();
	}

	/**
	 * Decodes Base64 (either alphabet, padding optional) and reads the bytes as UTF-8 text. Text
	 * that is not Base64 throws IOException.
	 */
	public static String convertBase64ValueToString(String base64) throws IOException {
		return new String(decode(base64), Charset.forName("UTF-8"));
	}

	private static byte[] decode(String base64) throws IOException {
		if (base64 == null) {
			throw new IOException("No Base64 text");
		}
		String urlSafe = base64.trim().replace('+', '-').replace('/', '_');
		while (urlSafe.endsWith("=")) {
			urlSafe = urlSafe.substring(0, urlSafe.length() - 1);
		}
		try {
			return java.util.Base64.getUrlDecoder().decode(urlSafe);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not Base64: " + base64, e);
		}
	}
}
