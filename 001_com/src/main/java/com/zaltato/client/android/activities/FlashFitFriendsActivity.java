/*
 * Lists friends who are currently exercising. The list arrives as a JSON array string in
 * ListenerService.frndsList. prepareItems turns it into Item objects, and FrndListAdapter renders
 * one row per Item. A message view replaces the list when the string is null or yields no items.
 * Each row shows a Base64 profile image or a placeholder, the full name, and the local start time
 * with the activity name.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.Item;
import com.zaltato.client.android.services.ListenerService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashFitFriendsActivity extends Activity
{
	ArrayList<Item> friendsList;
	ListView listView;
	FrndListAdapter frndListAdapter;
	TextView tvMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_fit_friends_layout);
		
		listView=(ListView) findViewById(R.id.lv_FrndsList);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		
		// The null case and an empty parse result both end in the same message-only state.
		if(ListenerService.frndsList!=null)
		{
			friendsList = prepareItems(ListenerService.frndsList);
			if(friendsList.size()!=0)
			{
				listView.setVisibility(View.VISIBLE);
				tvMessage.setVisibility(View.GONE);
				frndListAdapter=new FrndListAdapter(friendsList,getApplicationContext());
				listView.setAdapter(frndListAdapter);
			}
			else
			{
				tvMessage.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		else
		{
			tvMessage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every element must have firstName, lastName, imageUrl, fbID, activityName and startTime;
	 * proImage is optional and is stored as null when absent. A JSONException, from a malformed
	 * array or a missing key, stops parsing and returns the items built so far, possibly none.
	 */
	private ArrayList<Item> prepareItems(String response) 
	{
		ArrayList<Item> result = new ArrayList<Item>();	
		try 
		{
			 JSONArray jsonArr = new JSONArray(response);
			 if(jsonArr!=null)
			 {
				 for (int i=0; i < jsonArr.length(); i++)
				 {
					 JSONObject jsonVal = jsonArr.getJSONObject(i);
					 if(jsonVal.has("proImage"))
					 {
					 result.add(new Item(jsonVal.getString("firstName"),jsonVal.getString("lastName"),jsonVal.getString("imageUrl"),jsonVal.getString("fbID"), jsonVal.getString("proImage"), jsonVal.getString("activityName"), jsonVal.getString("startTime")));
					 }
					 else
						 result.add(new Item(jsonVal.getString("firstName"),jsonVal.getString("lastName"),jsonVal.getString("imageUrl"),jsonVal.getString("fbID"),null,jsonVal.getString("activityName"), jsonVal.getString("startTime")));
				 }
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Decodes a Base64 image string into a Bitmap and returns null if decoding throws;
	 * BitmapFactory also yields null when the bytes are not an image.
	 */
	private Bitmap StringToBitMap(String encodedString)
	  {
		   try
		   {
			   byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			   Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			   return bitmap;
		   }
		   catch(Exception e)
		   {
			   e.getMessage();
			   return null;
		   }
	  }
	
	/**
	 * The same conversion as in CustomNotification. T and Z become spaces, the value is read as
	 * GMT and printed as hh:mm a in the device zone. If it cannot be parsed, it is returned with
	 * only the replacements. It is static so the adapter can call it.
	 */
	public static String getTime(String startTime) 
	{
		Date date = new Date();
	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    DateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");
	    dateFormat2.setTimeZone(TimeZone.getDefault());
	    startTime = startTime.replace("T", " ");
	    startTime = startTime.replace("Z", " ");
	    try {
			 date = dateFormat.parse(startTime);
			 startTime = dateFormat2.format(date);
		} catch (ParseException e) {
		}
	    return startTime;
	}
	
	private class FrndListAdapter extends BaseAdapter
	{
		ArrayList<Item> frnds;
	    Context context;
	    LayoutInflater inflater;

	    /**
	     * Keeps the caller's list itself rather than a copy, so the list's size and contents at
	     * draw time decide what is shown.
	     */
	    public FrndListAdapter(ArrayList<Item> result,Context c) 
	    {
	    	frnds=result;
	      context = c;
	      inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() 
	    {
	      return frnds.size();
	    }

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered. Recycled views carry their
			// ViewHolder in the tag, which avoids repeated findViewById calls.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_frnd_lst_row, null);
				holder.proPic = (ImageView) convertView.findViewById(R.id.iv_proImage);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_Time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still show a previous friend's picture, so both branches set the
			// image.
			if(frnds.get(position).proImage!=null)
			{
				holder.proPic.setImageBitmap(StringToBitMap(frnds.get(position).proImage));
			}
			else
			{
				holder.proPic.setImageResource(R.drawable.no_avatar_image);
			}
				holder.tvName.setText(frnds.get(position).firstName +" "+frnds.get(position).lastName);
				// E.g. a start time ending 10:05:00Z and activity Running show "10:05 AM Running"
				// on a device set to GMT.
				holder.tv_Time.setText(getTime(frnds.get(position).startTime) +" "+ frnds.get(position).activityName);
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views. It is static so it holds no reference to the activity.
	 */
	private static class ViewHolder 
	{
		ImageView proPic;
		TextView tvName;
		TextView tv_Time;
	}
}
