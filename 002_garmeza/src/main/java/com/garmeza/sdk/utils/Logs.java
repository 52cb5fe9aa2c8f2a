/*
 * Wraps android.util.Log with a level filter, keeps each logged message in a ring buffer that
 * getBufferDump returns, and can pass messages to a callback. Warnings and errors always pass. d,
 * i and v need LOG_LEVEL of at least DEBUG, INFO and VERB.
 */
package com.garmeza.sdk.utils;

import android.os.Build;
import android.util.Log;

import com.garmeza.sdk.callbacks.ILogData;

public class Logs {
    /**
     * Public and mutable, so callers may change the level after the static block sets it.
     */
    public static int LOG_LEVEL;
    final static String TAG = Logs.class.getName();
    final static int WARN = 1;
    final static int INFO = 2;
    final static int DEBUG = 3;
    final static int VERB = 4;
    
    /**
     * Holds at most 149 messages, because the buffer reports full one slot short of its length.
     * Enqueueing when full drops the oldest message.
     */
    private static CircularFifoBuffer buf = new CircularFifoBuffer(150);
    private static ILogData logCallback = null;
    
    
    
    // Verbose logging on the emulator, info level otherwise
    static {
    	// Emulator product names turn on verbose logging. Any other device gets INFO, which hides
    	// d and v.
    	if(
    	   "google_sdk".equals( Build.PRODUCT )
    	   || 
		   "sdk".equals( Build.PRODUCT )
		  ) {
		   LOG_LEVEL = VERB;  // emulator mode
		} else {
			LOG_LEVEL = INFO;   // else production mode
		}
    }
    
    public static void d(String tag, String message) {
        if (LOG_LEVEL >= DEBUG) {
            Log.d(tag, message);
    	    logDataToBuffer(message);
        }
    }
    
    public static void e(String tag, String message) {
        Log.e(tag, message);
	    logDataToBuffer(message);
    }
    
    public static String getBufferDump(){
    	return buf.getBufferDump();
    }
    
    public static void i(String tag, String message) {
        if (LOG_LEVEL >= INFO) {
    	    Log.i(tag, message);
    	    logDataToBuffer(message);
        }
    }
    
    private static void logDataToBuffer(String message) {
    	if (logCallback == null) {
    		buf.enqueue(message);
    	} else {
        	// Callback exceptions are caught and logged here, so a failing callback never reaches
        	// the code that called the logging method.
        	try  {
        		buf.enqueue(message);
        		logCallback.onLogEvent(message);
        	} catch (Exception e) {
        		Log.e(TAG, "logDataToBuffer: Exception " + e.getMessage());
        	}
    	}
    }
    
    public static void setLogCallback(ILogData callback) {
    	logCallback = callback;
    }
    
    public static void v(String tag, String message) {
        if (LOG_LEVEL >= VERB) {
    	Log.v(tag, message);
    	    logDataToBuffer(message);
        }
    }
    
    public static void w(String tag, String message) {
        Log.w(tag, message);
	    logDataToBuffer(message);
    }
}
