package com.zaltato.client.android.helpers;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Returns the response body as a String. A status outside 2xx throws HttpResponseException whose
 * message is the response body (the server's JSON error), because callers read the error back
 * with getMessage().
 */
public class CustomResponseHandler implements ResponseHandler<String> {

	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		StatusLine status = response.getStatusLine();
		String body = readBody(response);
		if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
			String message = body.length() > 0 ? body : status.getReasonPhrase();
			throw new ResponseBodyException(status.getStatusCode(), message);
		}
		return body;
	}

	/**
	 * The whole body decoded as UTF-8 unless the response names another charset; "" when the
	 * response has no body.
	 */
	static String readBody(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		return EntityUtils.toString(entity, "UTF-8");
	}

	/**
	 * httpclient 4.5 prefixes the message of HttpResponseException with the status code; here the
	 * message stays the text the server sent.
	 */
	static class ResponseBodyException extends HttpResponseException {

		private static final long serialVersionUID = 1L;

		ResponseBodyException(int statusCode, String message) {
			super(statusCode, message);
		}

		@Override
		public String getMessage() {
			return getReasonPhrase();
		}
	}
}
