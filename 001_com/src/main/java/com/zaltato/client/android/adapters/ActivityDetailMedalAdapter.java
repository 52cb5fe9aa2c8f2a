/*
 * Feeds a list or grid view with one row per earned medal, each showing a medal image and a label
 * that appears only for medals flagged as new. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, then asks the shared ImageLoader to fetch webLocationOfImages plus the
 * medal's imageLink at a size derived from the screen width. The requested URL is stored as the
 * image view's tag, and the completion and failure callbacks touch the image only while that tag
 * still matches. A recycled row therefore never ends up showing a medal that belongs to an earlier
 * position.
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
import com.zaltato.client.android.entities.MedalsEarned;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class ActivityDetailMedalAdapter extends BaseAdapter {
    
    Context context;
    ArrayList<MedalsEarned> medalsList;
    LayoutInflater inflater;
    DisplayMetrics dm; 
    /**
     * Prefix joined directly to each medal's imageLink with nothing added between them, so any
     * separator must already be part of the prefix or of the link.
     */
    private String webLocationOfImages;
    DisplayImageOptions medalImageLoaderDefaultOptions;

    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    public ActivityDetailMedalAdapter(Context context, ArrayList<MedalsEarned> medalsList, String webLocationOfImages, DisplayImageOptions medalImageLoaderDefaultOptions) {
    	this.context = context;
        this.medalsList = medalsList;
        this.inflater = LayoutInflater.from(this.context);
        dm = context.getResources().getDisplayMetrics();
        this.webLocationOfImages = webLocationOfImages;
        this.medalImageLoaderDefaultOptions = medalImageLoaderDefaultOptions;
    }

    
    @Override
    public int getCount() {
        return medalsList.size();
    }

    
    @Override
    public Object getItem(int position) {
        return medalsList.get(position);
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
            convertView = inflater.inflate(R.layout.component_medal_earned, null);            
            holder.ivMedal = (ImageView)convertView.findViewById(R.id.imgMedalEarnedItem);            
            holder.tv = (TextView)convertView.findViewById(R.id.tvNewMedal);            
            convertView.setTag(holder);
        }  else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the medal it showed before.
        if (medalsList.get(position).newMedal) {
        	holder.tv.setVisibility(View.VISIBLE);        	
        }else{
        	holder.tv.setVisibility(View.GONE);
        }
        
	    String imageUrl = webLocationOfImages+medalsList.get(position).imageLink;    
	    Log.e("image url", imageUrl);
	    // Target size is a fifth of the screen width (0.25 × 0.8); on a 1080-pixel-wide screen
	    // that gives 216 × 216.
	    int medalWidthAndHeight = (int)(dm.widthPixels*0.25f*0.8f);
        ImageSize mMedalImageSize = new ImageSize(medalWidthAndHeight, medalWidthAndHeight);
	    // The tag must be set before loadImage so the callbacks below can compare against it.
	    holder.ivMedal.setTag(imageUrl);
	    ImageLoader.getInstance().loadImage(imageUrl, mMedalImageSize, medalImageLoaderDefaultOptions,new ImageLoadingListener() {
	
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.e("medal","cancelled");
			}
	
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// If the row was rebound to another medal in the meantime, its tag holds a
				// different URL and this bitmap is dropped.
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
        return convertView;
    }
    

    /**
     * ViewHolder for list items
     *
     */
    private class ViewHolder {
        ImageView ivMedal;
        TextView tv;
    }
}
