/*
 * Holds one engagement record (id, name, lp) that is read from and written to JSON and passed
 * between components as a Parcelable; Reward keeps a list of these.
 */
package com.garmeza.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmeza.sdk.utils.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class Engagement implements Parcelable {

	public String id;
	public String name;
	public int lp;
	
	private String TAG = "Garmeza Engagement";
	
	public static final Parcelable.Creator<Engagement> CREATOR = new Parcelable.Creator<Engagement>() {
		public Engagement createFromParcel(Parcel in) {
			return new Engagement(in);
		}

		public Engagement[] newArray(int size) {
			return new Engagement[size];
		}
	};

	public Engagement() {}

	/**
	 * Reads id, name and lp in the same order writeToParcel writes them; both must change
	 * together.
	 */
	private Engagement(Parcel in) {
		id = in.readString();
		name = in.readString();
		lp = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * All three keys are required; a missing or mistyped one is logged and rethrown, leaving any
	 * fields set before it already changed.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {
		try {		
			id =jsonObj.getString("id");
			name =jsonObj.getString("name");
			lp = jsonObj.getInt("lp");
		} catch (JSONException e) {
			Logs.e(TAG, "Engagement: parseFromJSON exception: " + e.getMessage());
			throw e;
		}
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj.put("id", this.id);
			jsonObj.put("name", this.name);
			jsonObj.put("lp", this.lp);
		} catch (JSONException e) {
			Logs.e(TAG, "Engagement: toJSON exception: " + e.getMessage());
			throw e;
		}
		
		return jsonObj;		
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(lp);
	}
}
