package com.zaltato.client.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.fragments.ExerciseFragment;
import com.zaltato.client.android.services.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stubs.weather.WeatherServer;

/**
 * The phone around the tracking screen: it brings the user from the app's
 * start to the screen, runs the services the app starts, and feeds GPS fixes and accelerometer
 * readings through Robolectric's location and sensor shadows.
 */
public final class TrackingHost {

	public static WeatherServer weather;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	private TrackingHost() {
	}

	/** The weather stand-in, reached through zaltato.weather.url. */
	public static synchronized void startWeather() throws Exception {
		if (weather == null) {
			weather = new WeatherServer(0);
			weather.start();
			System.setProperty("zaltato.weather.url", weather.getUrl());
		}
	}

	/**
	 * A phone with an accelerometer and GPS switched on, location allowed to the app, and the app's
	 * process freshly started: no services running, no tracking state left in memory.
	 */
	public static void phone() {
		AppHost.device();
		endProcess();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * The app's process ends: its services are destroyed and the tracking state it keeps in memory
	 * is gone, so the next test (or the next start) begins afresh. Call it after each test too.
	 */
	public static void endProcess() {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		SavedActivitiesController.clearInstance();
		ZaltatoApplication.isExercising = false;
		ZaltatoApplication.isExerciseRunInBackground = false;
		ExerciseFragment.IsWeatherCall = false;
		LocationService.isPause = false;
	}

	/** From the launcher to the home screen, then the drawer's "Start activity". */
	public static Activity openTrackingScreen() {
		AppHost.start(AppHost.launcher());
		Activity home = AppHost.next(20000);
		AppHost.settle(1000);
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		AppHost.settle(500);
		tap(home, "Start activity");
		// The app closes the drawer with a slide; Robolectric draws no frames, so the slide is
		// ended here.
		drawer.closeDrawer(GravityCompat.START, false);
		AppHost.settle(1200);
		return home;
	}

	/** Picks the exercise in the picker the tracking screen opened, from the All list. */
	public static void pick(Activity home, String exercise) {
		Intent request = shadowOf(home).getNextStartedActivity();
		assertNotNull("the tracking screen opens the exercise picker", request);
		Activity picker = AppHost.start(request);
		AppHost.settle(500);
		tap(picker, "All");
		tapListItem(picker, exercise);
		returnResult(home, request, picker);
	}

	/** Hands a finished screen's result to the screen that started it, as the system does. */
	public static void returnResult(Activity caller, Intent request, Activity finished) {
		assertTrue("the screen has finished", finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppHost.settle(1500);
	}

	/** Taps the positive button of the alert the app shows last. */
	public static void confirm() {
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert shown", alert);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1000);
	}

	/**
	 * Runs the services as the system does: a stopped service is destroyed, a started one is
	 * created once and gets each start command. Stops are handled first: between two calls the app
	 * stops its services before it starts them again (pause, then resume).
	 */
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		AppHost.settle(200);
	}

	/** A GPS fix at the place. */
	public static void gpsFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		AppHost.settle(300);
	}

	/** One accelerometer reading in m/s^2. */
	public static void motion(float x, float y, float z) {
		SensorManager sensors = sensorManager();
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	/** Clicks the view showing the text, or the nearest parent that takes clicks. */
	public static void tap(Activity activity, String text) {
		View view = SocialUi.find(activity.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on screen:\n" + AppHost.texts(activity), view);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppHost.settle(300);
	}

	/** Clicks the row of a list showing the text. */
	public static void tapListItem(Activity activity, String text) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		collectLists(activity.getWindow().getDecorView(), lists);
		for (AbsListView list : lists) {
			View row = SocialUi.find(list, text);
			if (row != null) {
				while (row.getParent() != list) {
					row = (View) row.getParent();
				}
				list.performItemClick(row, list.getPositionForView(row), 0);
				AppHost.settle(300);
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in a list");
	}

	private static void collectLists(View view, List<AbsListView> lists) {
		if (view instanceof AbsListView && view.isShown()) {
			lists.add((AbsListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	public static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	public static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}
