/*
 * Wraps the MediaBrix SDK to show a rewarded ad and report the outcome to the caller's Handler as
 * message codes. Setup runs as a chain: initializeMediaBrix starts device init,
 * onDeviceInitialized starts the engine, and onServiceStarted sets the shared vars.
 * loadMediaBrixAdd requests a controller for the reward ad unit. onControllerCreated stores that
 * controller, and onAdDidLoad shows the ad when its unit matches. resumeMediaBrix registers this
 * object as the listener and pauseMediaBrix removes it.
 */
package com.zaltato.client.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mediabrix.android.MediaBrix;
import com.mediabrix.android.service.MediaBrixServiceListener;
import com.mediabrix.android.service.mdos.network.AdController;

import java.util.HashMap;

public class MediaBrixHelper implements MediaBrixServiceListener {
	Context mContext;
	/**
	 * Holds the "adunit" target sent in loadMediaBrixAdd and later compared in onAdDidLoad.
	 */
	HashMap<String, String> rewardTargets;
	/**
	 * Stays null until onControllerCreated runs, so calling showMediaBrixAdd before then sends
	 * message 0.
	 */
	private AdController rewardAdController;
	Handler mHandler;
	
	
	public MediaBrixHelper(Context context, Handler handler) {
		rewardTargets = new HashMap<String, String>();
		mContext = context;
		mHandler = handler;
	}
	
	public void initializeMediaBrix(){
		MediaBrix.deviceInit(mContext, "http://mobile15.mediabrix.com/manifest", "YOUR_MEDIABRIX_APP_ID", false);
		Log.d("MediaBrixHelper", "initializeMediaBrix()");
		if(mContext != null){
			Log.d("MediaBrixHelper", "mContext != null"); 
		}
		
	}
	
	
	public void loadMediaBrixAdd(){
		rewardTargets.put("adunit", "Android_Rewards");
		MediaBrix.initAdController(mContext, rewardTargets);
		Log.d("MediaBrixHelper", "loadMediaBrixAdd()");
		if(mContext != null){
			Log.d("MediaBrixHelper", "mContext != null"); 
		}	
	}
	
	public void showMediaBrixAdd(){
		
		if (rewardAdController != null) {
			HashMap<String,String> MbrixVars = new HashMap<String,String>();
			MbrixVars.put("rewardText","Zaltato Reward");
			rewardAdController.setMbrixVars(MbrixVars);
			rewardAdController.show(mContext);
		} else {
			// No ad controller available: report that no reward was given
			if(mHandler != null)
				mHandler.sendEmptyMessage(0);
		}
	     Log.d("MediaBrixHelper", "showMediaBrixAdd()");
	}
	
	public void stopMediaBrix(){
		if(mContext != null){
			try{
				MediaBrix.engineStop(mContext);
			}catch(Exception ex){}
		}
	}
	
	public void resumeMediaBrix(){
		if(mContext != null){
			try{
				// Registers this helper as the SDK listener so the callbacks below can reach it.
				MediaBrix.setServiceListener(mContext, this);
			}catch(Exception ex){}
		}
		
	}
	
	public void pauseMediaBrix(){
		if(mContext != null){
			try{
				// Removes the listener while paused, so it must be paired with resumeMediaBrix to
				// receive callbacks again.
				MediaBrix.setServiceListener(mContext, null);
			}catch(Exception ex){}
		}
	}
	
	
	// Handler messages: 0 = closed without reward, 1 = reward received, 2 = failure
	@Override
	public void onAdClosed(AdController controller, boolean rewardReceived,HashMap<String, String> MbrixVars) {
		if (rewardReceived) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onAdDidFail(AdController controller) {
		mHandler.sendEmptyMessage(2);
	}

	@Override
	public void onAdDidLoad(AdController controller) {
		// Shows the ad only when the loaded controller's adunit equals the requested one. For
		// example, "Android_Rewards" equals "Android_Rewards", so the ad shows; any other unit
		// sends failure code 2.
		if (((String)controller.getTargets().get("adunit")).equals(rewardTargets.get("adunit"))) {
			 showMediaBrixAdd();
		} else {
			mHandler.sendEmptyMessage(2);	
		}
	}

	@Override
	public void onControllerCreated(AdController controller) {
		rewardAdController = controller;
	}

	@Override
	public void onDeviceInitialized() {
		MediaBrix.engineStart(mContext);
	}

	@Override
	public void onError(int errorCode, String msg) {
		mHandler.sendEmptyMessage(2);
	}

	@Override
	public void onServiceStarted() {
		HashMap<String,String> MbrixVars = new HashMap<String,String>();
		MbrixVars.put("facebookAppId","YOUR_FACEBOOK_APP_ID");
		MediaBrix.setMbrixVars(mContext, MbrixVars);
	}

	@Override
	public void onServiceStopped() {
		
	}

}
