/*
 * Serves exercise-type search for Android's search framework. query matches the content URI
 * against a static UriMatcher, picks a column set for the matched case, and hands either the
 * lowercased query or the row id from the URI to the application's DataLayer, which builds the
 * Cursor. getType maps the same match codes to MIME types. onCreate initialises the DataLayer when
 * the provider loads, but every query fetches the instance from the application object. The
 * provider is read-only: insert, delete and update always throw.
 */
package com.zaltato.client.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.utils.Logger;

import java.util.Locale;

public class ExerciseSearchProvider extends ContentProvider {
	String TAG = "ExerciseSearchProvider";

	/**
	 * CONTENT_URI and every UriMatcher pattern use this authority, so changing it changes which
	 * URIs resolve.
	 */
	public static String AUTHORITY = "com.zaltato.client.android.providers.ExerciseSearchProvider";
	
	// MIME types used for searching words or looking up a single definition
	public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.zaltato.client.android";
	
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.zaltato.client.android";

     public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/exerciseTypeSearch");

     // UriMatcher stuff
     private static final int SEARCH_WORDS = 0;
     private static final int GET_WORD = 1;
     private static final int SEARCH_SUGGEST = 2;
     private static final int REFRESH_SHORTCUT = 3;
     /**
      * Built once when the class loads. Any URI outside the patterns gives NO_MATCH, which query
      * and getType turn into an IllegalArgumentException.
      */
     private static final UriMatcher sURIMatcher = buildUriMatcher();

	 /**
	  * Set in onCreate from DataLayer.init. The query helpers do not read it; they go through
	  * getDataLayer instead.
	  */
	 DataLayer DATA_LAYER;
     
     private DataLayer getDataLayer(){
    	 // The application object must be a ZaltatoApplication, or this cast throws
    	 // ClassCastException.
    	 ZaltatoApplication application = (ZaltatoApplication)getContext().getApplicationContext();
    	 return application.getDataLayerInstance();
     }
     
     private static UriMatcher buildUriMatcher() {
         UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
         // to get definitions...
         matcher.addURI(AUTHORITY, "exerciseTypeSearch", SEARCH_WORDS);
         // The # wildcard only matches a numeric segment. So .../exerciseTypeSearch/42 maps to
         // GET_WORD, while a non-numeric last segment gives no match.
         matcher.addURI(AUTHORITY, "exerciseTypeSearch/#", GET_WORD);
         // to get suggestions...
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
         // Suggestion URIs match with or without a trailing segment. In both cases the query text
         // is read from selectionArgs, not from the path.
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

         // to refresh shortcutted suggestions...
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
         // Shortcut refresh URIs carry the shortcut id as their last segment, which
         // refreshShortcut reads.
         matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);

         return matcher;
     }

	/**
     * Handles all the exercise type searches and suggestion queries from the Search Manager.
     * When requesting a specific word, the uri alone is required.
     * When searching for matches, the selectionArgs argument must carry
     * the search query as the first element.
     * All other arguments are ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
    	
    	Cursor cursor = null;
        
        switch (sURIMatcher.match(uri)) {
            case GET_WORD:
            	cursor = getWord(uri);
                break;
            case SEARCH_WORDS:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                // Only the first element is used, so selectionArgs must hold at least one element;
                // an empty array throws ArrayIndexOutOfBoundsException.
                cursor = search(selectionArgs[0]);
                break;
            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                cursor = getSuggestions(selectionArgs[0]);
                break;
            case REFRESH_SHORTCUT:
            	cursor = refreshShortcut(uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        
        return cursor;
    }

	private Cursor search(String query) {
	    // The query is lowercased with the device's default locale before it reaches DataLayer, so
	    // "Push" and "push" arrive as the same string.
	    String modifiedQuery = query.toLowerCase(Locale.getDefault());
	    String[] columns = new String[]{                                                                      
	        BaseColumns._ID,                                                                                            
	        SearchManager.SUGGEST_COLUMN_TEXT_1
	    };                                                                                                                
	
	    return getDataLayer().getWordMatches(modifiedQuery, columns);
	}
    
    /**
     * Returns one row of data that matches the specified word.
     * 
     * @param uri URI of one word
     * @return Cursor with a single row of definition data
     */
    private Cursor getWord(Uri uri) {
        // For .../exerciseTypeSearch/42, the row id passed on is the string "42".
        String rowId = uri.getLastPathSegment();
        String[] columns = new String[]{
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            };
        return getDataLayer().getKeyWord(rowId, columns);
    }

    /**
     * Returns suggestions that match the given query.
     * 
     * @param query the user query
     * @return Cursor containing schema suitable for use with Search Manager.
     */
    private Cursor getSuggestions(String query) {
        query = query.toLowerCase(Locale.getDefault());

        String[] columns = new String[]
            {
             BaseColumns._ID,
             SearchManager.SUGGEST_COLUMN_TEXT_1,
             SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            };

        // This is the same lookup as search, but with SUGGEST_COLUMN_INTENT_DATA_ID added. The
        // search framework appends that value to the intent data of a chosen suggestion.
        return getDataLayer().getWordMatches(query, columns);
    }

    /**
     * Returns the refreshed suggestion data for the shortcut id in the Uri.
     */
    private Cursor refreshShortcut(Uri uri) {
        // The last path segment of the shortcut URI is the shortcut id, and it is used as the row
        // id.
        String rowId = uri.getLastPathSegment();
        String[] projection = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                };
        
        // The SUGGEST_COLUMN_SHORTCUT_ID column in the projection lets the search framework keep
        // the refreshed row as a shortcut.
        return getDataLayer().getKeyWord(rowId, projection);
    }
    
    @Override
    public String getType(Uri uri) {
        // This must stay in step with query. Every match code that query accepts has a MIME type
        // here, and unknown URIs throw in both.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return DEFINITION_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
    
	@Override
	public boolean onCreate() {
		try {
			DATA_LAYER = DataLayer.init(getContext());
		} catch (SQLiteException e) {
			e.printStackTrace();
			Logger.writeLine("Cannot Create Database");
			Logger.writeLine("Possible Error: Not Enough Space");
			Logger.writeLine("Detail:" + e.getMessage());
		}
		// Returns true even when init failed with SQLiteException, so the provider still counts as
		// loaded and the failure shows only in the log.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
