/*
 * Base64-decodes the given text and returns the bytes as a default-charset string.
 */
package com.zaltato.client.android.utils;

import android.util.Base64;

public class MyDecyptor {
	public static String getSignature(String encrypted) {
	    byte[] data = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
	    String text = new String(data);
	    return text;
	}
}
