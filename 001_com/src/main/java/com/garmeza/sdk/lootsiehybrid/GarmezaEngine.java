package com.garmeza.sdk.lootsiehybrid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.callbacks.ILogData;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.device.Device;
import com.garmeza.sdk.device.ScreenOrientationManager;
import com.garmeza.sdk.lootsiehybrid.sequences.AchievementReachedSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.InitSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.MergePointsSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.RedemptionSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.UpdateAchievementPageSequence;
import com.garmeza.sdk.lootsiehybrid.sequences.UpdateUserAccountSequence;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.netutil.NetworkCommand;
import com.garmeza.sdk.netutil.NetworkCommandQueue;
import com.garmeza.sdk.netutil.RESTDeleteUserSessionTask;
import com.garmeza.sdk.netutil.RESTPostUserLocationTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.netutil.TrackingSessionAsyncTask;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.garmeza.sdk.utils.image.ImageCacheManager;
import com.garmeza.sdk.viewcontrollers.base.IUpdatableActivity;
import com.garmeza.sdk.viewcontrollers.base.IUpdatableFragment;
import com.garmeza.sdk.viewcontrollers.base.IUpdatableListActivity;
import com.garmeza.sdk.viewcontrollers.base.IUpdatableListFragment;
import com.garmeza.sdk.viewcontrollers.base.UpdatableActivity;
import com.garmeza.sdk.viewcontrollers.base.UpdatableFragment;
import com.garmeza.sdk.viewcontrollers.base.UpdatableListActivity;
import com.garmeza.sdk.viewcontrollers.base.UpdatableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point of the SDK. All state lives in static fields, and the single instance is
 * created by the first init call that gets past the API-level check. Instance methods read and
 * write the same statics.
 */
public class GarmezaEngine implements IUpdatableActivity, IUpdatableFragment, IUpdatableListActivity, IUpdatableListFragment{

	public static final String TOP_LEFT_POSITION = "topLeft";
	public static final String TOP_RIGHT_POSITION = "topRight";
	public static final String BOTTOM_LEFT_POSITION = "bottomLeft";
	public static final String BOTTOM_RIGHT_POSITION = "bottomRight";
	public static final String CENTER_LEFT_POSITION = "centerLeft";
	public static final String CENTER_RIGHT_POSITION = "centerRight";
	public static final String DEFAULT_POSITION = "default";
	
	private static final String TAG = "Garmeza Library";
	private static RequestQueue mRequestQueue; // Request queue for network communication.
    
    /**
     * 10 MiB of disk image cache (1024 * 1024 * 10 = 10,485,760 bytes).
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static int DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided
	
	public static final int RENDER_PORTRAIT = 1;
	public static final int RENDER_LANDSCAPE = 2;
	public static final int RENDER_DEFAULT = 4;
	private static final String APP_KEY = "appkey";

	private UpdatableActivity currentActivity = null;
	private UpdatableListActivity currentListActivity = null;
	private HashMap<String, UpdatableListFragment> listFragmentMap = new HashMap<>();
	private UpdatableFragment currentFragment = null;

	private static Application garmezaAppcontext = null;
	private static Activity garmezaActivityContext = null;
	private static GarmezaEngine garmezaEngineInstance = null;
	private static String appId = null;
	private static GarmezaAccountManager garmezaAccountManager = null;
	
	private static Device device = null;
	private static boolean sdkInitialized = false;
	private static boolean gpsEnabled = true;
	private static InternalInitCallback interalCB = null;
	private static IAchievementReached achievementCB = null;
	private static ScreenOrientationManager screenOrientationMgr = null;
	private static String locationStr = "";
	/**
	 * Default of 300 seconds, which is 5 minutes.
	 */
	private static int cacheDuration = 300;
	/**
	 * Holds ACHIEVEMENT_REACHED commands issued while sdkInitialized is false. It is drained by
	 * the NetworkCommandQueue thread started in onInitSuccess.
	 */
	private static ArrayList<NetworkCommand> commandQueue = new ArrayList<NetworkCommand>();
	private static Thread commandThread = null;
	private static NetworkCommandQueue runnableQueue = null;
	
	private static GARMEZA_NOTIFICATION_CONFIGURATION notificationConfiguration = GARMEZA_NOTIFICATION_CONFIGURATION.notify_to_rewardsPage;
	
	/**
	 * Triggers a specific Achievement using an achievementId and returns an achievement callback upon completion.
	 *
	 * @param  activity - the Activity from which this method is called
	 * @param  achievementID - the Id of the Achievement.
     */
	public static void AchievementReached(Activity activity, String achievementID){
		// Unlike the four-argument overload, calls made before initialization are not queued.
		if(!sdkInitialized){
			DebugLog("AchievementReached: sdk is disabled!");
			return;
		}

		DebugLog("AchievementReached: %s", achievementID);
		
		try{
			garmezaActivityContext = activity;
			// achievementCB is a single static slot. Each call replaces it, so later events go to
			// the wrapper from the most recent call.
			achievementCB = new InternalAchievementReachedCallback(null);
			AchievementReachedSequence.start(achievementID, achievementCB);
		} catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during AchievementReached()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Triggers a specific Achievement using an achievementId and returns an achievement callback upon completion.
	 * If the SDK is not initialized yet, the achievement is queued and processed after initialization.
	 * @param  activity - the Activity from which this method is called
	 * @param  achievementID - the Id of the Achievement.
	 * @param  extra - not used.
	 * @param  achievementCallback - the IAchievementReached callback to call on success or failure.
     */
	public static void AchievementReached(Activity activity, String achievementID, String extra, IAchievementReached achievementCallback) {
		// Only this overload queues calls made before initialization. The two-argument overload
		// logs and drops them. The queued command keeps the client callback so it can be answered
		// later.
		if(!sdkInitialized){
			DebugLog("Queuing the achievement: %s", achievementID);
			garmezaActivityContext = activity;
			NetworkCommand commandInfo = new NetworkCommand(NetworkCommand.GARMEZA_COMMAND_TYPE.ACHIEVEMENT_REACHED, achievementID, achievementCallback);
			commandQueue.add(commandInfo);
			return;
		}
		try{
			garmezaActivityContext = activity;
			achievementCB = new InternalAchievementReachedCallback(achievementCallback);
			AchievementReachedSequence.start(achievementID, achievementCB);
		} catch(Exception e) {
			Logs.e(TAG, "ARwithCb:Some Unexpected exception during AchievementReached()");
			e.printStackTrace();
			// The client hears of failure here only when starting the sequence throws.
			if(achievementCallback != null) {
				achievementCallback.onGarmezaFailed();
			}
		}
	}
	
	/**
	 * The message is formatted only when debugLevel is above zero, so disabled logging costs no
	 * String.format.
	 */
	private static void DebugLog(String format, Object... args){
		if(GarmezaGlobals.debugLevel > 0){
			Logs.v(TAG, String.format(format, args));
		}
	}
	
	/**
	 * Returns a list of ALL the achievements for the specific app.
	 */
	public static ArrayList<Achievement> getAppAchievements()
	{
		if(!sdkInitialized){
			DebugLog("getAppAchievements: sdk is disabled!");
			return null;
		}

		// The returned list is a new ArrayList, so callers can change it without touching
		// DataModel.app.achievements. The Achievement objects themselves are shared. The method
		// returns null before initialization.
		List<Achievement> achievementList = DataModel.app.achievements;
		int size = achievementList.size();
		ArrayList<Achievement> list = new ArrayList<Achievement>(achievementList);

		for(int i = 0; i < size; ++i) {
			Achievement achievement = achievementList.get(i);
			DebugLog("achievement[%d] %s", i, achievement.toString());
		}
		
		return list;
	}
	
	/**
	 * Get the singleton instance of the Garmeza's main controller engine.
	 */
	public static GarmezaEngine getInstance() {
		return garmezaEngineInstance;
	}
	
	/**
	 * Get the user supplied location string
	 */
	public static String getLocationStr() {
		return locationStr;
	}
	
	/**
	 * If user is logged in and both session token are successfully received then this function will 
	 * call the call back then with the sessions tokens as parameter if the user
	 * is logged in and the apiSessionToken & userSessionToken are populated, otherwise returns 
	 * failure callback.
	 * @param callback - the completion callback to be called upon success or error during asynchronous execution.
	 */
	public static void getSessionTokens(IGetSessionTokens callback) {
		try {
			if(callback != null) {
				// Succeeds only when both tokens are set. The string has the shape
				// {"apiSessionToken" : "...", "userSessionToken" : "..."}. A null callback makes
				// this a no-op.
				if(DataModel.apiSessionToken != null && DataModel.userSessionToken != null) {
					String tokenStr = "{\"apiSessionToken\" : \"" + DataModel.apiSessionToken + "\", \"userSessionToken\" : \"" + DataModel.userSessionToken + "\"}";
					callback.onGarmezaGetSessionTokensSucess(tokenStr);
				}
				else {
					callback.onGarmezaGetSessionTokensFailed();
				}
			}
		}
		catch(Exception e) {
			Logs.e(TAG, "getSessionTokens: Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing.
	 */
	public static void hideGarmezaButton(Activity activityWhichCalled){
	}
	
	/** Notify the SDK of the garmeza application startup. This method, developers are recommended to call this method in the onCreate() 
	 * 	of their Application class or in the onCreate() of their first Activity. The application element in the AndroidManifest must contain the 
	 * android:name='com.yourprojectname.MyApplication'
	 * @param app - the Application context from which this method is called.
	 * @param applicationKey - the application key for the application registered using the Garmeza Console.
	 * 
     */
	public static void init(Application app, String applicationKey){
		try {
			init(app, applicationKey, null);
		} catch(Exception e) {
			Logs.e(TAG, "init:Some Unexpected exception during init()");
			e.printStackTrace();
		}
	}

	public static void init(Application app, String applicationKey, IInitializationCallback cb){
		try {
			if (Build.VERSION.SDK_INT < 14) { // 4.0 ICE_CREAM_SANDWICH 
				Logs.e(TAG,"Garmeza SDK isn't supported on versions below 4.0 ICE_CREAM_SANDWICH");
				if(cb != null)
					cb.onInitFailure();
				return;
			}
		
			// Must be set before setApplicationKey, which opens the default shared preferences
			// from this context.
			garmezaAppcontext = app;
			// solution to share application dcontext from application to Engine -> shared preferences
			setApplicationKey(applicationKey);
			
			// Later calls end here, after the key has been stored. InitSequence is not restarted
			// and cb is not called.
			if(garmezaEngineInstance != null){
				DebugLog("Garmeza is already initialized");
				return;
			}

			// Cleared when a new init starts, so calls arriving during this init take the queued or disabled path.
			// It only becomes true again through interalCB.onInitSuccess.
			sdkInitialized = false;

			// Created before Device, whose constructor receives this instance.
			garmezaEngineInstance = new GarmezaEngine();
			
			appId = applicationKey;
			garmezaAccountManager = new GarmezaAccountManager(garmezaAppcontext);
			interalCB = new InternalInitCallback(cb);
			
			// The Volley queue must exist before the image cache, which is initialized with it.
			mRequestQueue = Volley.newRequestQueue(garmezaAppcontext);
			ImageCacheManager.getInstance().init(garmezaAppcontext, mRequestQueue, garmezaAppcontext.getPackageCodePath(), 
        		DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.DISK);

			DataModel.init();
			screenOrientationMgr = new ScreenOrientationManager();
			device = new Device(garmezaEngineInstance); // the built function is not called from the constructor.
			device.build(gpsEnabled);   
			InitSequence.start(device, appId, interalCB);
		} catch(Exception e) {
			Logs.e(TAG, "init:Some Unexpected exception during init()");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Checks if the Garmeza SDK is running and returns true if it is, false otherwise.
     */
	public static boolean isRunning()
	{
		boolean retVal = false;
		try {
			retVal = sdkInitialized;
		} catch(Exception e) {
			Logs.e(TAG, "isRunning:Some Unexpected exception during isRunning()");
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Notify the SDK of the garmeza application destroy.
	*/
	
	public static void onDestroy() {
		try {
			DebugLog("onDestroy");
			TrackingSessionAsyncTask trackingSessionTask = new TrackingSessionAsyncTask();
			trackingSessionTask.execute("onDestroy");
			// commandThread is non-null only after onInitSuccess, which also sets runnableQueue.
			if(commandThread != null) {
				DebugLog("Stop command queue");
				runnableQueue.finishQueue();
				commandThread = null;
			}
			DataModel.saveNetworkStats();
		}  catch(Exception e) {
			Logs.e(TAG, "ondestroy:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	

	public static void onConfigurationChanged(final Activity activityWhichCalled) {

	}
	

	public static void registerUserEmail(String email){
	}
	
	public static void setCacheDurationInSeconds(int durationInSeconds) {
		DebugLog("setCacheDurationInSeconds: %d", durationInSeconds);
		// cacheDuration is static, so this assignment does not need the instance and works even
		// before init.
		garmezaEngineInstance.cacheDuration = durationInSeconds;
	}
	
	public static void setConfiguration(GARMEZA_CONFIGURATION configuration){
		try {
			switch (configuration) {
				case ENABLE_CACHE:
					DataModel.networkCacheEnabled = true;
				break;
				case DISABLE_CACHE:
					DataModel.networkCacheEnabled = false;
				break;
				default:
				break;
			}
		} catch(Exception e) {
			Logs.e(TAG, "rendering:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Save the user supplied location and send the setLocation command in case the user logged in.
	 *
	 * @param latitude -  the user location latitude
	 * @param longitude -  the user location longitude
     */
	public static void setLocation(float latitude, float longitude){
		JSONObject locationJSONobj = new JSONObject();	
		try {
			// In an English locale, 37.5 and -122.25 give "37.500000,-122.250000", since %f always
			// prints six decimals.
			locationJSONobj.put("latlng", String.format(Locale.US, "%f,%f", latitude, longitude));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// locationStr is static and is written even before init. The call below is an instance
		// method, though, so it runs only once init has created garmezaEngineInstance.
		garmezaEngineInstance.locationStr = String.format(Locale.US, "%f,%f", latitude, longitude);
		if(garmezaEngineInstance != null)
			garmezaEngineInstance.setLocation(locationJSONobj);
	}
	
	/**
	 * Set user's Location and update the Server
	 */
	private boolean setLocation(final JSONObject jsonObject){
		// If we have a user session token, send the location update command.
		if (DataModel.userSessionToken != null && DataModel.apiSessionToken != null) {
			// Returns false without sending when DataModel.updateNetwork refuses this URL. Stats
			// are saved only after a send has started.
			if(DataModel.updateNetwork(GarmezaApi.USER_LOCATION_URL.toString())) {
				RESTPostUserLocationTask restPostUserLocation = new RESTPostUserLocationTask();
				restPostUserLocation.execute(jsonObject.toString());
				DataModel.saveNetworkStats();
				return true;
			}
			else
				return false;
		} else {
			Logs.e(TAG, "setLocation failure - user session token or api session token is invalid!");
			// With no session tokens yet, the JSON is handed to InitSequence instead of being
			// sent.
			InitSequence.setLocation(jsonObject.toString());
			return false;
		}
	}
	
	public static void setLogCallback(ILogData log) {
		Logs.setLogCallback(log);
	}
	
	/**
	 * Set the level of the SDK logging. Log level should be set before (before init) of the first Garmeza’s SDK function 
	 * call in order for it to work as expected.
	 * @param level  the desired logging level
     */
	public static void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL level){
		GarmezaGlobals.setLogLevel(level);
	}

	/**
	 * set the notification configuration.
	 * @param notificationConfiguration  - the desired notification configuration
     */
	public static void setNotificationConfiguration(GARMEZA_NOTIFICATION_CONFIGURATION notificationConfiguration) {
		DebugLog("GarmezaEngine: setNotificationConfiguration:" + notificationConfiguration.toString());
		// notificationConfiguration is static, so this works before init. It replaces the default
		// notify_to_rewardsPage.
		garmezaEngineInstance.notificationConfiguration = notificationConfiguration;	
	}
	
	/**
	 * Setting the rendering mode of the SDK. Full screen Garmeza screens can switch between a portrait view and
	 * landscape view ("Rendering Mode"). While our default setting is set to be device
	 * sensitive (meaning it will follow the device's orientation), it is recommended to explicitly choose the 
     * specific rendering mode through code.
	 */
	public static void setRenderingMode(int renderingMode){
		try {
			if(screenOrientationMgr != null)
				screenOrientationMgr.setRequestedScreenOrientation(renderingMode);
		} catch(Exception e) {
			Logs.e(TAG, "rendering:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	public static void showAchievementsPage(Activity activity) {
		if(!sdkInitialized){
			DebugLog("showAchievementsPage: sdk is disabled!");
			return;
		}

		try {
			// A default callback is put in place so the sequence has somewhere to report when the
			// app never passed one.
			if(achievementCB == null)
				achievementCB = new InternalAchievementReachedCallback(null);
			garmezaActivityContext = activity;
			UpdateAchievementPageSequence.start();
		} catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing.
	 */
	public static void showGarmezaButton(Activity activityWhichCalled){
	}
	
	public static void showRewardsPage(Activity activity) {
		if(!sdkInitialized){
			DebugLog("showRewardsPage: sdk is disabled!");
			return;
		}

		try {
			if(achievementCB == null)
				achievementCB = new InternalAchievementReachedCallback(null);
			garmezaActivityContext = activity;
			// Starts the same sequence as showAchievementsPage.
			UpdateAchievementPageSequence.start();
		} catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception");
			e.printStackTrace();
		}
	}
	
	/**
     * Notify the SDK of user sign out.
     * @return always false; the sign out itself runs asynchronously
     */

	public static boolean signOut() {

		try {
			if(DataModel.userSessionToken != null && DataModel.apiSessionToken != null)
			{
				// Local session state is cleared whatever status the server returns.
				final IRESTCallback cb = new IRESTCallback() {
					@Override
					public void restResult(RestResult result) {
						Logs.d(TAG, "RESTDeleteUserSessionTask: result: " + result.content);
						if(result.status == 200) {
						}
						// Uses getInstance(), so it relies on init having created the engine.
						PreferencesHandler.clearPref("com.garmeza.sdk.user_session_token", GarmezaEngine.getInstance().getApplicationContext());
						RestClient.removeHeader("X-Garmeza-User-Session-Token");
						DataModel.userSessionToken = null;
						garmezaAccountManager.removeAccount();
						DataModel.user = null;
					}
				};
				RESTDeleteUserSessionTask restDeleteUserSessionTask = new RESTDeleteUserSessionTask(cb);
				restDeleteUserSessionTask.execute();
			} else {
				Logs.e(TAG, "setLocation failure - user session token or api session token is invalid!");
			}
		} catch(Exception e) {
			Logs.e(TAG, "signOut:Some Unexpected exception during init()");
			e.printStackTrace();
		}
		
		return false;
	}

	private static void setApplicationKey(String key){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext).edit();
		editor.putString(APP_KEY, key);
		// commit() writes synchronously, so the key is stored before init goes on.
		editor.commit();
	}
	
	public void clearCmdQ() {
		commandQueue.clear();
	}
	
	public Context getActivityContext(){
		return garmezaActivityContext;
	}
	
	public Application getApp() {
		return garmezaEngineInstance.garmezaAppcontext;
	}
	
	public String getAppId() {
		return appId;
	}
	
	/**
	 * Get the Application context which were used to initialiaze the SDK
     */
	public Context getApplicationContext(){
		return garmezaAppcontext;
	}
	
	public int getCacheDuration() {
		return cacheDuration;
	}

	/**
	 * Lazily installs a wrapper with no client callback, so callers never get null.
	 */
	public IAchievementReached getCallback() {
		// Create the default callback if none is set
		if(achievementCB == null)
			achievementCB = new InternalAchievementReachedCallback(null);
		return achievementCB;
	}
    
	public Device getDevice() {
		return device;
	}
    
    public String getLogBuffer() {
    	return Logs.getBufferDump();
    }
    
	public GarmezaAccountManager getGarmezaAccountManager() {
		return garmezaAccountManager;
	}
	
	public GARMEZA_NOTIFICATION_CONFIGURATION getNotificationConfiguration() {
		return notificationConfiguration;
	}

	/**
	 * Getting the requested screen orientation state.
     */
	public int getScreenOrientation(){
		// Falls back to SCREEN_AUTO when init has not created the manager.
		if(screenOrientationMgr != null)
			return screenOrientationMgr.getOrientationState();
		
		Logs.e(TAG, "Orientation class is not running. never happen ever !!");
		return ScreenOrientationManager.SCREEN_AUTO;
	}
	
	
	public ScreenOrientationManager getScreenOrientationManager() {
		return screenOrientationMgr;
	}
	
	/**
	 * Get the user account information of the user (see user obj for additional information).
	 */
	public User getUserAccount()
	{
		if(!sdkInitialized){
			DebugLog("getUserAccount: sdk is disabled!");
			return null;
		}

		return DataModel.user;
	}

	public void mergePoints(String email) {
		if(!sdkInitialized){
			DebugLog("mergePoints: sdk is disabled!");
			return;
		}

		DebugLog("mergePoints: %s", email);

		try{
			MergePointsSequence.start(email);
		} catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during MergePointsSequence()");
			e.printStackTrace();
		}
	}


	public void onPause(){
		DebugLog("onPause");
		TrackingSessionAsyncTask trackingSessionTask = new TrackingSessionAsyncTask();
		trackingSessionTask.execute("onPause");
	}

	public void onResume(){
		DebugLog("onResume");
		TrackingSessionAsyncTask trackingSessionTask = new TrackingSessionAsyncTask();
		trackingSessionTask.execute("onResume");
	}
	
	/**
	 * Redeem the desired reward.
	 *
	 * @param  email - the email address typed by the user; used to register a guest user.
	 * @param  reward - the desired Reward.
     */
	public void redeemReward(String email, Reward reward) {

		if(!sdkInitialized){
			DebugLog("redeemReward: sdk is disabled!");
			return;
		}

		// reward must be non-null once the SDK is initialized, since its name is read here.
		DebugLog("redeemReward: %s", reward.name);

		try {
			RedemptionSequence.start(email, reward);
		}  catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during AchievementReached()");
			e.printStackTrace();
		}
	}
	
	public void setActivityContext(Activity activity){
		DebugLog("setActivityContext");
		garmezaActivityContext = activity;
	}
	
	@Override
	public synchronized void setUpdatable(UpdatableActivity updatable)
	{
		currentActivity = updatable;
	}
	
	@Override
	public synchronized void setUpdatableFragment(UpdatableFragment updatable)
	{
		currentFragment = updatable;
	}
	
	@Override
	public synchronized void setUpdatableListActivity(UpdatableListActivity updatableListActivity)
	{
		currentListActivity = updatableListActivity;
	}
	
	@Override
	public synchronized void setUpdatableListFragment(UpdatableListFragment updatableListFragment, String tag)
	{
		DebugLog("setUpdatableListFragment: %s", tag);
		// The first fragment registered under a tag is kept. Later ones with the same tag are
		// ignored until unsetUpdatableListFragment removes it.
		if (!listFragmentMap.containsKey(tag))
			listFragmentMap.put(tag, updatableListFragment);
	}
	
	@Override
	public synchronized void unsetUpdatableListFragment(String tag){
		DebugLog("unsetUpdatableListFragment: %s", tag);
		if(listFragmentMap.containsKey(tag))
			listFragmentMap.remove(tag);
	}
	
	/**
	 * Refreshes the activity, the list activity, every list fragment and then the fragment. It
	 * holds the engine lock throughout, so the synchronized setters cannot change targets midway.
	 */
	public synchronized void updateCurrentActivitiesAndFragments() {
		DebugLog("updateCurrentActivitiesAndFragments");
		updateCurrentActivity();
		updateCurrentListActivity();
		updateCurrentListFragment();
		updateCurrentFragment();

	}
	
	@Override
	public synchronized void updateCurrentActivity()
	{
		if(currentActivity != null)
			currentActivity.updateActivityFromBgThread();
	}
	
	@Override
	public synchronized void updateCurrentFragment()
	{
		if(currentFragment != null)
			currentFragment.updateFragmentFromBgThread();
	}
	
	@Override
	public synchronized void updateCurrentListActivity()
	{
		if(currentListActivity != null)
			currentListActivity.updateActivityFromBgThread();
	}
	
	@Override
	public synchronized void updateCurrentListFragment()
	{
		for (String key: listFragmentMap.keySet()) {
			DebugLog("updateCurrentListFragment: %s", key);
			listFragmentMap.get(key).updateFragmentFromBgThread();
		}
	}
	
	public void updateUserAccount(final User userAccount) {
		if(!sdkInitialized){
			DebugLog("updateUserAccount: sdk is disabled!");
			return;
		}

		// userAccount must be non-null once the SDK is initialized, since its email is read here.
		DebugLog("updateUserAccount: %s", userAccount.email);
		try {
			UpdateUserAccountSequence.start(userAccount);
		} catch(Exception e) {
			Logs.e(TAG, "AR:Some Unexpected exception during updateUserAccountSequence()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps an optional client callback. Each event is logged and forwarded only when a client
	 * callback was given.
	 */
	static class InternalAchievementReachedCallback implements IAchievementReached {

		IAchievementReached nestedCB = null;
		
		public InternalAchievementReachedCallback(IAchievementReached callback) {
			nestedCB = callback;
		}
		
		@Override
		public void onGarmezaBarClosed() {
			DebugLog("InternalAchievementReachedCallback: onGarmezaBarClosed");
			if(nestedCB != null)
				nestedCB.onGarmezaBarClosed();
		}

		@Override
		public void onGarmezaBarExpanded() {
			DebugLog("InternalAchievementReachedCallback: onGarmezaBarExpanded");
			// Registered screens are refreshed before the client is told the bar expanded.
			GarmezaEngine.getInstance().updateCurrentActivitiesAndFragments();
			if(nestedCB != null)
				nestedCB.onGarmezaBarExpanded();
		}

		@Override
		public void onGarmezaFailed() {
			DebugLog("InternalAchievementReachedCallback: onGarmezaFailed");
			if(nestedCB != null)
				nestedCB.onGarmezaFailed();			
		}

		@Override
		public void onGarmezaSuccess() {
			DebugLog("InternalAchievementReachedCallback: onGarmezaSuccess");
			if(nestedCB != null)
				nestedCB.onGarmezaSuccess();			
		}

		@Override
		public void onNotificationData(String notificationData) {
			DebugLog("InternalAchievementReachedCallback: onNotificationData: %s", notificationData);
			if(nestedCB != null)
				nestedCB.onNotificationData(notificationData);			
		}
	}
	
	/**
	 * Wraps the client's init callback and sets sdkInitialized from the result before forwarding
	 * it.
	 */
	static class InternalInitCallback implements IInitializationCallback{
		IInitializationCallback nestedCB = null;

		public InternalInitCallback(IInitializationCallback callback) {
			nestedCB = callback;
		}

		@Override
		public void onInitFailure() {
			DebugLog("InternalInitCallback: onInitFailure");
			// garmezaEngineInstance stays set after a failure, so a later init call stops at the
			// already-initialized check.
			sdkInitialized = false;
			if(nestedCB != null)
				nestedCB.onInitFailure();			
		}

		@Override
		public void onInitSuccess() {
			DebugLog("InternalInitCallback: onInitSuccess");
			sdkInitialized = true;
			DebugLog("Start processing the command queue");
			// commandQueue is handed to the runner here, so achievements queued before
			// initialization are processed on this new thread. The thread starts before the
			// client's onInitSuccess runs.
			runnableQueue = new NetworkCommandQueue(commandQueue);
			commandThread = new Thread(runnableQueue);
			commandThread.start();
			if(nestedCB != null)
				nestedCB.onInitSuccess();			
		}		
	}
}
