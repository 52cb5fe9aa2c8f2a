package com.zaltato.client.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.Coworkers;

import java.util.ArrayList;

/**
 * Custom array adapter used for auto complete view
 * based on an array list<Coworkers> data to display in rows for suggestion of names.
 *
 */
public final class CoworkersSearchSuggestionAdapter extends ArrayAdapter<Coworkers> implements Filterable{

	/**
	 * user object
	 */
    Coworkers friend;
    /**
     * Activity that invoked the Adapter
     */
    private Activity mActivity;
    /**
     * listt of Coworkers
     */
    private ArrayList<Coworkers> mFriends;
    /**
     * inflater instance
     */
    private LayoutInflater mInflater;
    /**
     * cloned object used for filtering purpose
     */
	private ArrayList<Coworkers> itemsAll;
	/**
	 * suggestions list
	 */
	private ArrayList<Coworkers> suggestions;
	/**
	 * resource id of the layout file
	 */
	private int mlayoutResourceId;
    
    /**
     * Constructor
     * @param activity - activity that invoked the adapter
     * @param layoutResourceId - id of the layout file
     * @param friends - array list<Coworkers>
     */
    public CoworkersSearchSuggestionAdapter(Activity activity, int layoutResourceId, ArrayList<Coworkers> friends) {
        // The superclass receives the original list, but the count and items here come only from
        // suggestions.
        super(activity, layoutResourceId, friends);            
        
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mActivity = activity;
        mFriends = friends;
        // This shallow copy is taken once. Filtering reads only this snapshot, so entries added to
        // friends later are never suggested.
        itemsAll = (ArrayList<Coworkers>) friends.clone();
        suggestions = new ArrayList<Coworkers>();
        mlayoutResourceId = layoutResourceId;
        

    }
    
    /**
     * gets the number of items in the adapter
     */
    public int getCount() {
        // This is zero until a filter with a non-null constraint has run, so the list starts with
        // no rows.
        return suggestions.size();
    }
    
    /**
     * filter implementation for custom filtering
     */
    public Filter getFilter() {
        return new Filter() {
        // This text replaces the typed text when a suggestion is picked, for example "Ann Lee".
        public String convertResultToString(Object resultValue) {
        	Coworkers friend = (Coworkers) resultValue;        	
            return friend.firstName+" "+friend.lastName;
        }
        
        /**
         * checks the string constraint passed to see if it 
         * matches the filter match criteria
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint leaves suggestions as they were and returns zero results, which
            // invalidates the data set.
            if(constraint != null) {
                ArrayList<Coworkers> matches = new ArrayList<Coworkers>();
                for (Coworkers coworker : itemsAll) {
                	// Matching is a case-insensitive prefix match on the first or last name, so
                	// "le" matches both "Lena Park" and "Ann Lee".
                	if((coworker.firstName.toLowerCase().startsWith(constraint.toString().toLowerCase())) || (coworker.lastName.toLowerCase().startsWith(constraint.toString().toLowerCase()))) {
                        matches.add(coworker);
                    }
                }
                // The results hold a new list; suggestions is replaced with it on the UI thread.
                filterResults.values = matches;
                filterResults.count = matches.size();
            }
            return filterResults;
        }
        
        /**
         * publishes the result after the filtering is done
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {        	
        	if(results != null && results.values != null) {
        		suggestions = (ArrayList<Coworkers>) results.values;
        	}
        	// With no matches, the data set is invalidated instead of being reported as changed.
        	if(results != null && results.count > 0) {
        		notifyDataSetChanged();
        	} else {        		
        		notifyDataSetInvalidated();        		
        	}        	
        }
        };
    }
    
    /**
     * gets the item at specified index
     */
    public Coworkers getItem(int position) {
        return suggestions.get(position);
    }

    /**
     * get the id of the item
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * get the view for a row of the list
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(mlayoutResourceId, parent, false);
        	holder = new ViewHolder();
        	holder.friendsName = (TextView) convertView.findViewById(R.id.friendsName);        	
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        // friend holds the item bound most recently, or null when there are no suggestions.
        if(getCount() > 0) {
            friend = getItem(position);
            holder.friendsName.setText(friend.firstName+" "+friend.lastName);
        } else {
            friend  = null;
        }

        return convertView;
    }
    
    /**
    * ViewHolder for list items
    *
    */
   private static class ViewHolder {
       TextView friendsName;       
   }
   
}
