/*
 * Lists topics with a group header above the first topic of each type, and fills each row's view
 * and comment counts from a separate asynchronous entity request. getView binds the text directly,
 * shows placeholder characters for the counts, then starts EntityUtils.getEntity with a new
 * TopicGetListener tied to the row's ViewHolder. Because rows are recycled, any listener still
 * attached to the holder is cancelled first. The listener writes counts only if it was never
 * cancelled, so a late reply for an earlier topic cannot overwrite the current one.
 */
package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.NXRTopic;
import com.zaltato.client.android.utils.Funcs;
import com.lorlanix.EntityUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.EntityStats;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.entity.EntityGetListener;

import java.text.NumberFormat;
import java.util.List;

public final class NXRTopicAdapter extends BaseAdapter {
	
	/**
	 * Taken from the parent when a row is first inflated, and used to look up the header text for
	 * topics without a type.
	 */
	Context context;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<NXRTopic> mTopics;

    public NXRTopicAdapter(Activity activity, List<NXRTopic> topics){
    	
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        mActivity = activity;
        mTopics = topics;

    }
    
    public int getCount() {
        return mTopics.size();
    }

    public NXRTopic getItem(int position) {
        return mTopics.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null){
            // This is a new view - inflate the XML and construct the holder
            convertView = mInflater.inflate(R.layout.chatter_list_row, parent, false);
            context = parent.getContext();
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.details = (TextView) convertView.findViewById(R.id.details);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            holder.comments = (TextView) convertView.findViewById(R.id.comments);
            holder.Title_layout=(LinearLayout) convertView.findViewById(R.id.Chatter_layout);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.Chatter_title);
            convertView.setTag(holder);

        } else {
            // This view already exists - the holder is in the attached tag
            holder = (ViewHolder) convertView.getTag();
        }

        // cancel and onGet synchronize on the same listener, so once cancel returns, the old reply
        // can no longer write into this holder.
        if (holder.listener != null){
            // We will issue a new request on this view.
            // While we're here we can cancel the previous request
            holder.listener.cancel();
        }
        
        

        NXRTopic nxrTopic = getItem(position);           
        
		// Headers are decided by comparing with the previous topic after trimming and
		// upper-casing. For types "Sales", " sales " and "HR", rows 0 and 2 get a header and row 1
		// does not.
		if (position!=0){
			NXRTopic Previous_nxrTopic = getItem(position-1);
			if (!nxrTopic.getType().toUpperCase().trim().equals(Previous_nxrTopic.getType().toUpperCase().trim())){				
				holder.Title_layout.setVisibility(LinearLayout.VISIBLE);				
    			// A type that is blank after trimming is shown under the General_Everyone string.
    			if(nxrTopic.getType().trim().equals(""))
    				holder.groupTitle.setText(Funcs.getValueFromString(R.string.General_Everyone,context));
				else
					holder.groupTitle.setText(nxrTopic.getType().trim());
			}else{
				holder.Title_layout.setVisibility(LinearLayout.GONE);
			}
        }else{
        	// The first row always starts a group.
        	holder.Title_layout.setVisibility(LinearLayout.VISIBLE);			
			if(nxrTopic.getType().trim().equals(""))
				holder.groupTitle.setText(Funcs.getValueFromString(R.string.General_Everyone,context));
			else
				holder.groupTitle.setText(nxrTopic.getType().trim());
        }
        

        holder.title.setText(nxrTopic.getName());
        holder.details.setText(nxrTopic.getDetails());
        
        // We need to clear out the existing values and set to some unknown character
        holder.views.setText("\ufffd");
        holder.comments.setText("\ufffd");
        
        // Now set the new listener
        holder.listener = new TopicGetListener(holder);
        
        // The reply arrives in holder.listener, which updates the counts unless a later getView on
        // this row has cancelled it.
        EntityUtils.getEntity(mActivity, nxrTopic.getEntity().getKey(), holder.listener);
        
        return convertView;
    }
    
    /**
     * ViewHolder for list items
     *
     */
    private static class ViewHolder {
        LinearLayout Title_layout;
        TextView groupTitle;
        TextView title;
        TextView details;
        TextView views;
        TextView comments;
        TopicGetListener listener;
    }

    /**
     * Called when the entities are retrieved
     */
    private final class TopicGetListener extends EntityGetListener {

        /**
         * Guarded by the listener's own lock through the two synchronized methods.
         */
        private boolean canceled = false;
        private final ViewHolder mHolder;
        
        private TopicGetListener(ViewHolder holder) {
            mHolder = holder;
        }
        
        public synchronized void cancel(){
            canceled = true;
        }

        @Override
        public synchronized void onGet(Entity entity) {

            // Counts use the default locale's number format, e.g. 12345 shows as "12,345" in an
            // English locale.
            if(!canceled){
                NumberFormat format = NumberFormat.getInstance();
                EntityStats stats = entity.getEntityStats();
                mHolder.views.setText(format.format(stats.getViews()));
                mHolder.comments.setText(format.format(stats.getComments()));
            }
            
        }

        /**
         * On error, the placeholder characters set in getView remain in the count fields.
         */
        @Override
        public void onError(SocializeException err) {
            // Errors while getting the stats are ignored.
        }
    }
    

}
