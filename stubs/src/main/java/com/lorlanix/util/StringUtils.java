// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): null-safe string helpers.
package com.lorlanix.util;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
