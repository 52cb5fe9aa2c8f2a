/*
 * Describes an exercise type: its name and display name, whether it counts steps or distance, and
 * several numeric settings. Instances sort by display name and convert to a JSONObject keyed by
 * JSONKeys. They can also be written to and read from an Android Parcel, where the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.zaltato.client.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Exercise implements Comparable<Exercise> {
	public	String name;
	public	String displayName;
	public	Integer dp;
	public	Boolean stepBased;
	public	Boolean distanceBased;
	public	Float ac;
	public	Float dc;
	public	Integer amt;
	public	Integer dmt;
	public	Float at;
	
	public Exercise() {
		
	}
	
	/**
	 * The two flags travel as one boolean array of length 2, with index 0 for stepBased and index
	 * 1 for distanceBased, matching writeToParcel.
	 */
	public Exercise(Parcel in) {
		name = in.readString();
		displayName = in.readString();
		dp = in.readInt();
		boolean[] args = new boolean[2];
		in.readBooleanArray(args);
		stepBased = args[0];
		distanceBased = args[1];
		ac = in.readFloat();
		dc = in.readFloat();
		amt = in.readInt();
		dmt = in.readInt();
		at = in.readFloat();
	}

	@Override
	public int compareTo(Exercise another) {
		// The comparison ignores case, so "Run" and "run" compare as 0.
		return this.displayName.compareToIgnoreCase(another.displayName);
	}

	/**
	 * org.json removes a key when put is given null, so null fields are left out of the result
	 * rather than stored as JSON null.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(JSONKeys.NAME.getValue(), this.name);
		obj.put(JSONKeys.DISPLAY_NAME.getValue(), this.displayName);
		obj.put(JSONKeys.DP.getValue(), this.dp);
		obj.put(JSONKeys.STEPS_BASED.getValue(), this.stepBased);
		obj.put(JSONKeys.DISTANCE_BASED.getValue(), this.distanceBased);
		obj.put(JSONKeys.AC.getValue(), this.ac);
		obj.put(JSONKeys.DC.getValue(), this.dc);
		obj.put(JSONKeys.AMT.getValue(), this.amt);
		obj.put(JSONKeys.DMT.getValue(), this.dmt);
		obj.put(JSONKeys.CUSTOM.getValue(), new Object());
		obj.put(JSONKeys.AT.getValue(), this.at);
		return obj;
	}

	/**
	 * Builds each instance through the Parcel constructor, and sizes arrays as asked.
	 */
	public class MyCreator implements Parcelable.Creator<Exercise> {
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    }

	/**
	 * Write order must mirror the Parcel constructor field for field. Adding a field means adding
	 * it at the same position in both.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(displayName);
		out.writeInt(dp);
		boolean[] args = new boolean[2];
		args[0] = stepBased;
		args[1] = distanceBased;
		out.writeBooleanArray(args);
		out.writeFloat(ac);
		out.writeFloat(dc);
		out.writeInt(amt);
		out.writeInt(dmt);
		out.writeFloat(at);
	}
	
	/**
	 * JSONKeys writes the step flag under "stepsBased", while ExerciseJsonKeys names it
	 * "stepBased". Reading and writing the same data must use the matching enum.
	 */
	public static enum JSONKeys {
		NAME ("name"),
		DISPLAY_NAME ("displayName"),
		DP ("dp"),
		STEPS_BASED ("stepsBased"),
		DISTANCE_BASED ("distanceBased"),
		AC ("ac"),
		DC ("dc"),
		AMT ("amt"),
		DMT ("dmt"),
		CUSTOM ("custom"),
		AT ("at");
		
		String value;
		JSONKeys(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	public static enum ExerciseJsonKeys {
		NAME("name"),
		DISPLAY_NAME("displayName"),
		DP("dp"),
		STEP_BASED("stepBased"),
		DISTANCE_BASED("distanceBased"),
		AC("ac"),
		DC("dc"),
		AMT("amt"),
		DMT("dmt"),
		ACEELARATION_THRESHOLD("at");
		
		String value;
		ExerciseJsonKeys(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
