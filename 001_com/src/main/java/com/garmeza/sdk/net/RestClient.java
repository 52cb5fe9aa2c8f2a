/*
 * Sends HTTP DELETE, GET, POST and PUT requests through HttpURLConnection and reads each response
 * body as UTF-8 text. Every request method builds its URL by joining a static base URL, the given
 * path and, for the map-based variants, a URL-encoded query string. It then copies every entry of
 * a static header map onto the connection, sends any body, and picks the error stream for status
 * 400 and above or the input stream otherwise. Headers added with addHeader stay in effect for
 * every later call until removeHeader drops them. I/O failures are logged rather than thrown, so
 * callers get a partly filled RestResult, or an empty string from doGet.
 */
package com.garmeza.sdk.net;

import android.util.Log;

import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    public static final int SERVER_PORT = 443;
    private static String apiIntegrationUrl = "";
    /**
     * Holds the value last passed to setMaxRetries, starting at 5.
     */
    private static int mMaxRetries = 5;
    /**
     * Shared by all request methods and kept across calls. A HashMap has no order, so headers are
     * applied in an unspecified order. It is not synchronized, so changes must not overlap a
     * request that is iterating it on another thread.
     */
    private static HashMap<String, String> headersMap = new HashMap<String, String>(3);
    private static String TAG = "Garmeza RestClient";

    /**
     * Add header to all further requests
     *
     * @param name header name
     * @param value header value
     */
    public static void addHeader(final String name, final String value) {
        // A second call with the same name replaces the earlier value, so each name carries one
        // value.
        headersMap.put(name, value);
    }

    public static void clearSessionToken() {
    }

    /**
     * DELETE
     *
     * @param path     resource location
     * @param content  form-urlencoded request body
     * @return response as RestResult object
     */
    public static RestResult doDelete(final String path, final String content) throws ResponseException {
        // Returned on every exit path; after an early failure its fields stay as RestResult's
        // constructor left them.
        RestResult restResult = new RestResult();

        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doDelete: " + apiIntegrationUrl + path);
        }
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doDelete: content: " + content);
        }

        URL url = null;
        try {
            // The body is sent separately, so the URL is only the base plus the path.
            url = new URL(apiIntegrationUrl + path);
        } catch (MalformedURLException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        HttpURLConnection con = null;
        try {
            // Opening the connection does not contact the server yet; that happens at connect or
            // at the first stream access.
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        con.setDoInput(true);
        // Output must be enabled before getOutputStream can be used to send the request body
        // below.
        con.setDoOutput(true);
        con.setUseCaches(false);
        try {
            // If this throws, the failure is only logged and the connection keeps its default
            // method.
            con.setRequestMethod("DELETE");
        } catch (ProtocolException e1) {
            Log.e(TAG, e1.toString());
        }
        con.setRequestProperty("Accept", "*/*");
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doDelete: header: " + entry.getKey() + " " + entry.getValue());
            }
        }
        // Set after the header loop, so these two replace any map entry with the same name. The
        // length counts characters, which equals bytes for URL-encoded ASCII content, e.g.
        // "a=1&b=2" gives 7.
        con.setRequestProperty("Content-Length", String.valueOf(content.length()));
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

        try {
            // A failed connect is only logged; the later getOutputStream and getResponseCode calls
            // connect again and raise their own IOException.
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        try {
            // Closing the writer flushes the body. This must finish before getResponseCode, which
            // completes the request and reads the reply.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(content);
            wr.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // Starts at 0 so a result whose status is never read from the server reports 0.
        int status = 0;
        try {
            status = con.getResponseCode();
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doDelete: responseCode: " + status);
            }
            // Codes of 400 and above are read from the error stream, because getInputStream throws
            // for them.
            if (status >= 400) {
                String returnString = readErrorBody(con);
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so each line gets "\n" back; "a\r\nb"
                    // becomes "a\nb\n".
                    sb.append(line + "\n");
                }
                reader.close();
                String returnString = sb.toString();
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // If reading the body fails after the status arrived, the status is kept and content
            // keeps its default.
            restResult.status = status;
        }
        return restResult;
    }

    /**
     * GET
     *
     * @param path     resource location
     * @param params   query appended path
     * @return response as String, may be JSON
     */
    public static String doGet(final String path, final Map<String, Object> params) throws ResponseException {
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doGet: " + apiIntegrationUrl + path);
        }
        // Becomes a query string starting with '?' when params is non-null; otherwise no query is
        // added.
        String content = "";
        if (params != null) {
            try {
                StringBuilder sb = new StringBuilder();

                Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
                // The '?' is added before any entry, so an empty but non-null map produces just
                // "?".
                sb.append('?');//params - partial URL.
                while (it.hasNext()) {
                    Map.Entry<String, Object> pair =  it.next();
                    sb.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                    sb.append('=');
                    // Each value must be a String; the cast throws ClassCastException, which is
                    // not caught here. With {"q":"a b"} this part yields "q=a+b", since URLEncoder
                    // turns a space into '+'.
                    sb.append(URLEncoder.encode(((String) pair.getValue()), "UTF-8"));
                    if (it.hasNext()) {
                        sb.append('&');
                    }
                }
                content = sb.toString();
            } catch (UnsupportedEncodingException e1) {
                // On this path content stays empty and the partly built query is dropped.
                Log.e(TAG, e1.toString());
            }

        }
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doGet: content: " + content);
        }

        URL url = null;
        try {
            // The path must not already hold a query, since the built string starts with its own
            // '?'.
            url = new URL(apiIntegrationUrl + path + content);
        } catch (MalformedURLException e1) {
            Log.e(TAG, e1.toString());
            return "";
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            return "";
        }
        con.setDoInput(true);
        con.setUseCaches(false);
        try {
            con.setRequestMethod("GET");
        } catch (ProtocolException e1) {
            Log.e(TAG, e1.toString());
        }
        // These are set before the header loop, so map entries with the same names replace them.
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Content-type", "application/json");

        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doGet: header: " + entry.getKey() + " " + entry.getValue());
            }
        }
        try {
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        try {
            int status = con.getResponseCode();
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doGet: responseCode: " + status);
            }
            // The error body is returned like a success body and the status is not returned, so
            // callers can only tell them apart from the content.
            if (status >= 400) {
                String returnString = readErrorBody(con);
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                return returnString;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                String returnString = sb.toString();
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                return returnString;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // Reached when getResponseCode or reading the body throws.
        return "";
    }

    /**
     * POST form-urlencoded body
     *
     * @param path         resource location
     * @param content      form-urlencoded request body
     * @return response as RestResult object
     */
    public static RestResult doPost(final String path, final String content) throws ResponseException {
        // Same sequence as doDelete with the method set to POST: form body, Content-Length and
        // Content-type applied after the shared headers.
        RestResult restResult = new RestResult();

        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPost: " + apiIntegrationUrl + path);
        }
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPost: content: " + content);
        }

        URL url = null;
        try {
            url = new URL(apiIntegrationUrl + path);
        } catch (MalformedURLException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException e1) {
            Log.e(TAG, e1.toString());
        }
        con.setRequestProperty("Accept", "*/*");
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPost: header: " + entry.getKey() + " " + entry.getValue());
            }
        }
        // Character count of the body, matching the bytes written when content is URL-encoded
        // ASCII.
        con.setRequestProperty("Content-Length", String.valueOf(content.length()));
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

        try {
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        try {
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(content);
            wr.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        int status = 0;
        try {
            status = con.getResponseCode();
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPost: responseCode: " + status);
            }
            // Same split as the other methods: 4xx and 5xx bodies come from the error stream
            // through readErrorBody.
            if (status >= 400) {
                String returnString = readErrorBody(con);
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                String returnString = sb.toString();
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Status is kept if it was read before the failure, otherwise it stays 0.
            restResult.status = status;
        }
        return restResult;
    }

    /**
     * POST key/value
     *
     * @param path         resource location
     * @param paramsMap    hash map key/value, sent as query string
     * @return response as RestResult object
     */
    @SuppressWarnings("resource")
    public static RestResult doPost(final String path, final Map<String, Object> paramsMap) throws ResponseException {
        // Unlike the String overload, parameters travel in the URL query and no body is written.
        RestResult restResult = new RestResult();
        
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPost: " + apiIntegrationUrl + path);
        }
        String content = "";
        if (paramsMap != null) {
            try {
                StringBuilder sb = new StringBuilder();

                Iterator<Map.Entry<String, Object>> it = paramsMap.entrySet().iterator();
                // As in doGet, an empty non-null map gives a lone "?". Every value must be a
                // String or the cast throws.
                sb.append('?');//params - partial URL.
                while (it.hasNext()) {
                    Map.Entry<String, Object> pair =  it.next();
                    sb.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(((String) pair.getValue()), "UTF-8"));
                    if (it.hasNext()) {
                        sb.append('&');
                    }
                }
                content = sb.toString();
            } catch (UnsupportedEncodingException e1) {
                Log.e(TAG, e1.toString());
            }
        }
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPost: content: " + content);
        }
        
        URL url = null;
        try {
            // For path "/login" and {"u":"x"} the URL becomes base + "/login?u=x".
            url = new URL(apiIntegrationUrl + path + content);
        } catch (MalformedURLException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException e1) {
            Log.e(TAG, e1.toString());
        }
        // Set before the header loop, so map entries with the same names replace these.
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Content-type", "application/json");
        
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPost: header: " + entry.getKey() + " " + entry.getValue());
            }
        }
        try {
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // Opens the output stream; nothing is written since the parameters are in the URL.
        try {
            new DataOutputStream(con.getOutputStream());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        int status = 0;
        try {
            // getResponseCode sends the request with an empty body, since nothing was written to
            // the stream opened above.
            status = con.getResponseCode();
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPost: responseCode: " + status);
            }
            if (status >= 400) {
                String returnString = readErrorBody(con);
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder sb =new StringBuilder();
                String line = null;
                while ((line = reader.readLine())!= null) {
                    sb.append(line + "\n");
                }
                reader.close();
                String returnString = sb.toString();
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Leaves content as RestResult set it, with status 0 unless the code was already read.
            restResult.status = status;
        }
        return restResult;
    }

    /**
     * PUT
     *
     * @param path resource location
     * @param content form-urlencoded request body
     * @return response as RestResult object
     */
    public static RestResult doPut(final String path, final String content) throws ResponseException {
        // Same flow as doDelete with the method set to PUT.
        RestResult restResult = new RestResult();

        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPut: " + apiIntegrationUrl + path);
        }
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            Log.v(TAG, "RestClient: doPut: content: " + content);
        }

        URL url = null;
        try {
            url = new URL(apiIntegrationUrl + path);
        } catch (MalformedURLException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
        } catch (IOException e1) {
            Log.e(TAG, e1.toString());
            return restResult;
        }
        // doInput is not set here, but HttpURLConnection enables input by default, so the response
        // can still be read below.
        con.setDoOutput(true);
        con.setUseCaches(false);
        try {
            con.setRequestMethod("PUT");
        } catch (ProtocolException e1) {
            Log.e(TAG, e1.toString());
        }
        con.setRequestProperty("Accept", "*/*");
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPut: header: " + entry.getKey() + " " + entry.getValue());
            }
        }
        // Set after the shared headers so these values take precedence over same-named map
        // entries.
        con.setRequestProperty("Content-Length", String.valueOf(content.length()));
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

        try {
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        try {
            // The body must be written and closed before getResponseCode reads the reply.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(content);
            wr.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        int status = 0;
        try {
            status = con.getResponseCode();
            if (GarmezaGlobals.debugNetworkLevel > 0) {
                Log.v(TAG, "RestClient: doPut: responseCode: " + status);
            }
            // Error bodies are read through readErrorBody, success bodies from the input stream.
            if (status >= 400) {
                String returnString = readErrorBody(con);
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine())!= null) {
                    sb.append(line + "\n");
                }
                reader.close();
                String returnString = sb.toString();
                if (GarmezaGlobals.debugNetworkLevel > 0) {
                    Log.v(TAG, "HTTP response:" + returnString);
                }
                restResult.status = status;
                restResult.content = returnString;
                return restResult;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Keeps whatever status was read before the failure, else 0.
            restResult.status = status;
        }
        return restResult;
    }

    private static String readErrorBody(final HttpURLConnection con) throws IOException {
        // getErrorStream can be null, e.g. when the server sent no body with the error, so an
        // empty string is returned then.
        InputStream es = con.getErrorStream();
        if (es == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(es, "utf-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // The finally block closes the reader even when readLine throws. That IOException then
        // reaches the caller's catch, which logs it and keeps the status.
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Get JSON for map
     *
     * @param map
     * @return The json map
     */
    private static JSONObject getJsonObjectFromMap(final Map<String, Object> map) throws JSONException {
        // Collection values become JSONArrays and other values are put as they are, so
        // {"ids":[1,2],"n":"x"} becomes the JSON object {"ids":[1,2],"n":"x"}. A null map throws
        // NullPointerException. The org.json put removes the key for a null value and throws
        // JSONException for NaN or infinite numbers.
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        final JSONObject json = new JSONObject();
            while (it.hasNext()) {
                Map.Entry<String, Object> pair =  it.next();
                if (pair.getValue() instanceof Collection) {
            json.put(pair.getKey(), new JSONArray((Collection) pair.getValue()));
                } else {
                    json.put(pair.getKey(), pair.getValue());
                }
            }
            return json;
    }

    /**
     * Remove a header from the headers repository
     *
     * @param name of the header
     */
    public static void removeHeader(final String name) {
        // Removing a name that is not present changes nothing.
        headersMap.remove(name);
    }

    /**
     * Set the maximum retry count
     *
     * @param maxRetries how many retries
     */
    public static void setMaxRetries(final int maxRetries) {
        // No range check is made; any int, including zero or a negative value, is stored.
        mMaxRetries = maxRetries;
    }

    /**
     * Log the requested timeout; the value is not applied
     *
     * @param timeout in milliseconds
     */
    public static void setTimeout(final int timeout) {
        if (GarmezaGlobals.debugNetworkLevel > 0) {
            // Integer division truncates toward zero, so 2500 logs "2s" and 999 logs "0s".
            Log.v(TAG, "Set timeout: " + timeout / 1000 + "s");
        }
    }
}
