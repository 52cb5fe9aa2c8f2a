package com.garmeza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers for logging and network reads.
 */
public class Utilities {

	/**
	 * Names the calling thread for log lines, e.g. "main:1:5".
	 */
	public static String getThreadSignature() {
		Thread t = Thread.currentThread();
		return t.getName() + ":" + t.getId() + ":" + t.getPriority();
	}

	/**
	 * Reads the stream to its end and decodes it with the given charset. An empty stream gives
	 * null. The stream is left open.
	 */
	public static String readFully(InputStream inputStream, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		if (out.size() == 0) {
			return null;
		}
		return out.toString(charset);
	}
}
