/*
 * Fetches the current weather for a latitude and longitude from a web service and turns the reply
 * into a WeatherResponse with a code, a Fahrenheit temperature and a text description. The
 * constructor loads a code-to-condition table from an XML asset, and doInBackground uses it to
 * look up the description for the code in the reply. A non-null result is handed to the listener
 * from doInBackground itself; onPostExecute does nothing.
 */
package com.zaltato.client.android.task;

import android.content.Context;

import com.zaltato.client.android.entities.WeatherCodes;
import com.zaltato.client.android.entities.WeatherCondition;
import com.zaltato.client.android.entities.WeatherResponse;
import com.zaltato.client.android.entities.WetherXmlParser;
import com.zaltato.client.android.interfaces.IAsyncTask;
import com.zaltato.client.android.interfaces.WeatherListener;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherTask implements IAsyncTask<WeatherResponse> {

	double latitude,longitude;
	/**
	 * Maps each condition code string to its WeatherCondition; filled once in the constructor and
	 * left empty if the asset cannot be opened or parsed, since every exception there is
	 * swallowed.
	 */
	HashMap<String, WeatherCondition> weatherCodes;
	Context context;
	WeatherListener listener;
	
	public WeatherTask(double latitude, double longitude,Context context, WeatherListener listener){
		this.latitude = latitude;
		this.longitude = longitude;
		this.context = context;
		this.listener = listener;
		
		this.loadWeatherCodes();
	}
	
	private void loadWeatherCodes() {
		weatherCodes = new HashMap<String, WeatherCondition>();
		// This local shadows the field of the same name; entries reach the field only through
		// this.weatherCodes below.
		WeatherCodes weatherCodes = new WeatherCodes();
		try {
			InputStream assetFile = context.getResources().getAssets().open("weatherConditionCodes.xml");			
			WetherXmlParser parser = new WetherXmlParser(assetFile);
			weatherCodes.setConditions(parser.parser());
			
			for (int i = 0; i < weatherCodes.getConditions().size(); i++) {
				this.weatherCodes.put(weatherCodes.getConditions().get(i).getCode(), weatherCodes.getConditions().get(i));
			}
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	@Override
	public WeatherResponse doInBackground(Void... arg0)  {
		// The service's address is the system property zaltato.weather.url, so a test or the start
		// command can point it at a local server.
		String urlString = System.getProperty("zaltato.weather.url",
				"http://api.worldweatheronline.com/premium/v1/weather.ashx") + "?key=YOUR_API_KEY&q=%s,%s&format=JSON&fx=no";
		// Both %s take the coordinates in Double.toString form, e.g. 40.5 and -3.25 give
		// q=40.5,-3.25.
		String weatherUrl = String.format(urlString, latitude, longitude);
		WeatherResponse weatherResponse = null;
		try {
			// With no reachable network no request is made, and null is returned without calling
			// the listener.
			if(Funcs.isInternetReachable(context)){
				DefaultHttpClient client = new DefaultHttpClient();
				String stringFromInputStream;
				try {
					HttpGet method = new HttpGet(weatherUrl);
					HttpResponse response;
					response = client.execute(method);
					InputStream inStream = response.getEntity().getContent();
					try {
						stringFromInputStream = Funcs.getStringFromInputStream(inStream);
					} finally {
						inStream.close();
					}
				} finally {
					// Runs whether or not the request or the read threw, so the client's
					// connections are always released before parsing starts.
					client.getConnectionManager().shutdown();
				}
				JSONObject weatherJSON = new JSONObject(stringFromInputStream);
				JSONObject dataJSON = weatherJSON.getJSONObject("data");	
				JSONArray weatherArrayJSON = dataJSON.getJSONArray("current_condition");
				// Only the first entry of current_condition is read.
				JSONObject condJSON = weatherArrayJSON.getJSONObject(0);
				
				weatherResponse = new WeatherResponse();
				weatherResponse.setCode(condJSON.getString("weatherCode"));
				weatherResponse.setTemperature(condJSON.getString("temp_F"));

				// A code missing from the table makes get return null; the resulting exception
				// lands in the last catch, so the whole result becomes null.
				weatherResponse.setCondition(weatherCodes.get(weatherResponse.getCode()).getDescription());
			}
		} catch (ClientProtocolException e) {
			weatherResponse = null;
		} catch (IOException e) {
			weatherResponse = null;
		} catch (Exception e) {
			weatherResponse = null;
		}
		// The listener hears only of success; every failure shows only as the null return value.
		if(listener != null && weatherResponse != null)
			listener.weatherDetailRecieved(weatherResponse);
		
		return weatherResponse;
	}

	@Override
	public void onPostExecute(WeatherResponse arg0) {
		
		
	}

}
