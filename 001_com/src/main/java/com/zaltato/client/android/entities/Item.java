/*
 * Holds one activity entry (a person's names, image links, activity name and a text start time)
 * and orders entries by start time, latest first.
 */
package com.zaltato.client.android.entities;

import com.zaltato.client.android.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Item implements Comparable<Item> {
	
	public Item(String firstName, String lastName, String imageUrl, String fbId, String proImage, String activity, String startTime) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
		this.imageUrl = imageUrl;
		this.fbID = fbId;
		this.activityName = activity;
		this.startTime = startTime;
		this.proImage = proImage;
	}

	public String firstName;
	public String lastName;
	public String imageUrl;
	public String fbID;
	public String activityName;
	public String startTime;
	public String proImage;	
	
	@Override
	public int compareTo(Item another) {
		int ret = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date startDate;
		try {
			startDate = format.parse(startTime);
			Date AnotherStartDate = format.parse(another.startTime);
			ret = AnotherStartDate.compareTo(startDate);
		} catch (ParseException e) {
			Logger.writeLine("Could Not Parse Date - "+this.getClass().getSimpleName());
		}
		return ret;
	}
}
