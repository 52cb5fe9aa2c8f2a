/*
 * Wraps Apache HttpClient for simple requests. get returns a UTF-8 body on HTTP 200, or a string
 * starting with "error_" otherwise, so callers detect failure by content. send posts to the index
 * URL and reports whether a 200 body was read, and DynamicSend fetches the index URL and only logs
 * problems. Each of these three builds its own DefaultHttpClient and shuts its connection manager
 * down before returning normally. createHttpClient and createHttpParams build a separately
 * configured client with explicit schemes, timeouts and no redirects.
 */
package com.garmeza.net;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkIO {

	private final  	String TAG = "Garmeza NetworkIO";
	public  		NetworkIO() {

	}

	/**
	 * Invalid URLs raise URISyntaxException and transport failures raise IOException to the
	 * caller. 404 and 401 share one marker and any other non-200 status gets another, with the
	 * entity consumed first so the connection is released.
	 */
	public static String get(String url) throws IllegalStateException, IOException, URISyntaxException {
		String body = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet();
		httpget.setURI(new URI(url));

		HttpResponse response = httpClient.execute(httpget);
		HttpEntity responseEntity = response.getEntity();
		InputStream inputStream = response.getEntity().getContent();

		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			if(inputStream != null) {
				body =  Utilities.readFully(inputStream, HTTP.UTF_8);
				// A null from Utilities.readFully is reported as error_empty_json rather than
				// returned as the body.
				if(body == null) {
					httpClient.getConnectionManager().shutdown();
					return "error_empty_json";
				}
			} else {
				httpClient.getConnectionManager().shutdown();
				return "error_empty_content";
			}
			break;
		case HttpStatus.SC_NOT_FOUND:
		case HttpStatus.SC_UNAUTHORIZED:			
			responseEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			return "error_404_401_error";
		default:
			responseEntity.consumeContent();
			httpClient.getConnectionManager().shutdown();
			return "error_someproblem";
		}

		httpClient.getConnectionManager().shutdown();
		return body;

	}

	/**
	 * Sends an empty POST over HTTP 1.1 to the index URL and returns true only for status 200 with
	 * a body read into a non-null string. Other statuses consume the entity and return false, and
	 * exceptions propagate.
	 */
	public static boolean send() throws IllegalCharsetNameException, UnsupportedCharsetException, ClientProtocolException, IOException 
	{
		boolean result_status = false;


		DefaultHttpClient httpClient = new DefaultHttpClient(); 
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(System.getProperty("garmeza.index.url", "http://webapp.rewards.example/index.json"));
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity responseEntity = response.getEntity();

		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String html = EntityUtils.toString(responseEntity);
			if (html != null) {
				result_status = true;
			}
			break;

		default:
			responseEntity.consumeContent();
			break;
		}	

		httpClient.getConnectionManager().shutdown();
		return result_status;
	}

	/**
	 * Registers http on port 80 and https on port 443, turns off automatic redirects, and uses
	 * ThreadSafeClientConnManager so several threads can share the returned client.
	 */
	public static final DefaultHttpClient createHttpClient() {

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		HttpParams params = createHttpParams();
		HttpClientParams.setRedirecting(params, false);
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	/* Prepare the internal HttpParameter object.
	 */
	private static final HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connection and socket timeout of 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		// The connection timeout limits how long establishing a connection may take, and the
		// socket timeout limits each wait for incoming data, both in milliseconds.
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		// Sets an 8192-byte socket buffer size.
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	/**
	 * Fetches the index URL and discards the body. Every exception is caught and logged, and a
	 * non-200 status falls through to consume the entity and shut down.
	 */
	public static void DynamicSend() {
		try { 

			HttpClient client = new DefaultHttpClient();  
			HttpGet get = new HttpGet(System.getProperty("garmeza.index.url", "http://webapp.rewards.example/index.json"));  
			HttpResponse responseGet = client.execute(get);  
			HttpEntity resEntityGet = responseGet.getEntity();  

			InputStream inputStream = resEntityGet.getContent();
			switch (responseGet.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				if(inputStream != null) {
					// The body is read only to test it for null; its content is not kept.
					if(Utilities.readFully(inputStream, HTTP.UTF_8) == null) {
						Logs.e("NetWorkIO", "HTTP index.Json Response is null");
						client.getConnectionManager().shutdown();
						return ;
					}
				} else {
					Logs.e("NetWorkIO", "conttent is null  ");
					client.getConnectionManager().shutdown();
					return;
				}
				break;
			default:
				break;
			}	
			// After a 200, the stream has already been read, and consuming the entity releases the
			// connection before shutdown.
			resEntityGet.consumeContent();
			client.getConnectionManager().shutdown();
		} catch (Exception e) { 
			Logs.e("[GET REQUEST]", "Network exception" + e); 
		}  
	}

}
