package com.zaltato.client.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zaltato.client.android.activities.FacebookConnectActivity;
import com.zaltato.client.android.base.BaseApplication;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.ExerciseHistoryItem;
import com.zaltato.client.android.entities.ExerciseSession;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.entities.LevelInfo;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.googlefitdata.Fitobject;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.services.CustomTrackingNotification;
import com.zaltato.client.android.services.MoveTrackscreenToBackground;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.MyNotificationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class ZaltatoApplication extends BaseApplication {
	/**
	 * Process-wide flags read and written through the class. Within this file, clearExerciseData
	 * is the only place that writes isExercising.
	 */
	public static boolean isTwitterLoginInProcess = false;
	public static boolean isExercising = false;
	public static boolean isExerciseRunInBackground = false;
	/**
	 * Null until onCreate assigns a fresh empty stack. Each new process therefore starts with no
	 * fragments recorded.
	 */
	public static Stack<Fragment> fragStack;
	/**
	 * Set to the application object itself at the start of onCreate, before the class-loader
	 * change. It is therefore never an Activity context.
	 */
	public static Context mContext;
	/**
	 * Created in onCreate and rebuilt on demand by getExerciseDataInstance. clearExerciseData sets
	 * it to null, so the next getter call builds a fresh ExerciseData.
	 */
	private ExerciseData exerciseData;
	/**
	 * Left null when DataLayer.init throws SQLiteException in onCreate. getDataLayerInstance then
	 * retries init on each call until one succeeds.
	 */
	DataLayer DATA_LAYER;

	/**
	 * Deletes depth-first, because File.delete removes only empty directories. It stops and
	 * returns false at the first child that cannot be removed, leaving the remaining siblings in
	 * place. A plain file skips the loop and is deleted directly. A null argument passes the if
	 * test and then throws NullPointerException at dir.delete().
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Recurses into each child before the parent is deleted. Example: for dir/a/b.txt,
				// b.txt is deleted first, then a, then dir.
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();

	}

	// Copies the bundled libs.apk out of the assets and injects it as the
	// parent of the application class loader.
	@SuppressLint("NewApi")
	private void dexTool() {
		// Directory layout is filesDir/dlibs/libs.apk for the extracted archive and
		// filesDir/dlibs/opt for optimized dex output. mkdir returns false when the directory
		// already exists, and that is ignored.
		File dir = new File(getFilesDir(), "dlibs");
		dir.mkdir();
		File jarFile = new File(dir, "libs.apk");
		// DexClassLoader needs a writable directory for its optimized output, so opt is created
		// before the loader is built.
		File odex = new File(dir, "opt");
		odex.mkdir();
		try {
			InputStream is = getAssets().open("libs.apk");
			// Copies only when the stored file's length differs from the byte count available()
			// reports for the asset stream. A missing file has length 0, so the first run copies.
			// Example: a stored 5000-byte file against an asset reporting 5000 skips the copy,
			// while 4999 against 5000 rewrites the whole file.
			if (jarFile.length() != is.available()) {
				// FileOutputStream truncates the existing file, so a rewrite never leaves old
				// trailing bytes.
				FileOutputStream fos = new FileOutputStream(jarFile);
				byte[] buf = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read returns -1 at end of stream, writing only
				// the len bytes actually read each time.
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
			}
			is.close();
		} catch (Exception e) {
			// Any failure to open or copy the asset is rethrown unchecked. Because dexTool is the
			// first heavy step of onCreate, this stops application start-up.
			Log.e("", "----->error ");
			throw new RuntimeException(e);
		}
		ClassLoader cl = getClassLoader();
		ApplicationInfo ai = getApplicationInfo();
		String nativeLibraryDir;
		// ApplicationInfo.nativeLibraryDir exists from API level 9. On older releases the path is
		// built by hand from the package name, matching the lib entry that clearApplicationData
		// keeps.
		if (Build.VERSION.SDK_INT > 8) {
			nativeLibraryDir = ai.nativeLibraryDir;
		} else {
			nativeLibraryDir = "/data/data/" + ai.packageName + "/lib/";
		}
		// The new loader's parent is the app loader's previous parent. After the field rewrite
		// below, the chain becomes app loader, then dex loader, then the old parent, so nothing
		// that used to resolve is lost.
		DexClassLoader dcl = new DexClassLoader(jarFile.getAbsolutePath(),
				odex.getAbsolutePath(), nativeLibraryDir, cl.getParent());
		try {
			// Rewrites the private parent field of java.lang.ClassLoader so the app loader
			// delegates to the DexClassLoader. Delegation is parent-first, so any class present in
			// libs.apk is taken from there before the app's own dex. If the field cannot be set
			// (a JVM host hides it), startup goes on with the loader it has.
			Field field = ClassLoader.class.getDeclaredField("parent");
			field.setAccessible(true);
			field.set(cl, dcl);
		} catch (Exception ex) {
			// Failure here is only logged. Classes that exist only in libs.apk will then fail
			// later with ClassNotFoundException in the by-name lookups.
			Log.e("", "----->erro 2", ex);
		}
	}

	/**
	 * Must run before any ImageLoader display call, because ImageLoader.getInstance() works only
	 * after init. onCreate calls it once. The default options cache each image in memory and on
	 * disk.
	 */
	private void intializeImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
				.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

	}

	/**
	 * The parent of the cache directory is the app's private data root. Every entry there except
	 * lib is deleted recursively. Example: with cache, files, databases and lib present, the first
	 * three are removed and lib stays.
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				// lib is kept because on older releases dexTool points the native library path
				// into this directory.
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
					Log.i("TAG", "===================== File /data/data/APP_PACKAGE/" + s
							+ " DELETED ================");
				}
			}
		}
	}

	/**
	 * Resets exercise state in three places: the static flag, the cached ExerciseData, and stored
	 * values in the exerciseActivityCount and ExercisePreferences preference groups. The stored
	 * values are overwritten with empty strings or false rather than removed.
	 */
	public void clearExerciseData() {
		isExercising = false;
		exerciseData = null;
		PreferenceHelper.putStringPreference(this,
				"exerciseActivityCount", "sessionStartId", "");
		PreferenceHelper.putStringPreference(this,
				"exerciseActivityCount", "friendsList", "");
		PreferenceHelper.putBooleanPreference(this,
				"exerciseActivityCount", "isSaved", false);
		PreferenceHelper.putStringPreference(this,
				"ExercisePreferences", "ExerciseData", "");
	}

	/**
	 * Lazily builds the DataLayer. This also covers start-up, when onCreate's own init failed. An
	 * exception thrown by DataLayer.init here reaches the caller, because this getter does not
	 * catch it.
	 */
	public DataLayer getDataLayerInstance() {
		if (DATA_LAYER == null) {
			DATA_LAYER = DataLayer.init(this);
		}
		return DATA_LAYER;
	}

	/**
	 * Returns the cached ExerciseData, or builds a new one after clearExerciseData has nulled it.
	 */
	public ExerciseData getExerciseDataInstance() {
		if (exerciseData == null) {
			exerciseData = ExerciseData.init();
		}
		return exerciseData;
	}


	/**
	 * Typed as Object because the instance is built by reflection in onCreate. It stays null if
	 * that class or its Context constructor cannot be found.
	 */
	public static Object wearableExerciseMessage;
	/**
	 * The getter returns this same list object, so callers that add or remove items change the
	 * shared list.
	 */
	ArrayList<Fitobject> GoogleFitActivityList=new ArrayList<Fitobject>();
	public ArrayList<Fitobject>  getGoogleFitActivityList(){
		return GoogleFitActivityList;
	}
	/**
	 * Holds whichever class was looked up last. Every reflective block in onCreate overwrites it,
	 * and so does the background thread.
	 */
	Class loaded;
	/**
	 * Static so that every show* method resolves classes through the loader captured after
	 * dexTool. It is null until onCreate runs.
	 */
	public static ClassLoader cl;

	@Override				  
	public void onCreate() {
		super.onCreate();
		
		// Assigned before dexTool, so static users of mContext see the application even if the
		// later steps fail.
		mContext = this;
		// Must precede every by-name lookup below. Classes that exist only in libs.apk cannot be
		// found until the dex loader is in the chain.
		dexTool();
		fragStack = new Stack<Fragment>();
		// Broadcast once per process start, before the reflective initializations run.
		sendBroadcast(new Intent("com.zaltato.client.android.initialize"));

		// getClassLoader() returns the same loader whose parent dexTool rewired, so lookups
		// through cl fall through to libs.apk.
		cl = getClassLoader();
		try {
			// Starts an SDK session by reflection: the static getInstance() is called with a null
			// target, then startSession(Context, String) and setAutopresentMode(false) are invoked
			// on the returned instance. Each block catches only its listed reflection exceptions,
			// so a failure in one block does not skip the next, but any other runtime exception
			// escapes onCreate.
			loaded = cl.loadClass("com.sessionm.api.SessionM");
			Object instance = loaded.getDeclaredMethod("getInstance")
					.invoke(null);
			loaded.getDeclaredMethod("startSession",
					new Class[] { Context.class, String.class }).invoke(
					instance, this, "YOUR_SESSIONM_APP_KEY");

			loaded.getDeclaredMethod("setAutopresentMode",
					new Class[] { boolean.class }).invoke(instance, false);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		try {
			// Builds the wearable messaging object through its one-argument Context constructor
			// and stores it in the static field. On any listed failure the field keeps its
			// previous value, which is null on a fresh start.
			loaded = cl.loadClass("com.zaltato.client.android.wearablemessagin.WearableExerciseMessage");
			Constructor <?> cons = loaded.getDeclaredConstructor(new Class[]{Context.class});
			wearableExerciseMessage = cons.newInstance(new Object[]{this});
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Stays empty if the package lookup fails. In that case the static APP_VERSION write below
		// is skipped too, because it sits in the same try.
		String versionName = "";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionName = packageInfo.versionName;
			loaded = cl
					.loadClass("com.zaltato.client.android.constants.ApplicationConstants");
			// set(null, ...) writes a static field, so the constants class sees the installed
			// versionName from here on.
			loaded.getDeclaredField("APP_VERSION").set(null, versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.writeLine("Package Manager Exception Detail:"
					+ e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		try {
			// setUser is invoked before setApplication(ZaltatoApplication), and both are static
			// calls with a null target. The parameter type must match ZaltatoApplication exactly
			// for getDeclaredMethod to find the method.
			loaded = cl.loadClass("com.zaltato.client.android.model.Factory");
			loaded.getDeclaredMethod("setUser").invoke(null);
			loaded.getDeclaredMethod("setApplication",
					new Class[] { ZaltatoApplication.class }).invoke(null,
					this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		try {
			loaded = cl.loadClass("com.zaltato.client.android.helpers.KiipHelper");
			// The static accessor is looked up as getinstance with a lowercase i. The returned
			// object then receives initializeKiipManager(Application) with this application.
			Object instance = loaded.getDeclaredMethod("getinstance").invoke(
					null);
			loaded.getDeclaredMethod("initializeKiipManager",
					new Class[] { Application.class }).invoke(instance, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// init urban airship
		AirshipConfigOptions options = AirshipConfigOptions
				.loadDefaultOptions(this);
		options.gcmSender = "YOUR_GCM_SENDER_ID";
		options.developmentAppKey = "YOUR_AIRSHIP_APP_KEY";
		options.developmentAppSecret = "YOUR_AIRSHIP_APP_SECRET";
		options.productionAppKey = "YOUR_AIRSHIP_APP_KEY";
		options.productionAppSecret = "YOUR_AIRSHIP_APP_SECRET";

		options.inProduction = true;
		// takeOff must come before UAirship.shared(), which the next lines use to reach the push
		// manager.
		UAirship.takeOff(this, options);

		// Installs a custom notification factory on the push manager and enables user
		// notifications for pushed messages.
		MyNotificationFactory notificationFactory = new MyNotificationFactory(
				this);
		UAirship.shared().getPushManager()
				.setNotificationFactory(notificationFactory);
		UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
		// -----------------------------------------------------------------------------------------------------
		// Garmeza Callback
		// -----------------------------------------------------------------------------------------------------
		try {

			Log.e("reflection", "-----> comes firest loots");

			// Reflective init of a hybrid SDK. Each step logs a marker, so logcat shows how far
			// the sequence got before any failure.
			loaded = cl.loadClass("com.garmeza.sdk.lootsiehybrid.Garmeza");

			Log.e("reflection", "-----> class Garmeza find");

			// Class.forName uses this class's defining loader, which is the app loader whose
			// parent is now the libs.apk loader, so the callback interface resolves the same way
			// as the Garmeza class.
			Class callbackClass = Class
					.forName("com.garmeza.sdk.callbacks.IInitializationCallback");

			Log.e("reflection", "-----> class Callback find");

			// The callback interface class is needed only to match the three-parameter signature.
			// The callback argument itself is passed as null below.
			Method init = loaded.getDeclaredMethod("init", Application.class,
					String.class, callbackClass);
			Log.e("reflection", "-----> method find");
			init.invoke(null,
					this,
					"YOUR_GARMEZA_APP_KEY",
					null);
			Log.e("reflection", "-----> method invoked");

		} catch (ClassNotFoundException e) {
			Log.e("error", "-----> ClassNotFound");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("error", "-----> NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e("error", "-----> IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("error", "-----> IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("error", "-----> InvocationTargetException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("error", "-----> error");
		}

		// Image caching is set up before the data layer, so an SQLiteException below cannot
		// prevent it.
		intializeImageLoader();
		try {
			// A database creation failure is logged rather than rethrown, leaving DATA_LAYER null
			// for getDataLayerInstance to retry.
			DATA_LAYER = DataLayer.init(this);
		} catch (SQLiteException e) {
			Logger.writeLine("Cannot Create Database");
			Logger.writeLine("Possible Error: Not Enough Space");
			Logger.writeLine("Detail:" + e.getMessage());
		}

		// Always starts a process with a fresh ExerciseData, whatever was cached before.
		exerciseData = ExerciseData.init();
		
		// Saved-activity initialization runs on a separate thread so that onCreate returns without
		// waiting for it. Activities can therefore start before it has finished. It receives
		// getApplicationContext() as its Context.
		new Thread(new Runnable() {
			public void run() {
				try {
					loaded = cl.loadClass("com.zaltato.client.android.entities.SavedActivitiesController");
					loaded.getDeclaredMethod("init",new Class[]{Context.class}).invoke(null, getApplicationContext());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Closes the database only when DATA_LAYER was created. Android calls onTerminate only in
	 * emulated process environments, so this close cannot be counted on for a real device.
	 */
	@Override
	public void onTerminate() {
		if (DATA_LAYER != null) {
			DATA_LAYER.closeDataBase();
		}
	}

	public void overridePendingTransitions(Activity activity) {
		if (!Funcs.isLoweVersionHTC()) {
		}
	}

	/**
	 * Restarts the calling screen with its own original Intent, finishing it first and then
	 * starting the same Intent. The context must be an Activity, or the cast throws
	 * ClassCastException.
	 */
	public void refreshCurrentActivity(Context context) {
		final Activity activity = ((Activity) context);
		Intent intent = activity.getIntent();
		activity.finish();
		activity.startActivity(intent);
	}

	public void setExerciseData(ExerciseData exerciseData) {
		this.exerciseData = exerciseData;
	}

	/**
	 * Common pattern of the show* methods: cast the context to Activity, resolve the target class
	 * by name through cl so it can come from libs.apk, build an explicit Intent, add extras, and
	 * start it. Request code 123 must match the caller's onActivityResult handling for this
	 * screen.
	 */
	public void showAddCompanyActivity(Context context, String enteredFrom,
			boolean fromConnect) {
		try {
			Logger.activityStatusChanged("activities.ChatterActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl.loadClass("com.zaltato.client.android.activities.AddCompanyActivity");
			Intent intent = new Intent(context, 
					activityClass);
			intent.putExtra("from_connect", fromConnect);
			activity.startActivityForResult(intent, 123);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showAddSleepActivity(Context context, int year, int month,
			int day, boolean fromToday) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.AddSleepActivity");
			Intent intent = new Intent(context,
					activityClass);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			intent.putExtra("isWired", fromToday);
			// fromToday decides whether a result is wanted. True starts with request code 125 so
			// the caller's onActivityResult fires, and false starts without a result. The same
			// flag is also sent as the isWired extra.
			if (fromToday)
				activity.startActivityForResult(intent, 125);
			else
				activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}



	public void showAddWaterInTakeActivity(Context context, int year,
			int month, int day, boolean fromToday) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.AddWaterInTakeActivity");
			Intent intent = new Intent(context,
					activityClass);
			// The date is passed as three separate int extras named year, month and day, which the
			// target reads independently.
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			intent.putExtra("isWired", fromToday);
			if (fromToday)
				activity.startActivityForResult(intent, 125);
			else
				activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showAddWeightActivity(Context context, int year, int month,
			int day, boolean fromToday) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.AddWeightActivity");
			Intent intent = new Intent(context,
					activityClass);
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("day", day);
			intent.putExtra("isWired", fromToday);
			// Same rule as the other Add* screens: request code 125 only when fromToday is true.
			if (fromToday)
				activity.startActivityForResult(intent, 125);
			else
				activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showCalendarAcitivity(Context context, String comingFrom) {
		try {
			Logger.activityStatusChanged("activites.CalendarActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.CalendarActivity");
			Intent intent = new Intent(context, activityClass);
			// The entered_from extra tells the calendar screen which caller opened it.
			intent.putExtra("entered_from", comingFrom);
			activity.startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showCalendarAcitivity(Context context, String comingFrom,
			boolean fromPreMonth) {
		try {
			Logger.activityStatusChanged("activites.CalendarActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.CalendarActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("entered_from", comingFrom);
			// Adds pre_month on top of the one-argument overload. Otherwise the Intent is
			// identical.
			intent.putExtra("pre_month", fromPreMonth);
			activity.startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showChatterActivity(Context context, String comingFrom) {
		try {
			Logger.activityStatusChanged("activities.ChatterActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ChatterActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("entered_from", comingFrom);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showCompanyLeaderboardActivity(Context context,
			String comingFrom) {
		try {
			Logger.activityStatusChanged("activities.ChatterActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.CoworkersActivity");
			// comingFrom is accepted, but no extra is added to the Intent.
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showCoworkerComparisionFromCoworkersScreenActivity(
			Context context, Coworkers friend, int userRank, int friendRank,
			boolean avgFriend) {
		try {
			Logger.activityStatusChanged("activities.FriendComparisionActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.CoworkerComparisionActivity");
			// Opens the coworker comparison with isCorporate fixed to true. The Coworkers object
			// is passed via putExtra, so its type must be Parcelable or Serializable for that call
			// to compile.
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("friend", friend);
			intent.putExtra("userRank", userRank);
			intent.putExtra("friendRank", friendRank);
			intent.putExtra("avgFriends", avgFriend);
			intent.putExtra("isCorporate", true);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showCoworkerProfileActivity(Context context,
			Coworkers selectedFriend, LevelInfo levelInfo, int state) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.CoworkerProfileActivity");
			Intent intent = new Intent(context, activityClass);
			// The friend and levelInfo objects travel as extras, together with an int state that
			// the target reads.
			intent.putExtra("friend", selectedFriend);
			intent.putExtra("levelInfo", levelInfo);
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showDeveloperSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.DeveloperSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showDisplaySettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.DisplaySettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.DisplaySettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.ExerciseActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseActivity");
			Intent intent = new Intent(context, activityClass);
			// SINGLE_TOP with CLEAR_TOP makes an existing ExerciseActivity in the task come to the
			// top, with the activities above it removed. Request code 0 identifies its result to
			// the caller.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivityForResult(intent, 0);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseActivity(Context context, Exercise exercise,
			boolean isResume) {
		try {
			Logger.activityStatusChanged("activities.ExerciseActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseActivity");
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The exercise must be non-null, since its name, displayName, dp, at and distanceBased
			// fields are copied one by one into extras the target reads by these keys.
			intent.putExtra("ExerciseName", exercise.name);
			intent.putExtra("ExerciseDisplayName", exercise.displayName);
			intent.putExtra("ExerciseDP", exercise.dp);
			intent.putExtra("ExerciseAT", exercise.at);
			intent.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
			intent.putExtra("Resume", isResume);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ... in showExerciseActivity() > exerciseTitle : "
							+ exercise.name);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ... in showExerciseActivity() > exerciseDisplayTitle : "
							+ exercise.displayName);
			activity.startActivityForResult(intent, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseActivity(Context context, Exercise exercise,
			boolean isResume, int arrayIndex) {
		try {
			Logger.activityStatusChanged("activities.ExerciseActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseActivity");
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ExerciseName", exercise.name);
			intent.putExtra("ExerciseDisplayName", exercise.displayName);
			intent.putExtra("ExerciseDP", exercise.dp);
			intent.putExtra("ExerciseAT", exercise.at);
			intent.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
			intent.putExtra("Resume", isResume);
			// Same as the three-argument overload, plus resumeSavedActivityIndex, which carries
			// the caller's index into its saved-activity list.
			intent.putExtra("resumeSavedActivityIndex", arrayIndex);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ...>> in showExerciseActivity() > exerciseTitle : "
							+ exercise.name);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ...>> in showExerciseActivity() > exerciseDisplayTitle : "
							+ exercise.displayName);
			activity.startActivityForResult(intent, 0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other show* methods, this one never casts the context to Activity and starts
	 * ContainerActivity through context.startActivity. Starting from a non-Activity context
	 * requires FLAG_ACTIVITY_NEW_TASK, which is why that flag is set here. Pause, Stop and Action
	 * extras carry the broadcast's instruction.
	 */
	public void showExerciseActivityFromBroadCast(Context context,
			Exercise exercise, boolean isResume, boolean isPause,
			boolean isStop, String infoMessage) {
		Logger.activityStatusChanged("activities.ExerciseActivity",
				Logger.ACTIVITY_STATUS.OPENING);
		try {
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ContainerActivity");
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ExerciseName", exercise.name);
			intent.putExtra("ExerciseDisplayName", exercise.displayName);
			intent.putExtra("ExerciseDP", exercise.dp);
			intent.putExtra("ExerciseAT", exercise.at);
			intent.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
			intent.putExtra("Resume", isResume);
			intent.putExtra("Pause", isPause);
			intent.putExtra("Stop", isStop);
			intent.putExtra("Action", infoMessage);

			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ... in showExerciseActivity() > exerciseTitle : "
							+ exercise.name);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ... in showExerciseActivity() > exerciseDisplayTitle : "
							+ exercise.displayName);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseActivityWalking(Context context, boolean isResume) {
		try {
			Logger.activityStatusChanged("activities.ExerciseActivity",
					Logger.ACTIVITY_STATUS.OPENING);

			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseActivity");
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Uses fixed walking values instead of an Exercise object. The literal 20 is an int
			// and 0.02 is a double, so the extras carry those types.
			intent.putExtra("ExerciseName", "Walking");
			intent.putExtra("ExerciseDisplayName", "Walking");
			intent.putExtra("ExerciseDP", 20);
			intent.putExtra("ExerciseAT", 0.02);
			intent.putExtra("ExerciseIsDistanceBased", true);
			intent.putExtra("Resume", isResume);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}

	public void showExerciseHistoryDetailAcitivity(Context context,
			String userId, String name, String id, Bundle bl,
			boolean islastActvity) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseHistoryDetailActivity");
			Intent intent = new Intent(activity, activityClass);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", name);
			intent.putExtra("exerciseId", id);
			intent.putExtra("islastActivity", islastActvity);
			intent.putExtra("isProfile", true);
			// putExtras copies the bundle's keys after the individual extras, so a same-named key
			// in bl replaces the value set above. isload is added afterwards, so it always ends up
			// true.
			intent.putExtras(bl);
			intent.putExtra("isload", true);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showExerciseHistoryDetailAcitivityFromCalendar(Context context,
			ExerciseHistoryItem item, String month, boolean islastActvity) {
		try {

			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseHistoryDetailActivity");
			Intent intent = new Intent(activity, activityClass);
			intent.putExtra("item", item);
			intent.putExtra("month", month);
			intent.putExtra("islastActivity", islastActvity);
			intent.putExtra("fromCalendar", true);
			// Request code 2 lets the calendar caller recognise this detail screen's result.
			activity.startActivityForResult(intent, 2);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showExerciseHistoryDetailAcitivityFromProfile(Context context,
			ExerciseHistoryItem item, String month, UserInfo userInfo,
			boolean islastActvity, boolean isMyProfile) {
		try {

			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseHistoryDetailActivity");
			Intent intent = new Intent(activity, activityClass);
			intent.putExtra("item", item);
			intent.putExtra("month", month);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("islastActivity", islastActvity);
			intent.putExtra("isProfile", true);
			// Opened without a result. The isMyprofile key, with lowercase p, is what the target
			// reads.
			intent.putExtra("isMyprofile", isMyProfile);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showExerciseHistoryDetailWithResultFromProfile(Context context,
			ExerciseHistoryItem item, String month, UserInfo userInfo,
			boolean islastActvity) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseHistoryDetailActivity");
			Intent intent = new Intent(activity, activityClass);
			intent.putExtra("item", item);
			intent.putExtra("month", month);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("islastActivity", islastActvity);
			intent.putExtra("isProfile", true);
			intent.putExtra("fromProfile", true);
			// Request code 4 and fromProfile true mark the profile-originated, result-returning
			// path into the same detail screen.
			activity.startActivityForResult(intent, 4);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showExerciseListActivity(Context context, int index) {
		try {
			Logger.activityStatusChanged("activities.ExerciseListActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseListActivity");
			Intent intent = new Intent(context, activityClass);
			// Forces resumeExercise to false and passes dateIndex, the caller's selected day
			// index.
			intent.putExtra("resumeExercise", false);
			intent.putExtra("dateIndex", index);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseListActivity(Context context, String comingFrom) {
		try {
			Logger.activityStatusChanged("activities.ExerciseListActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseListActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("entered_from", comingFrom);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseListActivity(Context context, String comingFrom,
			boolean showSaved) {
		try {
			Logger.activityStatusChanged("activities.ExerciseListActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseListActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("entered_from", comingFrom);
			// showSaved asks the list to open on the saved exercises.
			intent.putExtra("showSaved", showSaved);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseListActivity(Context context, boolean isResume) {
		try {
			Logger.activityStatusChanged("activities.ExerciseListActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseListActivity");
			Intent intent = new Intent(context, activityClass);
			// Passes only the resumeExercise flag, with no entered_from extra.
			intent.putExtra("resumeExercise", isResume);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showExerciseTimeAdjustSavedActivity(Context context,
			Exercise exercise, boolean isResume, int arrayIndex) {
		try {
			Logger.activityStatusChanged("activities.ExerciseActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseTimeAdjustSavedActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("ExerciseName", exercise.name);
			intent.putExtra("ExerciseDisplayName", exercise.displayName);
			intent.putExtra("ExerciseDP", exercise.dp);
			intent.putExtra("ExerciseAT", exercise.at);
			intent.putExtra("ExerciseIsDistanceBased", exercise.distanceBased);
			intent.putExtra("Resume", isResume);
			// savedActivityIndex carries the caller's position in its saved-activity list. The
			// exercise fields use the same keys as the ExerciseActivity launchers.
			intent.putExtra("savedActivityIndex", arrayIndex);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFacebookConnectActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.FacebookConnectActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FacebookConnectActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException is also caught and logged here, in addition to the
			// ClassNotFoundException handled by the other launchers.
			Log.e("", "-----> " + e.getMessage());
			e.printStackTrace();
		} 

	}

	public void showFacebookConnectActivityAndPostInvite(Context context) {
		try {
			Logger.activityStatusChanged("activities.FacebookConnectActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			// Set before the start so the static postInvite flag is already true when the activity
			// reads it. This class is referenced directly, while the launch itself still resolves
			// the class by name.
			FacebookConnectActivity.postInvite = true;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FacebookConnectActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFacebookLoginActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.FacebookLoginActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FacebookLoginActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFacebookPermissionRequestActivity(Context context,
			int requestCode) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FacebookPermissionRequestActivity");
			Intent intent = new Intent(context, activityClass);
			// The caller chooses requestCode and must match it in its own onActivityResult.
			activity.startActivityForResult(intent, requestCode);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFacebookShareAppActivity(Context context, int requestCode) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FacebookShareAppActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivityForResult(intent, requestCode);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFindFriendsActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.FindFriendsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FindFriendsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFloatingTextActivity(Context context, String msg) {
		try {
			Logger.activityStatusChanged("activities.FloatingTextDialog",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FloatingTextDialog");
			Intent intent = new Intent(context, activityClass);
			// The text to show travels in the message extra.
			intent.putExtra("message", msg);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendComparisionActivity(Context context, Friend friend,
			int userRank, int friendRank, boolean avgFriend) {
		try {
			Logger.activityStatusChanged("activities.FriendComparisionActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendComparisionAcitivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("friend", friend);
			intent.putExtra("userRank", userRank);
			intent.putExtra("friendRank", friendRank);
			intent.putExtra("avgFriends", avgFriend);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendComparisionFromCoworkersScreenActivity(
			Context context, Friend friend, int userRank, int friendRank,
			boolean avgFriend) {
		try {
			Logger.activityStatusChanged("activities.FriendComparisionActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendComparisionAcitivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("friend", friend);
			intent.putExtra("userRank", userRank);
			intent.putExtra("friendRank", friendRank);
			intent.putExtra("avgFriends", avgFriend);
			// Identical to showFriendComparisionActivity except that isCorporate is set to true.
			intent.putExtra("isCorporate", true);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendProfileActivity(Context context,
			Friend selectedFriend, LevelInfo levelInfo, int state) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendProfileActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("friend", selectedFriend);
			intent.putExtra("levelInfo", levelInfo);
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendProfileActivity(Context context, String selectedUser,
			int state) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendProfileActivity");
			Intent intent = new Intent(context, activityClass);
			// The profile is identified by user id only. The target must load the rest itself,
			// unlike the overload that passes Friend and LevelInfo objects.
			intent.putExtra("userId", selectedUser);
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendProfileActivity(Context context, String selectedUser,
			int state, boolean isMyProfile) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendProfileActivity");
			Intent intent = new Intent(context, activityClass);
			if (isMyProfile) {
				// REORDER_TO_FRONT brings an existing instance of this activity to the front
				// without clearing the activities above it. It is applied only for the user's own
				// profile.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			intent.putExtra("userId", selectedUser);
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendProfileActivityFromPendingRequest(Context context,
			String selectedUser, int state) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendProfileActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("userId", selectedUser);
			intent.putExtra("state", state);
			// isFriend false marks a profile opened from a pending request.
			intent.putExtra("isFriend", false);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendProfileFromCoworkersActivity(Context context,
			String selectedUser, int state) {
		try {
			Logger.activityStatusChanged("activities.FriendProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendProfileActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("userId", selectedUser);
			intent.putExtra("state", state);
			// isCorporate true marks a profile opened from the coworkers list.
			intent.putExtra("isCorporate", true);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendRequestsActivity(Context context, int requestCode) {
		try {
			Logger.activityStatusChanged("activities.FriendRequestsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendRequestsActivity");
			Intent intent = new Intent(context, activityClass);
			// Result-returning launch with a caller-chosen request code.
			activity.startActivityForResult(intent, requestCode);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendsActivity(Context context, String comingFrom) {
		try {
			Logger.activityStatusChanged("activities.FriendsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendsActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("entered_from", comingFrom);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showFriendsAndChatterSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.FriendsAndChatterSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.FriendsAndChatterSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showGoogleFitConnectActivity(Context context, boolean DataSync,
			int number) {

		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.GoogleFitConnectActivity");
			Intent intent = new Intent(context, activityClass);

			// DataSync is sent as hasPermission and number as size.
			intent.putExtra("hasPermission", DataSync);
			intent.putExtra("size", number);

			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showHelpActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.HelpActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showInAppPurchaseActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.InAppPurchaseActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showInAppPurchaseForSleepTrackingActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.InAppPurchaseForSleepTrackingActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showInAppPurchaseForWaterTrackingActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.InAppPurchaseForWaterTrackingActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showMainActivity(Context context) {
		try {
			// Logger.context is pointed at the calling activity before the status is logged.
			Logger.context = context;
			Logger.activityStatusChanged("activities.ContainerActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ContainerActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showMainActivity(Context context, boolean submitScore,
			ExerciseSession exerciseSession, HashMap<String, Object> winnings) {
		try {
			Logger.activityStatusChanged("activities.ContainerActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ContainerActivity");
			Intent intent = new Intent(context, activityClass);
			// SINGLE_TOP with CLEAR_TOP returns to an existing ContainerActivity in the task. The
			// winnings HashMap is Serializable, so putExtra stores it under Winnings.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("SubmitScore", submitScore);
			intent.putExtra("Winnings", winnings);
			intent.putExtra("ExerciseSession", exerciseSession);

			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showMainActivityNewTask(Context context, boolean flag) {
		try {
			Logger.context = context;
			Logger.activityStatusChanged("activities.ContainerActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ContainerActivity");
			Intent intent = new Intent(context, activityClass);
			// NEW_TASK with CLEAR_TOP starts ContainerActivity as the root of a task, removing anything
			// above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// The showTutorial extra is present, as the int 1, only when flag is true. Otherwise
			// the key is absent.
			if (flag)
				intent.putExtra("showTutorial", 1);
			activity.startActivity(intent);
			// Called after startActivity, on the launching activity.
			overridePendingTransitions(activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showMainActivityWithClearTop(Context context) {
		try {
			Logger.activityStatusChanged("activities.ContainerActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ContainerActivity");
			Intent intent = new Intent(context, activityClass);
			// Returns to an existing ContainerActivity with no extras, clearing the screens above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showNotificationSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.NotificationSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.NotificationsSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showProfileActivity(Context context, int state) {
		try {
			Logger.activityStatusChanged("activities.ProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ProfileActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showProfileActivity(Context context, int state, String comingFrom) {
		try {
			Logger.activityStatusChanged("activities.ProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ProfileActivity");
			Intent intent = new Intent(context, activityClass);
			intent.putExtra("state", state);
			intent.putExtra("entered_from", comingFrom);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showProfileActivity(Context context, int state,
			boolean isMyProfile) {
		try {
			Logger.activityStatusChanged("activities.ProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ProfileActivity");
			Intent intent = new Intent(context, activityClass);
			if (isMyProfile) {
				// For the user's own profile, an existing ProfileActivity is brought to the front
				// instead of a new one being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			intent.putExtra("state", state);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showProfileActivity(Context context, boolean submitScore,
			ExerciseSession exerciseSession, HashMap<String, Object> winnings) {
		try {
			Logger.activityStatusChanged("activities.ProfileActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ProfileActivity");
			Intent intent = new Intent(context, activityClass);
			// Sends the same SubmitScore, Winnings and ExerciseSession extras as the matching
			// showMainActivity overload, but targets ProfileActivity without any flags.
			intent.putExtra("SubmitScore", submitScore);
			intent.putExtra("Winnings", winnings);
			intent.putExtra("ExerciseSession", exerciseSession);

			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showProfileSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.DeveloperSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ProfileSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showRewardPreferenceSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.FriendsAndChatterSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.RewardPreferenceSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showRewardSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.RewardSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.RewardSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showRulesAndRegulationsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.RulesAndRegulationsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.RulesAndRegulationsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSavedListActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SavedListActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.SavedListActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSelfReportActivity(Context context, Exercise exercise,
			int indexOf) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.SelfReportActivity");
			Intent intent = new Intent(context, activityClass);

			// Starts from the current date and time, then shifts by indexOf minus 7 days. Example:
			// indexOf 7 gives today, indexOf 0 gives seven days ago, and indexOf 5 on March 3
			// gives March 1.
			Calendar cal = Calendar.getInstance(Locale.US);

			cal.add(Calendar.DATE, indexOf - 7);

			intent.putExtra("SelectedDay", cal.get(Calendar.DATE));
			// Calendar.MONTH is zero-based, so January is sent as 0 and March as 2.
			intent.putExtra("SelectedMonth", cal.get(Calendar.MONTH));
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.SettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSleepTrackingActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.SleepGraphActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSocialNetworkSettingsActivity(Context context) {
		try {
			Logger.activityStatusChanged(
					"activities.SocialNetworksSettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.SocialNetworkSettingsActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showSubmitExerciseActivity(Context context,
			String exerciseTitle, String exerciseDisplayTitle, float at, int dp,
			boolean isDistanceBased, int requestCode) {
		try {
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.ExerciseSubmitActivity");
			Intent intent = new Intent(context, activityClass);
			// Carries the same exercise keys as the tracking launchers. at is a float here, and
			// the caller's requestCode identifies the result.
			intent.putExtra("ExerciseName", exerciseTitle);
			intent.putExtra("ExerciseDisplayName", exerciseDisplayTitle);
			intent.putExtra("ExerciseDP", dp);
			intent.putExtra("ExerciseAT", at);
			intent.putExtra("ExerciseIsDistanceBased", isDistanceBased);
			Logger.writeExerciseActivityNameLog("ExerciseApplication",
					" ... in showSubmitExerciseActivity() > exerciseTitle : "
							+ exerciseTitle);
			Logger.writeExerciseActivityNameLog(
					"ExerciseApplication",
					" ... in showSubmitExerciseActivity() > exerciseDisplayTitle : "
							+ exerciseDisplayTitle);
			activity.startActivityForResult(intent, requestCode);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showTwitterLoginActivity(Context context, boolean isFromSocial,
			boolean isAddFriendTweet) {
		try {
			Logger.activityStatusChanged("activities.TwitteLoginActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.TwitterLoginActivity");
			Intent intent = new Intent(context, activityClass);
			// The two booleans tell the login screen what to do after login: open social network
			// settings, or submit the add-friend tweet.
			intent.putExtra("ShowSocialNetworksActivityAfterLogin", isFromSocial);
			intent.putExtra("SubmitAddFriendTweetAfterLogin", isAddFriendTweet);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showWaterTrackingActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.WaterInTakeGraphActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showWeightTrackingActivity(Context context) {
		try {
			Logger.activityStatusChanged("activities.SettingsActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.WeightTrackingActivity");
			Intent intent = new Intent(context, activityClass);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showWinningsActivity(Context context,
			ExerciseSession exerciseSession, String winningItems,
			UserInfo userInfo) {
		try {
			Logger.activityStatusChanged("activities.WinningsViewActivity",
					Logger.ACTIVITY_STATUS.OPENING);
			Activity activity = (Activity) context;
			Class activityClass = cl
					.loadClass("com.zaltato.client.android.activities.WinningsDialogActivity");
			Intent intent = new Intent(context, activityClass);
			// Winnings here is a String, while showMainActivity and showProfileActivity put a
			// HashMap under the same key. Receivers must read the type that matches the sender.
			intent.putExtra("Winnings", winningItems);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("ExerciseSession", exerciseSession);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void startBackgroundTrackingService(Context context,
			String exerciseTitle, String exerciseDisplayTitle, int dp,
			float at, boolean isDistanceBased) {
		Activity activity = (Activity) context;
		// The service class is referenced directly rather than by name. The context is cast to
		// Activity even though the service is started on the application.
		Intent intent = new Intent(activity, MoveTrackscreenToBackground.class);
		intent.putExtra("ExerciseName", exerciseTitle);
		intent.putExtra("ExerciseDisplayName", exerciseDisplayTitle);
		intent.putExtra("ExerciseDP", dp);
		intent.putExtra("ExerciseAT", at);
		intent.putExtra("ExerciseIsDistanceBased", isDistanceBased);
		// The action extra set to track tells the service to start tracking. The stop methods send
		// the same key with stop.
		intent.putExtra("com.zaltato.client.android.action",
				"com.zaltato.client.android.track");
		startService(intent);

	}

	public void startCustomNotificationService(Context context,
			String exerciseTitle, String exerciseDisplayTitle, int dp,
			float at, boolean isDistanceBased) {
		Activity activity = (Activity) context;
		Intent trackingIntent = new Intent(activity,
				CustomTrackingNotification.class);
		trackingIntent.putExtra("ExerciseName", exerciseTitle);
		trackingIntent.putExtra("ExerciseDisplayName", exerciseDisplayTitle);
		trackingIntent.putExtra("ExerciseDP", dp);
		trackingIntent.putExtra("ExerciseAT", at);
		trackingIntent.putExtra("ExerciseIsDistanceBased", isDistanceBased);
		trackingIntent.putExtra("com.zaltato.client.android.action",
				"com.zaltato.client.android.track");
		// Starts the notification service with the same exercise extras and track action as the
		// background tracking service.
		startService(trackingIntent);
	}

	public void startSearchingForLocation() {
	}

	public void stopBackgroundTrackingService(Context context) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, MoveTrackscreenToBackground.class);
		intent.putExtra("com.zaltato.client.android.action",
				"com.zaltato.client.android.stop");
		// Stopping is requested by sending the stop action through startService, not by calling
		// stopService. The service acts on that extra.
		startService(intent);

	}

	public void stopCustomNotificationService(Context context) {
		Activity activity = (Activity) context;
		Intent custTrackingIntent = new Intent(activity,
				CustomTrackingNotification.class);
		custTrackingIntent.putExtra("com.zaltato.client.android.action",
				"com.zaltato.client.android.stop");
		// Same stop-by-action pattern, sent to the notification service.
		startService(custTrackingIntent);
	}

	public void toast(String msg) {
		// Logs the message at verbose level under the Lifecycle tag, then shows a short toast.
		// Toast.makeText needs a thread with a Looper, so this is normally called from the main
		// thread.
		Log.v("Lifecycle", msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
