/*
 * Asks the server to open an exercise session and passes the returned session id to a Handler.
 * doInBackground posts the exercise name for the stored user uuid, adding the last known location
 * when it is recent enough. It then parses "id" from the JSON reply, and onPostExecute delivers
 * that id as a Message's obj.
 */
package com.zaltato.client.android.task;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.interfaces.IAsyncTask;
import com.zaltato.client.android.model.Model;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcerciseSessionStart implements IAsyncTask<String> {

	/**
	 * Maximum age of a location fix, measured back from startTime, for it to be sent as
	 * startLocation.
	 */
	final int VALID_LOCATION_TIME_PERIOD = 10; // in minutes
	String excerciseName;
	Date startTime;
	Handler idHandler;
	Activity activity;
	LocationHelper locationHelper;

	public ExcerciseSessionStart(Date startTime, Activity activity,
			String ecerciseName, Handler aCallbackHandler) {
		this.excerciseName = ecerciseName;
		this.startTime = startTime;
		this.activity = activity;
		this.idHandler = aCallbackHandler;
		locationHelper = new LocationHelper(activity);
	}

	@Override
	public String doInBackground(Void... arg0) {

		String id = null;
		String fullExerciseSessionStartUrl = Model
				.getWebserviceCallUrl("exerciseSessionStart");
		String uid = PreferenceHelper.getStringPreference(activity,
				"UserPreferences", "uuid");
		String fullUrl = fullExerciseSessionStartUrl + "/";

		JSONObject exerciseSessionJSON = new JSONObject();
		try {
			exerciseSessionJSON.put("exerciseActivity", excerciseName);

			Location last = locationHelper.getLastKnownLocation();
			Long diff;
			if (last != null) {
				// Integer division truncates to whole minutes. A fix 10 minutes 59 seconds before
				// startTime gives 10 and is sent, while one 11 minutes before gives 11 and is not.
				// A fix taken after startTime gives a negative value and is also sent.
				diff = startTime.getTime() - last.getTime();
				diff = diff / 1000;
				diff = diff / 60;
			} else
				diff = Long.valueOf(VALID_LOCATION_TIME_PERIOD + 1);

			if (last != null && diff <= VALID_LOCATION_TIME_PERIOD) {
				JSONObject location = new JSONObject();
				location.put("latitude", last.getLatitude());
				location.put("longitude", last.getLongitude());
				exerciseSessionJSON.put("startLocation", location);
			}

			String response = WebServiceHelper.INSTANCE.postOnWebService(
					fullUrl, exerciseSessionJSON.toString(), uid);

			JSONObject json = new JSONObject(response);
			id = json.getString("id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure, including a reply without "id", leaves id null.
		return id;
	}

	public void onPostExecute(String id) {
		// A null id sends no message, so the handler hears nothing on failure.
		if (id != null) {
			Message message = new Message();
			message.obj = id;
			idHandler.sendMessage(message);
		}
	}
}
