package com.garmeza.webview.webapp;

import android.os.AsyncTask;
import android.os.Build;

import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewManager;

import java.util.ArrayList;

/**
 * Dispatches queued WebApp JS commands on the UI thread
 */
public class GarmezaJSCommandQueue implements Runnable {    
    
    /**
     * Static, so constructing another queue rebinds the list for every instance.
     */
    private static ArrayList<JSCommand> webappComQueue = null;
    private volatile boolean finished = false;
    private static String TAG = GarmezaJSCommandQueue.class.getName();
    
    private WebviewManager wvm = null;
	
    public GarmezaJSCommandQueue(WebviewManager wvm, ArrayList<JSCommand> webappComQueue) {
    	finished = false;
		this.wvm = wvm; 
    	GarmezaJSCommandQueue.webappComQueue = webappComQueue;
	}
    
    public void finishQueue()
    {
    	// The loop checks this flag only at the top of each pass, so the thread can stay up for up
    	// to one more second of sleep.
    	finished = true;
    }
    
    /**
     * Dispatches one queued JS command per second until finished;
     * below KitKat only when no callbacks are pending
     */
	@Override
    public void run() 
	{
		DebugLog("GarmezaEngine: GarmezaJSCommandQueue: starting ");
		int waitPasses = 0;
		while(true) 
		{
			if (Thread.interrupted() || finished) {
    			break;
    		}
			
			try {
				int pendingCallbacks = wvm.getWebapp().getWebappHandler().getCallbackListSize();
				if (pendingCallbacks > 0 && wvm.getWebapp().getWebappState() == WebApp.GARMEZA_WEBAPP_STATE.ENABLED) {
					// After five passes (about five seconds) with callbacks still pending while
					// ENABLED, the pending callbacks are dropped so dispatch cannot stall for
					// good.
					if (waitPasses < 5) {
						DebugLog("GarmezaJSCommandQueue: waiting for callbackQueue to drain: %d",pendingCallbacks);
						++waitPasses;
					} else {
						waitPasses = 0;
						DebugLog("GarmezaJSCommandQueue: clearing callbackQueue");
						wvm.getWebapp().getWebappHandler().clearCallbacks();						
					}
				} else {
					waitPasses = 0;
				}
				// Below KitKat a command is sent only when no callback is pending; from KitKat on,
				// one is sent each pass. pendingCallbacks is read before any clearing, so on the pass that
				// clears, pre-KitKat still waits.
				if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&  webappComQueue.size() > 0 && pendingCallbacks == 0) ||
					 (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&  webappComQueue.size() > 0) ) 
				{					
					final JSCommand jsCommand = webappComQueue.get(0);
				
					DebugLog1("GarmezaEngine: webappComThread(outer): "+jsCommand.functionName+" "+Utilities.getThreadSignature());
				
					// Calls the JS function on the UI thread
					class PostJSFunctionTask extends AsyncTask<String, Void, String> {
						@Override
						protected String doInBackground(String... param) {
							return null;
						}
						@Override
						protected void onPostExecute(String json) {
							DebugLog1("GarmezaEngine: webappComThread(inner): "+jsCommand.functionName+" "+Utilities.getThreadSignature());
						    wvm.getWebapp().callJSFunction(jsCommand.functionName, jsCommand.json.toString(), jsCommand.callback);	
						}
					}				
					PostJSFunctionTask task = new PostJSFunctionTask();
					task.execute("");				
					
					// remove the first entry, since we passed a reference to it to the task
					webappComQueue.remove(0);
				}
				// Sends at most one command per second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				DebugLog("GarmezaEngine: webappComThread: thread interrupted! "+Utilities.getThreadSignature());
				Logs.e(TAG,"GarmezaJSCommandQueue: run exception "+e.getMessage());
    			e.printStackTrace();
			}
		}		
		DebugLog("GarmezaEngine: GarmezaJSCommandQueue: finished ");
	}
	
	private void DebugLog(String msg, Object ... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(TAG, String.format(msg,args));
		}
	}
	
}
