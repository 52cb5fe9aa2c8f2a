/*
 * Estimates download throughput for a URL in two passes. A HEAD request reads the size from the
 * first content-Length header value, then a timed GET reads the body and divides that size by the
 * elapsed seconds. Caught failures return -1.0f. The one conn variable is reused for both
 * requests, and each request is disconnected in its own finally block.
 */
package com.garmeza.net;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadSpeedTest {
	
	/**
	 * The fully qualified class name is used as the tag for every log line here.
	 */
	private static String TAG = DownloadSpeedTest.class.getName();
	
	public static float testDownloadSpeed(String url) {
		
		DebugLog("DownloadSpeedTest: testDownloadSpeed: %s", url);
		
		HttpURLConnection conn = null;
		int fileSize = -1;

		// Do a HEAD request to get just the headers.
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();

			conn.setRequestMethod("HEAD");

			// Asking for the header fields is what sends the HEAD request and waits for the
			// response.
			Map<String,List<String>> headerFields = conn.getHeaderFields();
			if(headerFields == null) {
				Logs.e(TAG, "DownloadSpeedTest: ERROR headerFields is invalid for url: " + url);
				return -1.0f;
			}
			
			List<String> contentLengths = headerFields.get("content-Length");
			if(contentLengths != null && !contentLengths.isEmpty()) {
				String val = contentLengths.get(0);
				
				if(val != null) {
					// A header value of "2000000" gives fileSize 2000000; if the header is absent,
					// fileSize stays -1 and the GET still runs.
					fileSize = Integer.parseInt(val);
					DebugLog("DownloadSpeedTest: header: content-Length: %d", fileSize);
				} else {
					Logs.e(TAG, "DownloadSpeedTest: ERROR content-Length is invalid!");
					return -1.0f;
				}
				
			}
			
			// Opening and closing the input stream finishes the HEAD exchange before the finally
			// block disconnects.
			conn.getInputStream().close();
			DebugLog("DownloadSpeedTest: closed inputstream");
			
		} catch (MalformedURLException e) {
			Logs.e(TAG, "DownloadSpeedTest: ERROR " + e.getMessage());
			e.printStackTrace();
			return -1.0f;
		} catch (IOException e) {
			Logs.e(TAG, "DownloadSpeedTest: ERROR " + e.getMessage());
			e.printStackTrace();
			return -1.0f;
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		// Read in the whole file.

		long start = System.currentTimeMillis();

		// The clock started just above covers opening the GET connection as well as reading, with
		// 10-second connect and read timeouts.
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			
			InputStream is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();
	        int b;
	        // Reads one byte per call until read returns -1, so every byte of the body passes
	        // through the timed loop.
	        for (;;) {
	            b = is.read();
	            if(b == -1) break; // reached end of input
	            sb.append((char)b);
	        }
	        
            if(is != null) {
            	is.close();
            }
	        
	        float time = (System.currentTimeMillis() - start) / 1000.0f;
			// Bytes divided by seconds, then by 1000, gives thousands of bytes per second: 2000000
			// bytes in 4.0 s gives 2000000 / 4.0 / 1000 = 500.0.
			float speed = fileSize / time / 1000.0f;
			
			DebugLog("DownloadSpeedTest: time for url load: %.2f sec at %.2f kb/sec", time, speed);
			
			return speed;
			
		} catch (MalformedURLException e) {
			Logs.e(TAG, "DownloadSpeedTest: ERROR " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Logs.e(TAG, "DownloadSpeedTest: ERROR " + e.getMessage());
			e.printStackTrace();
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		
		// Reached only when the GET path caught an exception.
		return -1.0f;
	}

	/**
	 * Formatting and logging happen only when GarmezaGlobals.debugLevel is above zero, so the
	 * format cost is skipped otherwise.
	 */
	private static void DebugLog(String format, Object... args) {
		if(GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}
}
