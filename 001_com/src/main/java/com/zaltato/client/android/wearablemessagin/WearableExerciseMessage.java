package com.zaltato.client.android.wearablemessagin;

import android.content.Context;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The Wear messages of this version: the older components.WearableExerciseMessage (connection,
 * paths and sends), extended with the sends that ExerciseFragment, ListenerService and
 * WearableBroadcasteReciever call and the paths those use.
 */
public class WearableExerciseMessage extends com.zaltato.client.android.components.WearableExerciseMessage {

	/**
	 * Sent by the phone only: the current distance and speed texts, and the recent exercises list
	 * (the full list goes on PATH_NOTIFICAITON_ExerciseList).
	 */
	public static final String PATH_NOTIFICAITON_SpeedDistance = "com.zaltato.client.android.exercisenotiification_SpeedDistance";
	public static final String PATH_NOTIFICAITON_RecentExerciseList = "com.zaltato.client.android.exercisenotiification_RecentExerciseList";

	public WearableExerciseMessage(Context con) {
		super(con);
	}

	/**
	 * Like StartActivity(String,long), with a third part telling whether the exercise tracks
	 * distance: ("Running", 1200, true) gives "Running&143;1200&143;true".
	 */
	public void StartActivity(String Message, long elapsedMillis, boolean isDistanceBased) {
		sendMessage(PATH_NOTIFICAITON_Start, Message + "&143;" + Long.toString(elapsedMillis) + "&143;" + isDistanceBased);
	}

	/**
	 * The exercise changed while running: same payload as StartActivity(String,long,boolean).
	 */
	public void ChageActivity(String Message, long elapsedMillis, boolean isDistanceBased) {
		sendMessage(PATH_NOTIFICAITON_Change, Message + "&143;" + Long.toString(elapsedMillis) + "&143;" + isDistanceBased);
	}

	/**
	 * Paused, with the display name and the duration so far: "Running&143;1200".
	 */
	public void Pause(String Message, long elapsedMillis) {
		sendMessage(PATH_NOTIFICAITON_Pause, Message + "&143;" + Long.toString(elapsedMillis));
	}

	/**
	 * The exercise was submitted; the text is sent as it is (the phone sends "").
	 */
	public void submitActivity(String Message) {
		sendMessage(PATH_NOTIFICAITON_submit, Message);
	}

	/**
	 * Answer to a flash-fit request: the number of friends exercising now, then the JSON list of
	 * them ("" when there is none): "3&143;[...]". A count of "-1" means the lookup failed.
	 */
	public void FlashMobUpdate(String count, String friendsJson) {
		sendMessage(PATH_NOTIFICAITON_FlashMob, count + "&143;" + (friendsJson == null ? "" : friendsJson));
	}

	/**
	 * The distance and speed texts as the tracking screen shows them: distance, then speed.
	 */
	public void sendSpeedDistance(String distance, String speed) {
		sendMessage(PATH_NOTIFICAITON_SpeedDistance, distance + "&143;" + speed);
	}

	/**
	 * Answer to an exercise list request: all exercise types, as JSON.
	 */
	public void SendExerciseList(String exerciseListJson) {
		sendMessage(PATH_NOTIFICAITON_ExerciseList, exerciseListJson == null ? "" : exerciseListJson);
	}

	/**
	 * Answer to an exercise list request: the recently used exercise types, as JSON.
	 */
	public void SendRecentExerciseList(String recentExerciseListJson) {
		sendMessage(PATH_NOTIFICAITON_RecentExerciseList, recentExerciseListJson == null ? "" : recentExerciseListJson);
	}

	/**
	 * Sends the payload on the path to every connected node, from its own thread as the inherited
	 * sends do. Nothing is sent while disconnected; send results are not checked.
	 */
	private void sendMessage(final String path, String payload) {
		if (!mGoogleApiClient.isConnected())
			return;
		final byte[] data = payload.getBytes();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
				for (Node node : nodes.getNodes()) {
					Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, data).await();
				}
			}
		}).start();
	}
}
