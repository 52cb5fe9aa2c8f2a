/*
 * Holds three strings, S, M and L, read from and written to a JSON object with those same keys,
 * and carried between components as a Parcelable; Reward fills one from its image_urls object.
 */
package com.garmeza.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmeza.sdk.utils.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon implements Parcelable {

	public String S;
	public String M;
	public String L;

	private static String TAG = "Garmeza Icon";
	
	public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
		public Icon createFromParcel(Parcel in) {
			return new Icon(in);
		}

		public Icon[] newArray(int size) {
			return new Icon[size];
		}
	};

	public Icon() {}

	/**
	 * Field order here must match writeToParcel: S, M, then L.
	 */
	private Icon(Parcel in) {
		S = in.readString();
		M = in.readString();
		L = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Every key is required; on failure the error is logged and rethrown, so Reward's own parse
	 * fails too.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {
		try {		
			S =jsonObj.getString("S");
			M =jsonObj.getString("M");
			L =jsonObj.getString("L");
		} catch (JSONException e) {
			Logs.e(TAG, "Icon: parseFromJSON exception: " + e.getMessage());
			throw e;
		}
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj.put("S", this.S);
			jsonObj.put("M", this.M);
			jsonObj.put("L", this.L);
		} catch (JSONException e) {
			Logs.e(TAG, "Icon: toJSON exception: " + e.getMessage());
			throw e;
		}
		
		return jsonObj;		
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(S);
		dest.writeString(M);
		dest.writeString(L);
	}
}
