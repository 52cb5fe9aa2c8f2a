/*
 * Holds one achievement record that can be filled from a JSON object, written back to JSON, and
 * passed between Android components as a Parcelable. Equality and hashing use only id, so a list
 * or set treats two records with the same id as the same achievement.
 */
package com.garmeza.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Achievement implements Parcelable {

	public String id;
	public String name;
	public String date;
	public int lp;
	public String description;
	
	public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {
		public Achievement createFromParcel(Parcel in) {
			return new Achievement(in);
		}

		public Achievement[] newArray(int size) {
			return new Achievement[size];
		}
	};

	public Achievement() {}

	/**
	 * Reads fields in the exact order writeToParcel writes them (id, name, date, lp); changing one
	 * side without the other shifts every later value.
	 */
	private Achievement(Parcel in) {
		id = in.readString();
		name = in.readString();
		date = in.readString();
		lp = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(date);
		dest.writeInt(lp);		
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Achievement other = (Achievement) obj;
		if (id.equals(other.id) == false) 
			return false;
		return true;
	}
	
	/**
	 * Only keys present in the object overwrite fields, so a partial object updates just those
	 * fields and leaves the rest as they were.
	 */
	public void parseFromJSON(JSONObject jsonObj) throws JSONException {
		if(jsonObj.has("id"))
			this.id =jsonObj.getString("id");
		
		if(jsonObj.has("name"))
			this.name =jsonObj.getString("name");

		if(jsonObj.has("date"))
			this.date =jsonObj.optString("date");

		if(jsonObj.has("lp"))
			this.lp =jsonObj.getInt("lp");

		if(jsonObj.has("description"))
			this.description =jsonObj.getString("description");
	}
	
	/**
	 * Android's JSONObject.put with a null value removes the key, so null fields are left out of
	 * the result.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id", this.id);
		jsonObj.put("name", this.name);
		jsonObj.put("date", this.date);
		jsonObj.put("lp", this.lp);
		jsonObj.put("description", this.description);
		
		return jsonObj;
	}	
	
	@Override
	public String toString() {
		String ret = "id: " + this.id;
		ret += " name: " + this.name;
		ret += " date: " + this.date;
		ret += " lp: " + this.lp;

		
		return ret;
	}
}
