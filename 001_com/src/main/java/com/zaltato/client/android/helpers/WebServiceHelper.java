package com.zaltato.client.android.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

import android.content.Context;

/**
 * Every call of the app to its server goes through here (Apache httpclient 4.5).
 *
 * Wire contract:
 * - A request body is JSON, sent as UTF-8 with the header "Content-Type: application/json".
 * - A uuid argument (the user's id) is sent as the header "uuid: <value>"; a null or empty uuid
 *   sends no header. The GET and PUT overloads taking a boolean send the signed-in user's uuid
 *   (preference UserPreferences/uuid) the same way when it is true.
 * - The response body is returned as a String.
 * - A status outside 2xx throws HttpResponseException whose getMessage() is the response body
 *   (see CustomResponseHandler): callers catch it and read the server's JSON error from the
 *   message. Only postOnWebService(url, json, uuid, true), getFromWebServiceForFacebook and
 *   getUUIDFromWebService return the body whatever the status, because their callers look for an
 *   "error" object in the returned text.
 * - Connecting, waiting for a pooled connection and reading each time out after 15 s.
 * The GETs with a uuid or boolean also declare JSONException: their callers catch it around the
 * call alone, and javac rejects a catch of a checked exception that cannot be thrown.
 */
public enum WebServiceHelper {

	INSTANCE;

	private static final int TIMEOUT_MILLIS = 15000;
	private static final String UUID_HEADER = "uuid";
	private static final String JSON_CONTENT_TYPE = "application/json";

	/** Returns the body for any status. */
	private static final ResponseHandler<String> BODY_HANDLER = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			return CustomResponseHandler.readBody(response);
		}
	};

	private final CloseableHttpClient httpClient;
	private Context context;

	WebServiceHelper() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(TIMEOUT_MILLIS)
				.setSocketTimeout(TIMEOUT_MILLIS)
				.build();
		// Many AsyncTasks call the server at once, so more than the default two connections per
		// host are pooled. The sockets come from the platform's own factories: the platform still
		// carries old org.apache.http.conn.ssl classes that break httpclient's SSL factory.
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new PlatformSslSocketFactory())
						.build());
		connections.setDefaultMaxPerRoute(20);
		connections.setMaxTotal(40);
		httpClient = HttpClients.custom()
				.setDefaultRequestConfig(config)
				.setConnectionManager(connections)
				.build();
	}

	/** TLS sockets from javax.net.ssl, checked with the platform's host name verifier. */
	private static final class PlatformSslSocketFactory extends PlainConnectionSocketFactory
			implements LayeredConnectionSocketFactory {
		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context),
					host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
					.createSocket(socket, target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLException("Host name " + target + " does not match its certificate");
			}
			return ssl;
		}
	}

	/**
	 * The context is used to read the signed-in user's uuid from the preferences.
	 */
	public void setContext(Context context) {
		if (context != null) {
			Context applicationContext = context.getApplicationContext();
			this.context = applicationContext != null ? applicationContext : context;
		}
	}

	// ---------------------------- GET ---------------------------- //

	public String getFromWebService(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url), null, new CustomResponseHandler());
	}

	public String getFromWebService(String url, String uuid) throws ClientProtocolException,
			IOException, JSONException {
		return execute(new HttpGet(url), uuid, new CustomResponseHandler());
	}

	/**
	 * For calls whose URL does not name the user (timeline/summary, user search, validateGroup):
	 * when sendUserUuid is true the signed-in user's uuid goes in the uuid header.
	 */
	public String getFromWebService(String url, boolean sendUserUuid) throws ClientProtocolException,
			IOException, JSONException {
		return execute(new HttpGet(url), sendUserUuid ? getSignedInUserUuid() : null,
				new CustomResponseHandler());
	}

	/**
	 * The appKey call: a plain GET like getFromWebService(url).
	 */
	public String getFromWebServiceAWS(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url), null, new CustomResponseHandler());
	}

	/**
	 * A plain GET of a Facebook Graph URL. Graph errors come back as a JSON "error" object that the
	 * callers look for, so the body is returned whatever the status.
	 */
	public String getFromWebServiceForFacebook(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url), null, BODY_HANDLER);
	}

	/**
	 * The clientAction lookup of account restore. The body is returned whatever the status: the
	 * caller reads either the action or the server's "error" object (statusCode 555: no such user).
	 */
	public String getUUIDFromWebService(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url), null, BODY_HANDLER);
	}

	// ---------------------------- POST ---------------------------- //

	public String postOnWebService(String url, String json) throws ClientProtocolException, IOException {
		return execute(withBody(new HttpPost(url), json), null, new CustomResponseHandler());
	}

	public String postOnWebService(String url, String json, String uuid) throws ClientProtocolException,
			IOException {
		return execute(withBody(new HttpPost(url), json), uuid, new CustomResponseHandler());
	}

	/**
	 * returnErrorBody true: a status outside 2xx does not throw, and the server's body (its JSON
	 * "error" object) is returned, since these callers check the result for "error". false: same
	 * as postOnWebService(url, json, uuid).
	 */
	public String postOnWebService(String url, String json, String uuid, boolean returnErrorBody)
			throws ClientProtocolException, IOException {
		return execute(withBody(new HttpPost(url), json), uuid,
				returnErrorBody ? BODY_HANDLER : new CustomResponseHandler());
	}

	public String postOnWebService(String url, String json, ResponseHandler<String> responseHandler)
			throws ClientProtocolException, IOException {
		return execute(withBody(new HttpPost(url), json), null, responseHandler);
	}

	// ---------------------------- PUT ---------------------------- //

	public String putOnWebService(String url, String json) throws ClientProtocolException, IOException {
		return execute(withBody(new HttpPut(url), json), null, new CustomResponseHandler());
	}

	/**
	 * Note the order: the uuid comes before the body.
	 */
	public String putOnWebService(String url, String uuid, String json) throws ClientProtocolException,
			IOException {
		return execute(withBody(new HttpPut(url), json), uuid, new CustomResponseHandler());
	}

	/**
	 * When sendUserUuid is true the signed-in user's uuid goes in the uuid header.
	 */
	public String putOnWebService(String url, String json, boolean sendUserUuid)
			throws ClientProtocolException, IOException {
		return execute(withBody(new HttpPut(url), json), sendUserUuid ? getSignedInUserUuid() : null,
				new CustomResponseHandler());
	}

	// ---------------------------- DELETE ---------------------------- //

	public String deleteFromWebService(String url, String uuid) throws ClientProtocolException, IOException {
		return execute(new HttpDelete(url), uuid, new CustomResponseHandler());
	}

	// ---------------------------- assets ---------------------------- //

	/**
	 * Reads a text file from the app's assets as UTF-8.
	 */
	public String getDataFromTextFile(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	// ---------------------------- internals ---------------------------- //

	private String execute(HttpRequestBase request, String uuid, ResponseHandler<String> handler)
			throws ClientProtocolException, IOException {
		if (uuid != null && uuid.length() > 0) {
			request.setHeader(UUID_HEADER, uuid);
		}
		return httpClient.execute(request, handler);
	}

	private static HttpEntityEnclosingRequestBase withBody(HttpEntityEnclosingRequestBase request, String json) {
		StringEntity entity = new StringEntity(json != null ? json : "", "UTF-8");
		entity.setContentType(JSON_CONTENT_TYPE);
		request.setEntity(entity);
		return request;
	}

	private String getSignedInUserUuid() {
		if (context == null) {
			return null;
		}
		return PreferenceHelper.getStringPreference(context, "UserPreferences", "uuid");
	}
}
