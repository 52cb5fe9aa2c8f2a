/*
 * Drives the Wear listener by calling its onDataChanged and onMessageReceived directly with
 * hand-built data items, event buffers and messages from one watch node. Each test sets up the
 * phone with TrackingHost and ends its process afterwards. The servers start once per class. Time
 * is moved on by running services and idling the main looper. Results are read from the screens
 * the app starts, the timer text, the backend store, a preference and the posted notification. The
 * workout reaches the listener either with no app screen open or while tracking runs in the
 * background after the tracking screen was left.
 */
package com.zaltato.client.android.wearablemessagin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.TrackingHost;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.activities.ExerciseSubmitActivity;
import com.zaltato.client.android.helpers.PreferenceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The watch drives a workout on the phone through the Wear listener. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

	/**
	 * Node id used as every message's source and as every data item's URI authority.
	 */
	private static final String WATCH = "watch-node-1";

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		TrackingHost.phone();
	}

	@After
	public void appEnds() {
		TrackingHost.endProcess();
	}

	@Test
	public void watchStartsPausesResumesAndStopsAWorkout() {
		String me = AppHost.signedInUser("Alex", "Walker");
		// Leaves the synced app with no screen open, so the watch's start must itself open one.
		closedAfterFirstUse();
		ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();

		// A changed item at /exercise/item starts Running, and the app opens ContainerActivity for
		// tracking.
		listener.onDataChanged(events(exerciseItem("/exercise/item", "Running", "Running", 1.5f, 120, true)));
		Activity tracking = AppHost.next(5000);
		assertEquals(ContainerActivity.class, tracking.getClass());
		AppHost.settle(1500);
		// Runs the services the start launched, so the server records the started exercise.
		TrackingHost.runServices();
		assertTrue(AppHost.texts(tracking).startsWith("Running\n"));
		assertTrue(AppHost.backend.getStore().getStartedExercises(me).contains("Running"));
		// 65 seconds put the timer past its first minute before the pause.
		idle(65);

		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Pause));
		AppHost.settle(300);
		String paused = timer(tracking);
		idle(10);
		// The text stays the same over ten idle seconds only while the clock is paused.
		assertEquals(paused, timer(tracking));

		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Resume));
		idle(5);
		// Five more seconds change the text once the clock runs again.
		assertFalse(paused.equals(timer(tracking)));

		// The watch asks who works out along: the phone asks the server and keeps its answer.
		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_FlashMob));
		AppHost.settle(1500);
		// The answer is kept as JSON under the key friendsList in the exerciseActivityCount
		// preferences.
		String mob = PreferenceHelper.getStringPreference(tracking, "exerciseActivityCount", "friendsList", "");
		assertTrue(mob, mob.startsWith("{\"mobCount\":"));

		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Stop));
		AppHost.settle(1000);
		// Stop ends the workout and opens the submit screen.
		assertEquals(ExerciseSubmitActivity.class, AppHost.next(3000).getClass());
	}

	@Test
	public void otherDataAndAStartMessageStartNothing() {
		String me = AppHost.signedInUser("Alex", "Walker");
		closedAfterFirstUse();
		ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();

		// The path /exercise/list, unlike /exercise/item, starts nothing, and a Start message
		// alone starts nothing: no screen within 2 s and no started exercise on the server.
		listener.onDataChanged(events(exerciseItem("/exercise/list", "Running", "Running", 1.5f, 120, true)));
		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Start));
		assertNull(AppHost.nextIntent(2000));
		assertTrue(AppHost.backend.getStore().getStartedExercises(me).isEmpty());
	}

	@Test
	public void watchPausesAndStopsAWorkoutTrackedInTheBackground() {
		AppHost.signedInUser("Alex", "Walker");
		Activity home = TrackingHost.openTrackingScreen();
		// This time the workout is started from the phone, then run for 65 s.
		TrackingHost.pick(home, "Running");
		idle(65);
		final String[] told = new String[1];
		// Swaps the static handler the listener reports to for one that records the exercise name
		// it is given.
		ZaltatoApplication.wearableExerciseMessage = new WearableExerciseMessage(home) {
			@Override
			public void ResumeActivity(String name, long millis) {
				told[0] = name;
			}
		};
		ListenerService listener = Robolectric.buildService(ListenerService.class).create().get();
		// The state request is answered before this call returns, so the name is set when the
		// assertion runs.
		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Simple_Request));
		assertEquals("the watch asks the state", "Running", told[0]);

		// With the tracking screen left, Pause makes the app start the tracking screen again.
		toBackground(home);
		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Pause));
		Activity tracking = reopened(home);
		idle(2);
		String paused = timer(tracking);
		idle(10);
		// About 66 s ran before the pause (65, then 1 in toBackground), so the frozen timer reads
		// 00:01: and does not move.
		assertTrue(paused, paused.startsWith("00:01:") && paused.equals(timer(tracking)));

		toBackground(tracking);
		// Stop in the background likewise reopens tracking first; the submit screen follows.
		listener.onMessageReceived(message(ListenerService.PATH_NOTIFICAITON_Stop));
		reopened(tracking);
		idle(2);
		assertEquals(ExerciseSubmitActivity.class, AppHost.next(3000).getClass());
	}

	@Test
	public void cardTakesAPauseThatArrivesAfterTheProcessRestartedSinceStart() {
		// A new process holds nothing of the card that an earlier Start built.
		com.zaltato.client.android.services.ListenerService.mNotifyBuilder = null;
		com.zaltato.client.android.services.ListenerService.wearableExtender = null;
		// With both statics null, this service's Pause must build its card from nothing.
		com.zaltato.client.android.services.ListenerService card = Robolectric
				.buildService(com.zaltato.client.android.services.ListenerService.class).create().get();
		card.onMessageReceived(message(com.zaltato.client.android.services.ListenerService.PATH_NOTIFICAITON_Pause));
		// Reads the card posted under the service's notification id from the shadowed
		// NotificationManager.
		Notification shown = shadowOf((NotificationManager) card.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(com.zaltato.client.android.services.ListenerService.NOTIFICTIONTION_ID);
		List<String> titles = new ArrayList<String>();
		for (NotificationCompat.Action action : new NotificationCompat.WearableExtender(shown).getActions()) {
			titles.add(action.title.toString());
		}
		// The card must offer Resume and no Pause action, matching a paused workout.
		assertTrue(titles.toString(), titles.contains("Resume") && !titles.contains("Pause"));
	}

	/** Back on the tracking screen, then "Track in Background". */
	private static void toBackground(Activity tracking) {
		tracking.onBackPressed();
		// Item 1 of the dialog is the background choice; a second of idling lets the app act on
		// it.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(1);
	}

	/** The screen the app started takes the place of the open one (CLEAR_TOP), as the system does. */
	private static Activity reopened(Activity open) {
		Intent intent = AppHost.nextIntent(3000);
		// Destroys the old screen first, as CLEAR_TOP would, then starts the new intent.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(open);
		return AppHost.start(intent);
	}

	/** The user has used the app (so it is synced) and left it: no screen of it is open. */
	private static void closedAfterFirstUse() {
		AppHost.start(AppHost.launcher());
		// The splash hands over to the home screen within 20 s; finishing it leaves no screen
		// open.
		Activity home = AppHost.next(20000);
		AppHost.settle(1000);
		home.finish();
		AppHost.settle(300);
	}

	private static String timer(Activity tracking) {
		return ((TextView) tracking.findViewById(R.id.txtTimer)).getText().toString();
	}

	private static void idle(int seconds) {
		// Runs pending services, then moves the main looper on one second at a time, running the
		// tasks due in each step.
		TrackingHost.runServices();
		for (int second = 0; second < seconds; second++) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		AppHost.settle(300);
	}

	/** A data item the watch puts: its bytes are a DataMap, as the Wearable data layer carries it. */
	private static DataItem exerciseItem(final String path, String name, String displayName, float at, int dp,
			boolean distanceBased) {
		PutDataMapRequest request = PutDataMapRequest.create(path);
		request.getDataMap().putString("exerciseName", name);
		request.getDataMap().putString("ExerciseDisplayName", displayName);
		request.getDataMap().putFloat("ExerciseAT", at);
		request.getDataMap().putInt("ExerciseDP", dp);
		request.getDataMap().putBoolean("ExerciseIsDistanceBased", distanceBased);
		request.getDataMap().putDouble("timestamp", System.currentTimeMillis());
		// The DataMap serialized by the put request; the fake item returns these bytes unchanged.
		final byte[] data = request.asPutDataRequest().getData();
		return new DataItem() {
			@Override
			public Uri getUri() {
				return new Uri.Builder().scheme("wear").authority(WATCH).path(path).build();
			}

			@Override
			public byte[] getData() {
				return data;
			}

			@Override
			public DataItem setData(byte[] bytes) {
				// The fake items are read-only.
				throw new UnsupportedOperationException();
			}

			@Override
			public Map<String, DataItemAsset> getAssets() {
				return Collections.emptyMap();
			}

			@Override
			public DataItem freeze() {
				return this;
			}

			@Override
			public boolean isDataValid() {
				return true;
			}
		};
	}

	/** The buffer the Wearable host hands to onDataChanged: here one changed item. */
	private static DataEventBuffer events(final DataItem item) {
		final DataEvent changed = new DataEvent() {
			@Override
			public DataItem getDataItem() {
				return item;
			}

			@Override
			public int getType() {
				return DataEvent.TYPE_CHANGED;
			}

			@Override
			public DataEvent freeze() {
				return this;
			}

			@Override
			public boolean isDataValid() {
				return true;
			}
		};
		// Only iterator() is overridden, so the single event is seen by iterating; the empty
		// DataHolder backs everything else.
		return new DataEventBuffer(DataHolder.empty(0)) {
			@Override
			public Iterator<DataEvent> iterator() {
				return Collections.singletonList(changed).iterator();
			}
		};
	}

	/** A message the watch sends on the path, with no payload. */
	private static MessageEvent message(final String path) {
		return new MessageEvent() {
			@Override
			public int getRequestId() {
				return 1;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public byte[] getData() {
				// Empty payload: only the path carries meaning.
				return new byte[0];
			}

			@Override
			public String getSourceNodeId() {
				return WATCH;
			}
		};
	}
}
