/*
 * Holds one reward, with its icon strings and a list of engagements, in three forms: fields filled
 * from a JSON object, a JSON object built back from them, and a Parcel. parseFromJSON and toJSON
 * delegate the image_urls object to Icon and each engagements element to Engagement, and the
 * Parcel methods do the same through Icon's and Engagement's own Parcelable code.
 */
package com.garmeza.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward implements Parcelable {

	public String id;
	public String name;
	public String description;
	public int lp;
	public Icon icon = new Icon();
	public String textToShare;
	public String tos_text;
	/**
	 * Created here so it exists before the Parcel constructor reads into it and before
	 * parseFromJSON adds to it.
	 */
	public ArrayList<Engagement> engagements = new ArrayList<Engagement>(2);	
	
	private static String TAG = "Garmeza Reward";
	
	public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
		public Reward createFromParcel(Parcel in) {
			return new Reward(in);
		}

		public Reward[] newArray(int size) {
			return new Reward[size];
		}
	};

	public Reward() {
	}

	/**
	 * Order must match writeToParcel: five strings, then lp, then the icon and the engagement
	 * list; the JSON key order is different and does not matter here.
	 */
	private Reward(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		this.textToShare = in.readString();
		this.tos_text = in.readString();
		this.lp = in.readInt();
		this.icon = in.readParcelable(Icon.class.getClassLoader());
		in.readTypedList(this.engagements, Engagement.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Every key, including image_urls and engagements, is required; any failure is logged and
	 * rethrown, with fields already set keeping their new values.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {
		try {		
			this.id =jsonObj.getString("id");
			this.name =jsonObj.getString("name");
			this.description =jsonObj.getString("description");
			this.lp = jsonObj.getInt("lp");
			this.textToShare = jsonObj.getString("text_to_share");
			this.tos_text = jsonObj.getString("tos_text");
			
			/* icon */
			JSONObject iconObj = jsonObj.getJSONObject("image_urls");
			if (null != iconObj) {
				this.icon.parseFromJSON(iconObj);
			}
			
			/* engagements */ 
			JSONArray engagementsJson = jsonObj.getJSONArray("engagements");
			if (null != engagementsJson) {
				
				if (engagementsJson.length() > 0) {

					// Parsed engagements are added to the current list, which is not cleared
					// first.
					for(int i=0;i<engagementsJson.length();i++) {
						JSONObject engagementJsonObj = engagementsJson.getJSONObject(i);
						Engagement engagement = new Engagement();
						engagement.parseFromJSON(engagementJsonObj);
						this.engagements.add(engagement);
					}		
				} // if
			}
			
		} catch (JSONException e) {
			Logs.e(TAG, "Reward: parseFromJSON exception: " + e.getMessage());
			throw e;
		}
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj.put("id", this.id);
			jsonObj.put("name", this.name);
			jsonObj.put("description", this.description);
			jsonObj.put("lp", this.lp);
			jsonObj.put("text_to_share", this.textToShare);
			jsonObj.put("tos_text", this.tos_text);
			
			/* icon */
			jsonObj.put("image_urls", this.icon.toJSON());
			
			// engagements is always written, as an empty array when the list is empty.
			JSONArray array = new JSONArray();
			if (null != this.engagements && this.engagements.size() > 0) {
				for (int i=0; i<this.engagements.size(); i++){
					JSONObject engagementObj = this.engagements.get(i).toJSON();
					array.put(i, engagementObj);
				}
			}
			jsonObj.put("engagements", array);
			
		} catch (JSONException e) {
			Logs.e(TAG, "Reward: toJSON exception: " + e.getMessage());
			throw e;
		}
		
		return jsonObj;		
	}
	
	@Override
	 public String toString() {
		 return this.id;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.textToShare);
		dest.writeString(this.tos_text);
		dest.writeInt(this.lp);
		dest.writeParcelable(this.icon, arg1);
		dest.writeTypedList(this.engagements);		
	}
}
