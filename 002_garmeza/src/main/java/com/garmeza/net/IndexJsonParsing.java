/*
 * Fetches an index JSON document in the background and picks the web app URL stored under key
 * "3.2". It makes sure the URL contains /index.html, saves it to preferences and starts
 * GarmezaManager with it. start checks connectivity, and fetch also refuses while an earlier fetch
 * is still in flight. SendTask runs NetworkIO.get off the main thread and hands the body, or null
 * on failure, to jsonLookup. The Application context and the in-flight flag are static, so every
 * instance shares them, and each constructor call resets both.
 */
package com.garmeza.net;

import android.app.Application;
import android.os.AsyncTask;

import com.garmeza.GarmezaManager;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexJsonParsing {
	protected static final String TAG = "IndexJsonParsing";
	/**
	 * Set true in onPreExecute and false in onPostExecute; fetch checks it so only one download
	 * runs at a time.
	 */
	private static boolean isFetchRunning = false;
	private static Application appContext			= null;

	public IndexJsonParsing(Application mapp) {
		appContext = mapp;
		isFetchRunning = false;
	}

	public void start() {
		if (!GarmezaManager.isInternetAvailable()) {
			Logs.e(TAG, "Internet not available .Garmeza is not going to start!! Abort");
		} else {
			DebugLog("Garmeza initiating Index json parsing");
			// The index URL comes from the system property garmeza.index.url when it is set,
			// otherwise from the built-in default.
			fetch(System.getProperty("garmeza.index.url", "http://webapp.rewards.example/index.json"));
		}

	}

	private void fetch(String url) {
		if (!GarmezaManager.isInternetAvailable() || isFetchRunning){ 
			Logs.e(TAG, "Index.Json parsing aborted for network unavialability reasons");
			return;}
		startFetch(url);
	}
	private void jsonLookup(String index_json_return_string) {
		try {
			String webappURL = null;
			// Null stands for a failed download or unparsable JSON, and either one falls back to
			// the default web app URL.
			if(index_json_return_string == null) {
				webappURL = "http://webapp.rewards.example/prod-default";
				DebugLog("IndexJsonParsing: jsonLookup: json is null! using default webappURL:%s", webappURL);
			} else {
				JSONObject jobj = new JSONObject(index_json_return_string);  
				String sdk_index = "3.2";
				if(jobj.has(sdk_index)) {
					webappURL = jobj.getString(sdk_index);  
					DebugLog("IndexJsonParsing: jsonLookup: %s => webappURL:%s", 
							sdk_index, webappURL);
				} else {
					DebugLog("IndexJsonParsing: jsonLookup: %s => not found!", sdk_index);
				}

				if(webappURL == null) {
					webappURL = "http://webapp.rewards.example/prod-default";
					DebugLog("IndexJsonParsing: jsonLookup: %s failed, using default webappURL:%s", 
							sdk_index, webappURL);

				}
			}

			if(webappURL.indexOf("/index.html") == -1) {
				webappURL = webappURL.concat("/index.html");
			}

			DebugLog("IndexJsonParsing: current webapp url %s", webappURL);

			PreferencesHandler.saveString("GarmezaIndexJsonURL", webappURL, appContext);
			GarmezaManager.getInstance().start(webappURL);
		} catch (JSONException e) {    
			e.printStackTrace();
			// The retry passes null, which takes the default branch and never parses JSON, so the
			// recursion stops after one level.
			jsonLookup(null);
		}   
	}
	private class SendTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute(){
			isFetchRunning = true;
		}
		@Override
		public void onPostExecute(String results) {
			isFetchRunning = false;         
			// The "fail" marker from doInBackground is turned into null, which selects the default
			// URL.
			if (!results.equals("fail")) {
				jsonLookup(results);
			} else {
				jsonLookup(null);
			}
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String result = NetworkIO.get(params[0]);
				DebugLog("index json return status %s", result);
				// Any body containing "error", including NetworkIO's error_ markers, counts as a
				// failure; exceptions are swallowed and also yield "fail".
				if(!result.contains("error")) {
					return result;				
				}
			} catch (Exception ex) {
			}
			return "fail";
		}
	}
	private void startFetch(String url) {
		new SendTask().execute(url);
	}

	private void DebugLog(String format, Object... args) {
		if(GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}
}
