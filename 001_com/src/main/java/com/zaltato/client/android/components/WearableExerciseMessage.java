/*
 * Sends commands from the phone to connected Wear devices through Google Play services. The
 * constructor builds a GoogleApiClient with the Wearable API, registers this object for its
 * callbacks and starts connecting. Each send method then acts only if the client is already
 * connected: it starts a background thread that fetches the connected nodes and sends a message on
 * one path constant to each of them. The start, change and resume paths carry
 * "message&143;elapsedMillis", the others an empty payload, and startExerciseFromWearable
 * publishes a data item instead. onConnected requests the exercise list and any deferred
 * notification request.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.zaltato.client.android.entities.Exercise;

public class WearableExerciseMessage implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	public GoogleApiClient mGoogleApiClient;
	boolean connection=false;
	/**
	 * Message paths; for commands with an empty payload, the path is the only information sent.
	 */
	public static final String PATH_NOTIFICAITON_Start = "com.zaltato.client.android.exercisenotiification_Start";
	public static final String PATH_NOTIFICAITON_Change = "com.zaltato.client.android.exercisenotiification_Change";
	public static final String PATH_NOTIFICAITON_Pause = "com.zaltato.client.android.exercisenotiification_Pause";
	public static final String PATH_NOTIFICAITON_Resume = "com.zaltato.client.android.exercisenotiification_Resume";
	public static final String PATH_NOTIFICAITON_Stop = "com.zaltato.client.android.exercisenotiification_Stop";
	public static final String PATH_NOTIFICAITON_submit = "com.zaltato.client.android.exercisenotiification_submit";
	public static final String PATH_NOTIFICAITON_Simple_Request = "com.zaltato.client.android.exercisenotiification_request";
	public static final String PATH_NOTIFICAITON_ExerciseList = "com.zaltato.client.android.exercisenotiification_ExerciseList";
	public static final String PATH_NOTIFICAITON_FlashMob="com.zaltato.client.android.exercisenotiification_Flashmobcount";
	String TAG = "NXR_Wearable";
	Context context;
	
	/**
	 * Set this to true before the connection completes to have onConnected send
	 * requestForNotfication once, after which the flag is cleared.
	 */
	public boolean callForNotification = false;
	public  WearableExerciseMessage(Context con){
		context=con;
		mGoogleApiClient = new GoogleApiClient.Builder(context)
		.addApi(Wearable.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		// connect() is asynchronous, so isConnected() is still false right after construction, and
		// sends made then are skipped rather than queued.
		mGoogleApiClient.connect();
	}
	Node node;
	
	public  void StartActivity(String Message,final long elapsedMillis){ 
		// E.g. "Running" with 90000 ms gives "Running&143;90000", sent as bytes in the platform
		// default charset.
		final String msg =Message+"&143;"+Long.toString(elapsedMillis);
		if(mGoogleApiClient.isConnected()){
			// await() blocks, so the node lookup and sends run on a new thread rather than the
			// caller's, which may be the main thread.
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							// Sends go to one node at a time, and each waits for the previous one
							// to complete.
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Start,msg.getBytes()).await();	 }
					}
			}).start();
		}
	}
	public void ResumeActivity(String Message,final long elapsedMillis){
		// Same payload format as StartActivity, sent on the resume path.
		final String msg =Message+"&143;"+Long.toString(elapsedMillis);
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Resume,msg.getBytes()).await(); }
					}
			}).start();
		}
	}

	public void ChageActivity(String Message,final long elapsedMillis){
		// Same payload format as StartActivity, sent on the change path.
		final String msg =Message+"&143;"+Long.toString(elapsedMillis);
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Change,msg.getBytes()).await(); }
					}
			}).start();
		}
	}
	/**
	 * The submit, stop, pause, notification-request and flash-mob commands send an empty payload,
	 * so the path alone identifies them.
	 */
	public void submitActivity(){
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_submit,"".getBytes()).await(); }
					}
			}).start();
		}
	}
	public void StopActivity(){
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Stop,"".getBytes()).await(); }
					}
			}).start();
		}
	}
	public void Pause(){
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Pause,"".getBytes()).await(); }
					}
			}).start();
		}
	}
	public void requestForNotfication(){
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_Simple_Request,"".getBytes()).await(); }
					}
			}).start();
		}
	}
	
	
	 public void startExerciseFromWearable(final Exercise exercise)
	 {
		 // On API levels below 16 this method does nothing.
		 if(Build.VERSION.SDK_INT >= 16) 
		 {
			 if(mGoogleApiClient.isConnected()) 
			 {
				 Log.e("", "---> startExerciseFromWearable() mGoogleApiClient is connected");
				 new Thread(new Runnable() {
					 @Override
					 public void run() 
					 {
						 			// The data item uses a fixed path, so each call replaces the
						 			// previous exercise item instead of adding a new one.
						 			PutDataMapRequest dataMap = PutDataMapRequest.create("/exercise/item");
									dataMap.getDataMap().putString("exerciseName", exercise.name); 
									dataMap.getDataMap().putString("ExerciseDisplayName", exercise.displayName); 
									dataMap.getDataMap().putFloat("ExerciseAT", exercise.at); 
		                			dataMap.getDataMap().putInt("ExerciseDP", exercise.dp);
		                			dataMap.getDataMap().putBoolean("ExerciseIsDistanceBased", exercise.distanceBased);
		                			// The current time makes each put differ from the last one, so
		                			// sending the same exercise twice still changes the item.
		                			dataMap.getDataMap().putDouble("timestamp", System.currentTimeMillis());
		                			PutDataRequest request = dataMap.asPutDataRequest();
		                			DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();
		                			// The outcome is only logged, and a failed put is not retried.
		                			if (!dataItemResult.getStatus().isSuccess()) 
		                			{
		                				Log.e("", "--->startExerciseFromWearable mGoogleApiClient send data not success");
									}
		                			else
		                			{
		                				Log.e("", "--->startExerciseFromWearable mGoogleApiClient send data success");
		                			}
							}
					}).start();
			 }
		 }
	 }
	 
	 
	 /**
	  * Same fan-out as the other senders, but it logs whether the send to each node succeeded.
	  */
	 public void getExerciseList()
	 {
		if(mGoogleApiClient.isConnected())
		{
			Log.e("", "---->getExerciseList  mGoogleApiClient is connected.");
			new Thread(new Runnable() {
				 @Override
				 public void run() 
				 {
					 NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
					 for (Node node : nodes.getNodes())
					 {
						 Log.e("", "---->getExerciseList  mGoogleApiClient sending msg.");
						 MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),PATH_NOTIFICAITON_ExerciseList,"".getBytes()).await();
						 if(result.getStatus().isSuccess())
						 {
							 Log.e("", "---->getExerciseList  mGoogleApiClient message send.");
						 }
						 else
						 {
							 Log.e("", "---->getExerciseList  mGoogleApiClient message not send.");
						 }
					 }
				 }
			}).start();
		}
	 }
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// Only records and logs the failure; this class makes no further connect attempt.
		connection=false;
		Log.e(TAG, "-----> Connection Failed"+arg0.getErrorCode());
	}

	@Override
	public void onConnected(Bundle arg0) {
		connection=true;
		// Runs on every successful connection, including reconnects, so the exercise list is
		// requested each time.
		getExerciseList();
		if(callForNotification)
		{
			requestForNotfication();
			callForNotification=false;
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
		// The send methods check mGoogleApiClient.isConnected() directly, so they stop sending
		// while suspended regardless of this flag.
		connection=false;
	} 
	
	
	/**
	 * Sends an empty message on the flash-mob path to every connected node.
	 */
	public void FlashFitRequest(){
		if(mGoogleApiClient.isConnected()){
			new Thread(new Runnable() { 
				@Override
			public void run() { 
					NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(); 
							for (Node node : nodes.getNodes()) { MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,	node.getId(),PATH_NOTIFICAITON_FlashMob,"".getBytes()).await(); }
					}
			}).start();
		}
	}
}
