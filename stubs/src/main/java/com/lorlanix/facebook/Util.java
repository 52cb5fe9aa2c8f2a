// Stand-in for the social SDK com.lorlanix (renamed, not served by any registry): its HTTP helper.
// GET sends the parameters as the query, POST as a form body; the response body comes back as text.
package com.lorlanix.facebook;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public final class Util {
	private Util() {
	}

	public static String openUrl(String url, String method, Bundle params) throws IOException {
		String verb = method == null ? "GET" : method.toUpperCase(Locale.US);
		String form = encode(params);
		boolean post = "POST".equals(verb);
		if (!post && form.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(verb);
			if (post) {
				byte[] body = form.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// An error status still has a body worth returning; without one, getInputStream throws.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;
			if (in == null) {
				in = connection.getInputStream();
			}
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(Bundle params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		return form.toString();
	}
}
