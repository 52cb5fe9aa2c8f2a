/*
 * Presents one winnings entry as rows: first each of its medals, then each points-earned record
 * that was not folded into a medal. The constructor does the folding once: it copies a matching
 * record's amount onto the medal as its bonus, drops that record, and fixes the row count from the
 * two lists. getItem and getView map a position below the medal count to a medal, and any other
 * position to the points record at position minus the medal count. Images load asynchronously
 * through the shared ImageLoader and are applied only while the image view's tag still holds the
 * requested URL.
 */
package com.zaltato.client.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.PointsEarned;
import com.zaltato.client.android.entities.Winnings;
import com.zaltato.client.android.utils.Funcs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * Adapter showing the medals and earned points of a winnings entry.
 *
 */
public class IstFeedMedalAdapter extends BaseAdapter {

    Context context;
    ArrayList<Medal> medalsList;
    ArrayList<PointsEarned> pointsEarnedList;
    LayoutInflater inflater;
    DisplayMetrics dm; 
    private String webLocationOfImages;
    DisplayImageOptions medalImageLoaderDefaultOptions;
    /**
     * Fixed in the constructor; later changes to either list do not change the number of rows
     * reported.
     */
    int count = 0;

    public IstFeedMedalAdapter(Context context, Winnings win, String webLocationOfImages, DisplayImageOptions medalImageLoaderDefaultOptions) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.medalsList = win.medals;
        this.pointsEarnedList = new ArrayList<PointsEarned>();
        this.webLocationOfImages = webLocationOfImages;
        dm = context.getResources().getDisplayMetrics();
        this.medalImageLoaderDefaultOptions = medalImageLoaderDefaultOptions;
        // Both lists belong to win, so the bonus assignments and the removal below change the
        // caller's Winnings object in place.
        this.pointsEarnedList = win.pointsEarnedList;

        // Move the points belonging to a medal onto the medal as its bonus
        for (Medal m: this.medalsList) {
        	PointsEarned pointsEarnedRecord = null;
        	for (PointsEarned points: this.pointsEarnedList){

        		// Every record whose medalName equals the medal's name sets the bonus, so with
        		// several matches the last one wins. Only that last match is removed, and earlier
        		// matches stay as separate point rows.
        		if (points.medalName!= null  &&  points.medalName.equals( m.name)){
        			pointsEarnedRecord = points;
        			m.bonus = points.amount;
        		}

        	}
        	if (pointsEarnedRecord!= null) {
        		this.pointsEarnedList.remove(pointsEarnedRecord);
        	}
        } 

        // Example: 3 medals and 4 point records, one of which matched a medal, give 3 + 3 = 6
        // rows.
        count = this.medalsList.size() + this.pointsEarnedList.size();

    }


    @Override
    public int getCount() {
    	return count;
    }


    @Override
    public Object getItem(int position) {
    	// With 3 medals, position 4 returns pointsEarnedList.get(1).
    	return position<medalsList.size()?medalsList.get(position):pointsEarnedList.get(position-medalsList.size());
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;

    	if (convertView == null) {
    		holder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.component_ist_feed_medal_layout, null);            
    		holder.ivMedal = (ImageView)convertView.findViewById(R.id.imgMedalEarnedItem);            
    		holder.tvNewMedal = (TextView)convertView.findViewById(R.id.tvNewMedal);
    		holder.tvMedalXp = (TextView)convertView.findViewById(R.id.tvMedalXp);
    		convertView.setTag(holder);
    	}  else {
    		holder = (ViewHolder)convertView.getTag();
    	}
    	if(position<medalsList.size()){
    		// Medal rows always show the label; point rows use INVISIBLE, which hides it but keeps
    		// its space in the layout.
    		holder.tvNewMedal.setVisibility(View.VISIBLE);	       
    		// Text is set in both branches so a recycled row never keeps the XP text of the item
    		// it showed before.
    		if(medalsList.get(position).bonus!= null  ){
    			holder.tvMedalXp.setText(medalsList.get(position).bonus+" "+Funcs.getValueFromString(R.string.General_XP,context));	
    		} else {
    			holder.tvMedalXp.setText("");
    		}

    		String imageUrl = webLocationOfImages+medalsList.get(position).imageLink;    
    		// A fifth of the screen width (0.25 × 0.8), e.g. 216 × 216 pixels at 1080 pixels wide.
    		int medalWidthAndHeight = (int)(dm.widthPixels*0.25f*0.8f);
    		ImageSize mMedalImageSize = new ImageSize(medalWidthAndHeight, medalWidthAndHeight);
    		holder.ivMedal.setTag(imageUrl);
    		ImageLoader.getInstance().loadImage(imageUrl, mMedalImageSize, medalImageLoaderDefaultOptions,new ImageLoadingListener() {

    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    				Log.e("medal","cancelled");
    			}

    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				// The listener captures the holder, so this check against the view's current
    				// tag is what rejects results for a position the row no longer shows.
    				if (imageUrl.equals(holder.ivMedal.getTag())) {
    					holder.ivMedal.setImageBitmap(loadedImage);
    				}
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				if (imageUrl.equals(holder.ivMedal.getTag())) {
    					holder.ivMedal.setImageResource(R.drawable.no_image_medal_small);
    				}
    			}

    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    				holder.ivMedal.setImageResource(R.drawable.loading_image_medal);
    			}
    		});
    	}else{
    		holder.tvNewMedal.setVisibility(View.INVISIBLE);
    		// A zero amount shows no XP text rather than "0".
    		if(pointsEarnedList.get(position-medalsList.size()).amount.intValue() != 0){
    			holder.tvMedalXp.setText(pointsEarnedList.get(position-medalsList.size()).amount+" "+Funcs.getValueFromString(R.string.General_XP,context));
    		}else {
    			holder.tvMedalXp.setText("");
    		}
    		// A record whose imageLink is the literal "bonus" uses the bundled bonus drawable
    		// instead of fetching an image from the server.
    		if(!pointsEarnedList.get(position-medalsList.size()).imageLink.equals("bonus")){
    			String imageUrl = webLocationOfImages+pointsEarnedList.get(position-medalsList.size()).imageLink;
    			int medalWidthAndHeight = (int)(dm.widthPixels*0.25f*0.8f);
    			ImageSize mMedalImageSize = new ImageSize(medalWidthAndHeight, medalWidthAndHeight);    			
    			holder.ivMedal.setTag(imageUrl);
    			ImageLoader.getInstance().loadImage(imageUrl, mMedalImageSize, medalImageLoaderDefaultOptions, new ImageLoadingListener() {

    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					Log.e("medal","cancelled");
    				}

    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    					if (imageUrl.equals(holder.ivMedal.getTag())) {
    						holder.ivMedal.setImageBitmap(loadedImage);
    					}

    				}

    				@Override
    				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    					if (imageUrl.equals(holder.ivMedal.getTag())) {
    						holder.ivMedal.setImageResource(R.drawable.no_image_medal_small);
    					}
    				}

    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    					holder.ivMedal.setImageResource(R.drawable.loading_image_medal);
    				}
    			});
    		}else{
    			// Clearing the tag makes any load still pending for this recycled view fail its
    			// URL check, so it cannot replace the bonus icon when it completes or fails.
    			holder.ivMedal.setTag(null);
    			holder.ivMedal.setImageResource(R.drawable.bonus);
    		}

    	}

    	return convertView;
    }

    /**
     * ViewHolder for list items
     *
     */
    private class ViewHolder {
    	ImageView ivMedal;
    	TextView tvNewMedal;
    	TextView tvMedalXp;
    }

}
