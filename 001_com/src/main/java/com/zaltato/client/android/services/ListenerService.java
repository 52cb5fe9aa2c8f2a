/*
 * Runs on the wearable, taking data items and messages from the phone and keeping one ongoing
 * exercise card in step with them. onDataChanged turns JSON exercise lists into static lists and
 * may open the exercise pop-up while ContainerActivity is waiting for them. onMessageReceived
 * dispatches on the message path: Start builds the card through callNotification and starts
 * TimerService, the Details, Pause, Resume, Change, Stop and FlashMob paths rebuild the action set
 * on the shared static wearableExtender and re-post the card, and Submit cancels it and posts a
 * summary. All state sits in public static fields shared with other classes, and callNotification
 * must have run before any handler uses mNotifyBuilder or wearableExtender. Message payloads are
 * strings whose fields are separated by "&143;".
 */
package com.zaltato.client.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltato.client.android.R;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.activities.ClearNotification;
import com.zaltato.client.android.activities.CustomNotification;
import com.zaltato.client.android.activities.DetailsPage;
import com.zaltato.client.android.activities.ExerciseListPopUpActivity;
import com.zaltato.client.android.activities.FlashFitFriendsActivity;
import com.zaltato.client.android.activities.FlashFitMobActivity;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.components.WearableExerciseMessage;
import com.zaltato.client.android.entities.Exercise;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Wearable layer calls onDataChanged and onMessageReceived on this service; anything not
 * handled here is passed to the base class.
 */
public class ListenerService extends WearableListenerService {

	/**
	 * Message paths sent by the phone; onMessageReceived matches them with equals, so the whole
	 * path must match exactly.
	 */
	public static final String PATH_NOTIFICAITON_Start = "com.zaltato.client.android.exercisenotiification_Start";
	public static final String PATH_NOTIFICAITON_Resume = "com.zaltato.client.android.exercisenotiification_Resume";
	public static final String PATH_NOTIFICATION_submit = "com.zaltato.client.android.exercisenotiification_Submit";

	public static final String PATH_NOTIFICAITON_Change = "com.zaltato.client.android.exercisenotiification_Change";
	public static final String PATH_NOTIFICAITON_Stop = "com.zaltato.client.android.exercisenotiification_Stop";
	public static final String PATH_NOTIFICAITON_Pause = "com.zaltato.client.android.exercisenotiification_Pause";
	public static final String PATH_NOTIFICAITON_Details = "com.zaltato.client.android.exercisenotiification_Details";

	public static final String PATH_NOTIFICAITON_FlashMob = "com.zaltato.client.android.exercisenotiification_Flashmobcount";

	
	/**
	 * True while the exercise is paused or stopped. Start and Resume clear it, and Pause and Stop
	 * set it. Every rebuild reads it to choose between the Resume and Pause action.
	 */
	public static boolean PauseTimer = false;
	public static boolean clearNotification = false;
	/**
	 * First field of the Start, Resume and Change payloads; used as the card title and in the
	 * summary text.
	 */
	public static String ActivityName = "";
	/**
	 * Created in callNotification, except submitPendingIntent, which the Stop branch creates. The
	 * actions below wrap them and are reused by every rebuild.
	 */
	public static PendingIntent resumePendingIntent;
	public static PendingIntent stopPendingIntent;
	public static PendingIntent pausePendingIntent;
	public static PendingIntent detailPendingIntent;
	public static PendingIntent deletePendingIntent;
	public static PendingIntent displayPendingIntent;
	public static PendingIntent submitPendingIntent;
	public static PendingIntent flashFitPendingIntent;
	public static PendingIntent workoutFriendPendingIntent;
	public static NotificationCompat.Action resumeAction;
	public static NotificationCompat.Action stopAction;
	public static NotificationCompat.Action pauseAction;
	public static NotificationCompat.Action detailAction;
	public static NotificationCompat.Action submitAction;
	public static NotificationCompat.Action flashFitAction;
	public static NotificationCompat.Action workoutAction;
	
	/**
	 * Second field of the Start, Resume and Change payloads, parsed as a long; it is set to 0 when
	 * parsing fails.
	 */
	public static long CurrentPausedTime = 0;
	/**
	 * Id of the running card. Every update re-posts under this id, so the card is replaced rather
	 * than duplicated, and Submit cancels it. The summary uses id 1, so it stays when the card is
	 * cancelled.
	 */
	public static final int NOTIFICTIONTION_ID = 353512;
	public static NotificationManager mNotificationManager;
	public static NotificationCompat.WearableExtender wearableExtender;
	/**
	 * Kept up to date by mReceiver while that receiver is registered.
	 */
	public static boolean isScreenOff;
	public static PowerManager.WakeLock wakeLock;
	/**
	 * Filled from the Details payload, given as "distance&143;speed".
	 */
	public static String distance;
	public static String speed;
	public static NotificationCompat.Builder mNotifyBuilder;
	/**
	 * First field of the FlashMob payload. The value "-1" makes both FlashMob titles read "Sorry
	 * try agin later".
	 */
	public static String flashFitMob = "0";
	/**
	 * Decides whether the Details action leads the action list. Details sets it, Start clears it,
	 * and Resume and Change take it from the third payload field.
	 */
	public static boolean isDetailsAvailable = false;
	public static boolean loading = true;
	public static String frndsList;
	public static Bitmap largeIcon;
	/**
	 * Length of the friends JSON array; it keeps its last value when the array fails to parse.
	 */
	public static int frndsCount;
	/**
	 * Raised by each Change message; its value mod 3 picks the card background.
	 */
	public static int changeActivityCount = 0;
	public static boolean firstTime = true;
	public static android.content.Intent timeService;
	public static android.content.Intent flashFit;
	public static android.content.Intent workoutFriend;
	/**
	 * Formatted into the card text whenever the card is built; this class never writes to it.
	 */
	public static long currentMillis = 0;
	public static long clearNotificationTimer = 0;
	/**
	 * Elapsed-realtime stamp taken on Start, Resume and Change.
	 */
	public static long msgRecievedTime = 0;
	
	/**
	 * True from Start until Submit.
	 */
	public static boolean RUNNINGNOTIFICATION = false;

	/** The exercise lists the phone sent (data items /exercise/list and /exercise/recentlist). */
	public static List<Exercise> completeExerciseList;
	public static List<Exercise> recentExerciseList;

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {

	
		// Each event is matched by substring on its URI. "/exercise/list" is not part of
		// "/exercise/recentlist", so the two branches never overlap.
		for (DataEvent event : dataEvents) {
			String path = event.getDataItem().getUri().toString();
			if (path.contains("/exercise/list")) {
				DataMapItem map = DataMapItem.fromDataItem(event
						.getDataItem());
				// The "contents" entry holds a JSON array. The TypeToken supplies the full
				// List<Exercise> type, which Gson cannot get from a plain class literal. Each
				// event replaces the list wholesale.
				String contents = map.getDataMap().getString(
						"contents");
				Gson gson = new Gson();
				completeExerciseList = gson
						.fromJson(
								contents,
								new TypeToken<List<Exercise>>() {
								}.getType());
			} else if (path.contains("/exercise/recentlist")) {
				DataMapItem map = DataMapItem.fromDataItem(event
						.getDataItem());
				String contents = map.getDataMap().getString(
						"contents");
				Gson gson = new Gson();
				recentExerciseList = gson
						.fromJson(
								contents,
								new TypeToken<List<Exercise>>() {
								}.getType());
			}
			// The pop-up opens only when the list is not null, ContainerActivity is loading and
			// txtClick is set.
			if(completeExerciseList !=null)
			{
				if(ContainerActivity.isLoading){
					if(ContainerActivity.txtClick){
						try {
							// The pop-up opens only when there are at least two exercises. With
							// zero or one, both flags stay set, so a later data event can still
							// open it.
							if(completeExerciseList.size()>1){
							// The flags are cleared before the start, so the next data event in
							// the buffer or a later batch does not open a second pop-up.
							ContainerActivity.txtClick  = false;
							ContainerActivity.isLoading = false;
							Intent in = new Intent(getApplicationContext(), ExerciseListPopUpActivity.class);
							// NEW_TASK is required because the activity is started from a service
							// context rather than from an activity.
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in);
							}
						} catch (Exception e) {
							// If anything inside the try throws, the flags are cleared and the
							// pop-up opens anyway.
							ContainerActivity.txtClick  = false;
							ContainerActivity.isLoading = false;
							Intent in = new Intent(getApplicationContext(), ExerciseListPopUpActivity.class);
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(in);
						} 
						
						
					}}}}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		// The paths below update the card that Start built. After the process was restarted since
		// Start, none is held here, so it is built again first.
		if (mNotifyBuilder == null && Arrays.asList(PATH_NOTIFICAITON_Details, PATH_NOTIFICAITON_Stop, PATH_NOTIFICAITON_Pause,
				PATH_NOTIFICAITON_Resume, PATH_NOTIFICAITON_Change, PATH_NOTIFICAITON_FlashMob).contains(messageEvent.getPath())) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// callNotification resets the extender to its initial four actions and the default
			// background. The branch below then applies the message's own change on top.
			callNotification(Html.fromHtml(getFormattedTime(currentMillis)));
		}
		if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Start)) {
			msgRecievedTime = SystemClock.elapsedRealtime();
			// Start Activity
			String message = new String(messageEvent.getData());
			GetActivtyName(message);
			ZaltatoApplication.wearableExerciseMessage = new WearableExerciseMessage(getApplicationContext());
			RUNNINGNOTIFICATION = true;
			PauseTimer = false;
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			isDetailsAvailable = false;
			// Registers mReceiver for screen on and off. Submit unregisters it.
			acquirewakeLock();
			Spanned spanned = Html.fromHtml(getFormattedTime(currentMillis));
			callNotification(spanned);
			timeService =  new android.content.Intent(getApplicationContext(), TimerService.class);
			// TimerService is started after the card exists; Submit stops it.
			startService(timeService);
		}  else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Details)) {
			String message = new String(messageEvent.getData());
			// isDetailsAvailable is set only after the payload is read, so this and every later
			// rebuild put the Details action first.
			getSpeedandDistance(message);
			isDetailsAvailable = true;
			wearableExtender.clearActions();
			// Action order is Details, friends, mob, then Pause or Resume depending on PauseTimer,
			// then Stop. Builder.extend writes the extender's current actions into the builder, so
			// it has to be called again after every change and before notify.
			wearableExtender.addAction(detailAction).addAction(workoutAction).addAction(flashFitAction).addAction(PauseTimer ? resumeAction : pauseAction).addAction(stopAction);
			mNotifyBuilder.extend(wearableExtender);
			mNotificationManager.notify(NOTIFICTIONTION_ID,mNotifyBuilder.build());
		} else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Stop)) {
			// A fresh Submit action is made on each Stop. Request code 0 with FLAG_UPDATE_CURRENT
			// reuses the same PendingIntent. The presence of this action object later tells the
			// FlashMob branch that the exercise is stopped.
			Intent actionSubmit = new Intent("com.zaltato.client.android.action_submit", null, getApplicationContext(), ExerciseActionReciever.class);
			submitPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, actionSubmit,PendingIntent.FLAG_UPDATE_CURRENT);
			submitAction = new NotificationCompat.Action(R.drawable.submit_btn, "Submit", submitPendingIntent);
			PauseTimer = true;
			wearableExtender.clearActions();
			// The stopped layout drops Details and ends with Resume, Stop and Submit.
			wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction).addAction(submitAction);
			mNotifyBuilder.extend(wearableExtender);
			mNotificationManager.notify(NOTIFICTIONTION_ID,mNotifyBuilder.build());
		} else if (messageEvent.getPath().equals(PATH_NOTIFICATION_submit)) {
			// The payload carries the summary card details; an empty payload cancels the card
			// without posting a summary.
			String message = new String(messageEvent.getData());
			releaseWakelock();
			stopService(new android.content.Intent(getApplicationContext(), TimerService.class));
			RUNNINGNOTIFICATION = false;
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A fresh manager is fetched here, so Submit still works when no card was built since
			// the process started.
			mNotificationManager.cancel(NOTIFICTIONTION_ID);
			if(!message.equals(""))
			callSummaryNotification(message);

		} else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Pause)) {
			PauseTimer = true;
			wearableExtender.clearActions();
			// The paused layout differs from the running one only in showing Resume in place of
			// Pause.
			if(isDetailsAvailable)
			wearableExtender.addAction(detailAction).addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction);
			else
			wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction);
			mNotifyBuilder.extend(wearableExtender);
			mNotificationManager.notify(NOTIFICTIONTION_ID, mNotifyBuilder.build());

		} else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Resume)) {
			clearNotification = false;
			clearNotificationTimer = 0;
			String message = new String(messageEvent.getData());
			// Resume may bring a new name, paused time and details flag. These are read before the
			// actions are rebuilt, so the third field decides whether Details is shown.
			GetActivtyName(message);
			msgRecievedTime = SystemClock.elapsedRealtime();
			PauseTimer = false;
			wearableExtender.clearActions();
			if(isDetailsAvailable)
			wearableExtender.addAction(detailAction).addAction(workoutAction).addAction(flashFitAction).addAction(pauseAction).addAction(stopAction);
			else
			wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(pauseAction).addAction(stopAction);
			mNotifyBuilder.extend(wearableExtender);
			mNotificationManager.notify(NOTIFICTIONTION_ID,	mNotifyBuilder.build());
		} else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Change)) {
			String message = new String(messageEvent.getData());
			GetActivtyName(message);
			changeActivityCount++;// Change background Image
			// The count is raised before the switch. The first Change gives 1 and
			// sample_background_one, the second gives 2 and sample_background_two, and the third
			// gives 0 and sample_background.
			switch (changeActivityCount % 3) {
			case 0:
				largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.sample_background);
				break;
			case 1:
				largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.sample_background_one);
				break;
			case 2:
				largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.sample_background_two);
				break;

			default:
				largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.sample_background);
				break;
			}

			mNotifyBuilder.setContentTitle("" + ActivityName);
			wearableExtender.clearActions();
			// The background is set on the shared extender, so the new image carries into every
			// later rebuild until callNotification resets it.
			wearableExtender.setBackground(largeIcon);
			if (PauseTimer){
				if(isDetailsAvailable)
				wearableExtender.addAction(detailAction).addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction);
				else
				wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction);
			}
			else{
				if(isDetailsAvailable)
					wearableExtender.addAction(detailAction).addAction(workoutAction).addAction(flashFitAction).addAction(pauseAction).addAction(stopAction);
					else
					wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(pauseAction).addAction(stopAction);
			}
				
			mNotifyBuilder.extend(wearableExtender);
			msgRecievedTime = SystemClock.elapsedRealtime();
			mNotificationManager.notify(NOTIFICTIONTION_ID,	mNotifyBuilder.build());
		} else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_FlashMob)) {
			String message = new String(messageEvent.getData());
			getFriendsList(message);
			// loading is false at this point, so the titles come from the second branch. For
			// example, mob "5" with a two-item friends array gives "5 in your Flash Fit Mob" and
			// "2 friends with you".
			loading = false;
			String flashTitle="";
			String noOfFrnds="";
			
			if(loading){
				flashTitle= "FlashFit Mob";
				if (frndsCount <= 0)
				noOfFrnds = "No friends working out with you";
			else if (frndsCount == 1)
				noOfFrnds = frndsCount + " friend with you";
			else 
				noOfFrnds = frndsCount + " friends with you";
			}else{
				if (!flashFitMob.equals("-1")){
					flashTitle = flashFitMob + " in your Flash Fit Mob";
				if (frndsCount <= 0)
					noOfFrnds = "No friends working out with you";
				else if (frndsCount == 1)
					noOfFrnds = frndsCount+ " friend with you";
				else 
					noOfFrnds = frndsCount + " friends with you";
				}else{
					flashTitle="Sorry try agin later";
					noOfFrnds="Sorry try agin later";
				}
			}

			
			// New actions with the new titles replace the shared ones, so later Pause, Resume or
			// Change rebuilds keep showing these counts.
			flashFitAction  = new NotificationCompat.Action(R.drawable.ic_custom_friends_icon_grey, flashTitle, flashFitPendingIntent);
			workoutAction = new NotificationCompat.Action(R.drawable.frnd_workout, noOfFrnds, workoutFriendPendingIntent);
			// The stopped state is read from the current actions before they are cleared, because
			// clearing would remove the Submit action this check looks for.
			boolean stopped = wearableExtender.getActions().contains(submitAction);
				wearableExtender.clearActions();
			// Details is shown only when the exercise is not stopped, matching the layout the Stop
			// branch builds.
			if (isDetailsAvailable && !stopped)
				wearableExtender.addAction(detailAction);
			if (stopped)
				wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction).addAction(submitAction);
			else if (PauseTimer)
				wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(resumeAction).addAction(stopAction);
			else
				wearableExtender.addAction(workoutAction).addAction(flashFitAction).addAction(pauseAction).addAction(stopAction);
			mNotifyBuilder.extend(wearableExtender);
			mNotificationManager.notify(NOTIFICTIONTION_ID,	mNotifyBuilder.build());
		} else {
			super.onMessageReceived(messageEvent);
		}
	}

	/*
	 * This is BroadCastReceiver for Screen off and on
	 */
	public static BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// mReceiver is registered with a filter for only these two actions.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOff = true;

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOff = false;

			}
		}
	};
	

	/**
	 * Posts a two-page card. The first page reads "Congrats!!!" and "You did <name>" over the
	 * current background. The second page is a full-screen display of CustomNotification, which
	 * gets the payload as the "cardDetails" extra.
	 */
	private void callSummaryNotification(String message) {
		Intent summaryIntent = new Intent(getApplicationContext(), CustomNotification.class);
		summaryIntent.putExtra("cardDetails",message);
	    // Request code 0 with FLAG_UPDATE_CURRENT means each new summary replaces the extra in the
	    // existing PendingIntent instead of making a new one.
	    PendingIntent summaryPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, summaryIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		String text = String.format("<font color='#F37021'>%s</font>", ActivityName);
	    NotificationCompat.WearableExtender summaryExtender= new NotificationCompat.WearableExtender().setBackground(largeIcon);
	    NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(this).extend(summaryExtender)
	    																	 .setSmallIcon(R.drawable.xman_icon)
	    				                                                         .setContentTitle("Congrats!!!")
	    				 															 .setContentText(Html.fromHtml("You did "+text));

		Notification secondPageNotification = new NotificationCompat.Builder(this)
									                   .extend(new NotificationCompat.WearableExtender().setDisplayIntent(summaryPendingIntent).setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_FULL_SCREEN))
									                   .setSmallIcon(R.drawable.xman_icon)
									                   .build();
		 // extend applies the page to summaryBuilder and returns that builder, whose build gives
		 // the final notification.
		 Notification twoPageNotification = new NotificationCompat.WearableExtender()
		                             .addPage(secondPageNotification)
		                             .extend(summaryBuilder)
		                             .build(); 
		    mNotificationManager.notify(1, twoPageNotification);
	}	
	/*
	 * get the Activity Name	
	 */
	private void GetActivtyName(String message) {
		if (message != null) {
			// The payload is "name&143;pausedMillis&143;detailsFlag". For example,
			// "Run&143;12000&143;true" gives ActivityName "Run", CurrentPausedTime 12000 and
			// isDetailsAvailable true. split drops trailing empty fields, so "Run&143;&143;" gives
			// one field and leaves CurrentPausedTime unchanged.
			String messagearra[] = message.split("&143;");
			if (messagearra.length>0)
				ActivityName = messagearra[0];
			if (messagearra.length>1){
			try {
					// An empty second field leaves CurrentPausedTime unchanged. A value that
					// cannot be parsed sets it to 0.
					if(!messagearra[1].equals(""))
					CurrentPausedTime = Long.parseLong(messagearra[1]);
				} catch (Exception e) {
					CurrentPausedTime = 0;
				}
			}
			// Only the exact text "true" in the third field turns Details on. Any other value, or
			// a missing field, turns it off.
			if (messagearra.length>2)
				if (messagearra[2].equals("true"))
					isDetailsAvailable = true;
				else
					isDetailsAvailable = false;
			else
				isDetailsAvailable = false;
		}
	}

	/*
	 * get the distance and speed
	 */
	
	private void getSpeedandDistance(String message) {
		if (message != null) {
			// When there is only one field, speed keeps its previous value.
			String messagearra[] = message.split("&143;");
			if (messagearra.length>0){
				distance = messagearra[0];
				if (messagearra.length>1)
				speed = messagearra[1];
			}
		}
	}

	/*
	 * get the Friends list Information for FlashFit Mob
	 */
	private void getFriendsList(String message) {
		if (message != null) {
			// The payload is "mobCount&143;[friends JSON array]". When the second field is absent,
			// frndsList keeps its previous value and that value is parsed again.
			String messagearra[] = message.split("&143;");
			if (messagearra.length>0){
				flashFitMob = messagearra[0];
				if (messagearra.length>1)
				frndsList = messagearra[1];
			    if (frndsList != null){
							try {
								JSONArray frnds = new JSONArray(frndsList);
								frndsCount = frnds.length();
							} catch (JSONException e) {
								e.printStackTrace();
							}
				}
			}
		}
	}
	/*
	 * Create The Custom Notification and it will be used Horizontal Scroll full screen
	 */
	private void callNotification(Spanned spanned) {
		
		//Creating The PendingIntent for Actions in Notification
		
		Intent actionPause = new Intent("com.zaltato.client.android.action_pause", null, getApplicationContext(), ExerciseActionReciever.class);
		// The three broadcast intents differ by action string. Because of that, getBroadcast with
		// the same request code 0 returns a separate PendingIntent for each one instead of
		// overwriting one shared intent.
		Intent actionResume = new Intent("com.zaltato.client.android.action_resume", null, getApplicationContext(), ExerciseActionReciever.class);
		Intent clearNotification = new Intent(getApplicationContext(), ClearNotification.class);
		Intent actionStop = new Intent("com.zaltato.client.android.action_stop", null, getApplicationContext(), ExerciseActionReciever.class);
		
		
		// The activity intents each target a different class, which likewise keeps their code-0
		// PendingIntents apart.
		deletePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, clearNotification,PendingIntent.FLAG_UPDATE_CURRENT);
		Intent detailIntent = new Intent(getApplicationContext(), DetailsPage.class);
		detailPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, detailIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		flashFit = new android.content.Intent(getApplicationContext(), FlashFitMobActivity.class);
		workoutFriend = new android.content.Intent(getApplicationContext(), FlashFitFriendsActivity.class);
		
		flashFitPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, flashFit,PendingIntent.FLAG_UPDATE_CURRENT);
		workoutFriendPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, workoutFriend,PendingIntent.FLAG_UPDATE_CURRENT);
		
		stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0, actionStop, PendingIntent.FLAG_UPDATE_CURRENT);
		pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0, actionPause, PendingIntent.FLAG_UPDATE_CURRENT);
		resumePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0, actionResume, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A new extender discards any earlier actions and background. Every static action is also
		// recreated, so older action objects no longer match, including a Submit action made
		// before this call.
		wearableExtender = new NotificationCompat.WearableExtender();
		//WearableExtender adds the wearable pages and actions that are scrolled horizontally.
		
		String flashTitle= "FlashFit Mob";
		String noOfFrnds="No friends working out with you";
		
		 // The background goes back to the default, but changeActivityCount is not reset, so the
		 // next Change continues its cycle from the old count.
		 largeIcon = BitmapFactory.decodeResource(getResources(),
		 R.drawable.sample_background);
		
		 detailAction = new NotificationCompat.Action(R.drawable.details_btn, "Details", detailPendingIntent);
		 pauseAction = new NotificationCompat.Action(R.drawable.pause_btn, "Pause", pausePendingIntent);
		 resumeAction = new NotificationCompat.Action(R.drawable.resume_btn, "Resume", resumePendingIntent);
		 stopAction = new NotificationCompat.Action(R.drawable.stop_btn, "Stop", stopPendingIntent);
		 flashFitAction = new NotificationCompat.Action(R.drawable.ic_custom_friends_icon_grey, flashTitle, flashFitPendingIntent);
		 workoutAction = new NotificationCompat.Action(R.drawable.frnd_workout, noOfFrnds, workoutFriendPendingIntent);
		 
		// Background-only card with the initial actions
		wearableExtender.setHintHideIcon(true)
						.setHintShowBackgroundOnly(true)
						.setBackground(largeIcon)
						.setContentIcon(R.drawable.xman_icon)
						.addAction(workoutAction)
						.addAction(flashFitAction)
						.addAction(pauseAction)
						.addAction(stopAction);

		
	    // The delete intent opens ClearNotification when the user dismisses the card.
	    mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext())
		 	.setSmallIcon(R.drawable.xman_icon)
			.setContentText(spanned)
			.setContentTitle("" + ActivityName)
			.setDeleteIntent(deletePendingIntent).extend(wearableExtender);

		
		// This replaces the spanned text set above with the formatted currentMillis. Both callers
		// pass that same value.
		mNotifyBuilder.setContentText(Html.fromHtml(getFormattedTime(currentMillis)));
	
	    mNotificationManager.notify(NOTIFICTIONTION_ID, mNotifyBuilder.build());

	}

	/*
	 * Registers the screen off receiver
	 * 
	 */

	private void acquirewakeLock() {
		// This registers mReceiver for screen-off and screen-on broadcasts. An exception from
		// registration is ignored.
		final IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		theFilter.addAction(Intent.ACTION_SCREEN_ON);

		try {
			getApplicationContext().registerReceiver(mReceiver, theFilter);
		} catch (Exception e) {
		}
	}

	private void releaseWakelock() {
		try {
			// Unregistering a receiver that is not registered throws; the exception is swallowed,
			// so Submit without a prior Start does not crash.
			getApplicationContext().unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Splits the milliseconds into hours, minutes and seconds, each padded to two digits, and
	 * wraps non-zero parts in font tags for Html.fromHtml. Leading zero fields stay plain. Once a
	 * higher field is non-zero, every lower field and the dividers it affects are coloured.
	 */
	private String getFormattedTime(long milliSeconds) {
		String secondsString;
		String minutesString;
		String hoursString;
		String hourDivider = ":";
		String minutesDivider = ":";
		String text;

		int minutes, hours, seconds;

		// Milliseconds are truncated to whole seconds. For example, 3,725,000 ms gives 3725 s,
		// which becomes 1 hour and 125 s, then 2 minutes and 5 s.
		seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
		hours = (seconds / 3600);
		seconds = (seconds % 3600);
		minutes = (seconds / 60);
		seconds = (seconds % 60);

		// For 45,000 ms only the seconds are coloured, giving plain "00:00:" followed by a
		// coloured "45".
		if (seconds > 0)
			secondsString = String.format("<font color='#F37021'>%02d</font>", seconds);
		else
			secondsString = "00";

		// For 120,000 ms, minutes 2 and seconds 0 give a plain "00:", then a coloured "02", a
		// coloured ":" and a coloured "00"; the hour divider stays plain.
		if (minutes > 0) {
			minutesDivider = "<font color='#F37021'>:</font>";
			minutesString = String.format("<font color='#F37021'>%02d</font>", minutes);
			if (seconds == 0)
				secondsString = "<font color='#F37021'>00</font>";
		} else {
			minutesString = "00";
		}
		// Any non-zero hour colours both dividers and turns zero minutes and zero seconds into
		// coloured "00". Hours above 99 print with more than two digits.
		if (hours > 0) {
			minutesDivider = "<font color='#F37021'>:</font>";
			hourDivider = "<font color='#F37021'>:</font>";
			hoursString = String.format("<font color='#F37021'>%02d</font>", hours);
			if (seconds == 0) {
				secondsString = "<font color='#F37021'>00</font>";
			}
			if (minutes == 0) {
				minutesString = "<font color='#F37021'>00</font>";
			}
		} else {
			hoursString = "00";
		}
		text = hoursString + hourDivider + minutesString + minutesDivider + secondsString;
		return text;
	}
}
