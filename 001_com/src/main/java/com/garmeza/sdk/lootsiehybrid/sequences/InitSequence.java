package com.garmeza.sdk.lootsiehybrid.sequences;

import android.util.Log;

import com.garmeza.sdk.callbacks.IInitializationCallback;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.device.Device;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.App;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.model.UserRewards;
import com.garmeza.sdk.net.RestClient;
import com.garmeza.sdk.netutil.RESTGetAppTask;
import com.garmeza.sdk.netutil.RESTGetSessionTask;
import com.garmeza.sdk.netutil.RESTGetSettingsTask;
import com.garmeza.sdk.netutil.RESTGetUserAccountTask;
import com.garmeza.sdk.netutil.RESTGetUserAchievementsTask;
import com.garmeza.sdk.netutil.RESTGetUserRewardTask;
import com.garmeza.sdk.netutil.RESTPostUserLocationTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionGuestTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.netutil.TrackingSessionAsyncTask;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.PreferencesHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the initialization chain, each step starting the next from its result: start, API session,
 * settings, guest user session, app, user achievements, user account, user reward, then
 * finishInitSequence. A non-200 status or unparsable JSON at any step calls onInitFailure and ends
 * the chain. onInitSuccess comes only from finishInitSequence.
 */
public class InitSequence {
    private static IInitializationCallback initcb;
    private static Device device = null;
    private static String appKey = "";
    private static GarmezaAccountManager garmezaAccountManager = null;
    private static String TAG = "Garmeza InitSequence";
    private static String locationJsonStr = null;

    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0)
            Logs.v(TAG, String.format(msg, args));
    }

    public static void GetApp() {
        DebugLog("InitSequence: GetApp");
        String jsonStringObj = null;

        // check to see if the network should be updated for this endpoint
        if (!DataModel.updateNetwork("com.garmeza.sdk.GetApp"))
            jsonStringObj = PreferencesHandler.getString("com.garmeza.sdk.GetApp", GarmezaEngine.getInstance().getApplicationContext());

        // Null means either that the endpoint is due for a network update or that nothing was
        // cached.
        if (jsonStringObj == null) {
            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    GetAppResult(result);
                }
            };

            new RESTGetAppTask(restResultsCallback).execute("test");
        } else {
            DebugLog("InitSequence: cached GetApp data");

            try {
                // The cache holds App.toJSONString() output written by GetAppResult, so it is
                // parsed the same way as a live response.
                JSONObject jsonObj = new JSONObject(jsonStringObj);

                DataModel.app = new App();
                DataModel.app.parseFromJSON(jsonObj);

                // process the settings
                processAppSettings();

                // Achievements are loaded before the account because GetUserAccount carries them
                // over onto the stored user.
                GetUserAchievements();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetAppResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        }

    }

    public static void GetAppResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // process the app object
                DataModel.app = new App();
                // Settings are applied and the app is cached only after this parse succeeds. The
                // cache stores the re-serialized app, not the raw response.
                DataModel.app.parseFromJSON(jsonObj);

                // process the settings
                processAppSettings();

                // save the app JSON
                PreferencesHandler.saveString("com.garmeza.sdk.GetApp", DataModel.app.toJSONString(), GarmezaEngine.getInstance().getApplicationContext());

                GetUserAchievements();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetAppResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    public static void GetSessionResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // getString throws when the field is missing, which lands in the JSON catch and
                // fails initialization.
                String apiSessionToken = jsonObj.getString("X-Garmeza-API-Session-Token");

                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "GetSessionResult: session token received");

                // save the session token to preferences
                PreferencesHandler.saveString("com.garmeza.sdk.api_session_token", apiSessionToken, GarmezaEngine.getInstance().getApplicationContext());

                // update the data model
                DataModel.apiSessionToken = apiSessionToken;

                // update the global header
                RestClient.addHeader("X-Garmeza-API-Session-Token", apiSessionToken);

                // The session header is set before GetSettings, so that request and all later ones
                // carry it.
                GetSettings();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetSessionResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    public static void GetSettings() {
        DebugLog("InitSequence: GetSettings");

        // Device data is built on every call but only sent when the network path is taken.
        HashMap<String, Object> deviceData = device.getHashMapRepresentation();
        String jsonStringObj = null;

        // check to see if the network should be updated for this endpoint
        if (!DataModel.updateNetwork("com.garmeza.sdk.GetSettings"))
            jsonStringObj = PreferencesHandler.getString("com.garmeza.sdk.GetSettings", GarmezaEngine.getInstance().getApplicationContext());

        if (jsonStringObj == null) {
            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {

                    GetSettingsResult(result);
                }
            };

            new RESTGetSettingsTask(restResultsCallback).execute(new Map[]{deviceData});
        } else {
            DebugLog("InitSequence: cached GetSettings data");

            try {
                JSONObject jsonObj = new JSONObject(jsonStringObj);

                JSONObject jSettings = jsonObj.getJSONObject("settings");

                if (jSettings != null) {
                    // getBoolean throws when sdk.enabled is absent, which fails initialization.
                    boolean sdkEnabled = jSettings.getBoolean("sdk.enabled");

                    if (GarmezaGlobals.debugLevel > 0)
                        Log.v(TAG, "GetSettingsResult: sdk.enabled: " + sdkEnabled);

                    // if the sdk is disabled then don't do anything else
                    if (sdkEnabled)
                        PostUserSessionGuest();
                    else if (initcb != null)
                        initcb.onInitFailure();
                }

            } catch (JSONException ex) {
                Logs.e(TAG, "GetSettingsResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();

            }
        }

    }

    /**
     * The raw response is saved after the next step has been started, and also when sdk.enabled is
     * false. A cached run then keeps failing until updateNetwork asks for this endpoint again.
     */
    public static void GetSettingsResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                JSONObject jSettings = jsonObj.getJSONObject("settings");

                if (jSettings != null) {
                    boolean sdkEnabled = jSettings.getBoolean("sdk.enabled");

                    if (GarmezaGlobals.debugLevel > 0)
                        Log.v(TAG, "GetSettingsResult: sdk.enabled: " + sdkEnabled);

                    // if the sdk is disabled then don't do anything else
                    if (sdkEnabled)
                        PostUserSessionGuest();
                    else if (initcb != null)
                        initcb.onInitFailure();
                }

                // save the result
                PreferencesHandler.saveString("com.garmeza.sdk.GetSettings", result.content, GarmezaEngine.getInstance().getApplicationContext());

            } catch (JSONException ex) {
                Logs.e(TAG, "GetSettingsResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();

            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    /**
     * A user in the local database stands in for the account request. updateNetwork is not
     * consulted here.
     */
    public static void GetUserAccount() {
        DebugLog("InitSequence: GetUserAccount");

        // get user account from local db
        User user = garmezaAccountManager.getUser();

        // if the user account is not in the database then
        // make the network request
        if (user == null) {
            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    GetUserAccountResult(result);
                }
            };

            new RESTGetUserAccountTask(restResultsCallback).execute("test");
        } else {
            // Relies on DataModel.user having been filled by GetUserAchievements. Replacing it
            // before the copy would drop those achievements.
            DebugLog("InitSequence: cached GetUserAccount data");

            // store the user's achievements so they can be restored after
            // readding the user to the user repo
            user.achievements = DataModel.user.achievements;
            user.achievedLp = DataModel.user.achievedLp;
            user.totalLp = DataModel.user.totalLp;

            // update the data model with the user account info from the
            // cache file
            DataModel.user = user;

            if (GarmezaGlobals.debugLevel > 0)
                user.print();

            // save the user's achievements to the database
            garmezaAccountManager.saveAchievements(user.achievements);

            GetUserReward();
        }
    }

    public static void GetUserAccountResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // Reuses the existing User so the achievement data loaded earlier stays on the
                // same object.
                if (DataModel.user == null)
                    DataModel.user = new User();

                DataModel.user.parseFromJSONUserAccountInfo(jsonObj);

                DebugLog("UserAccount: %s", DataModel.user.getDisplayName());

                // create a record in the local database if one doesn't already exist
                garmezaAccountManager.createUser(DataModel.user, DataModel.userSessionToken);

                if (GarmezaGlobals.debugLevel > 0)
                    DataModel.user.print();

                GetUserReward();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetUserAccountResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    public static void GetUserAchievements() {
        DebugLog("InitSequence: GetUserAchievements");

        // get user achievements from local db
        User user = null;

        // When updateNetwork declines this URL, the whole stored User supplies the achievements
        // and LP totals. Otherwise, or when no user is stored, they are fetched.
        if (!DataModel.updateNetwork(GarmezaApi.USER_ACHIEVEMENTS_URL.toString()))
            user = garmezaAccountManager.getUser();

        // if the user achievements are not in the database then
        // make the network request
        if (user == null) {
            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    GetUserAchievementsResult(result);
                }
            };

            new RESTGetUserAchievementsTask(restResultsCallback).execute("test");
        } else {
            DebugLog("InitSequence: cached GetUserAchievements data");

            // update the data model with the user achievements from the
            // cache file
            DataModel.user = user;

            DataModel.user.achievements = user.achievements;
            DataModel.user.achievedLp = user.achievedLp;
            DataModel.user.totalLp = user.totalLp;

            DebugLog("User achievements: %d", DataModel.user.achievements.size());
            DebugLog("User achievedLp: %d", DataModel.user.achievedLp);
            DebugLog("User totalLp: %d", DataModel.user.totalLp);

            GetUserAccount();
        }
    }

    public static void GetUserAchievementsResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // Creates the User only when no earlier step has set one.
                if (DataModel.user == null)
                    DataModel.user = new User();

                DataModel.user.parseFromJSONUserAchievementsInfo(jsonObj);

                DebugLog("User achievements: %d", DataModel.user.achievements.size());
                DebugLog("User achievedLp: %d", DataModel.user.achievedLp);
                DebugLog("User totalLp: %d", DataModel.user.totalLp);

                GetUserAccount();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetUserAchievementsResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    public static void GetUserReward() {
        DebugLog("InitSequence: GetUserReward");
        String jsonStringObj = null;

        // check to see if the network should be updated for this endpoint
        if (!DataModel.updateNetwork("com.garmeza.sdk.GetUserReward"))
            jsonStringObj = PreferencesHandler.getString("com.garmeza.sdk.GetUserReward", GarmezaEngine.getInstance().getApplicationContext());

        // Null means either that the endpoint is due for a network update or that nothing was
        // cached.
        if (jsonStringObj == null) {
            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    GetUserRewardResult(result);
                }
            };

            new RESTGetUserRewardTask(restResultsCallback).execute("test");
        } else {
            DebugLog("InitSequence: cached GetUserReward data");

            try {
                JSONObject jsonObj = new JSONObject(jsonStringObj);

                DataModel.userRewards = new UserRewards();
                DataModel.userRewards.parseFromJSON(jsonObj);

                // finishInitSequence reports success to the caller
                finishInitSequence();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetUserReward: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        }
    }

    public static void GetUserRewardResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // The cache stores the re-serialized rewards, which the cached branch of
                // GetUserReward parses back.
                DataModel.userRewards = new UserRewards();
                DataModel.userRewards.parseFromJSON(jsonObj);

                // save the result
                PreferencesHandler.saveString("com.garmeza.sdk.GetUserReward", DataModel.userRewards.toJSONString(), GarmezaEngine.getInstance().getApplicationContext());

                finishInitSequence();
            } catch (JSONException ex) {
                Logs.e(TAG, "GetUserRewardResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    /**
     * No callback is passed, so the outcome of this post never affects the chain. It is sent only
     * when setLocation supplied a value before this step runs and updateNetwork allows the
     * location URL.
     */
    public static void PostUserLocation() {
        DebugLog("InitSequence: PostUserLocation: " + locationJsonStr);

        if (locationJsonStr != null && DataModel.updateNetwork(GarmezaApi.USER_LOCATION_URL.toString()))
            new RESTPostUserLocationTask().execute(locationJsonStr);
    }

    public static void PostUserSessionGuest() {
        // A stored user session token skips the guest sign-in request.
        String userSessionToken = PreferencesHandler.getString("com.garmeza.sdk.user_session_token", GarmezaEngine.getInstance().getApplicationContext());

        // if there is a userSessionToken then use it
        if (userSessionToken != null) {
            DebugLog("InitSequence: cached user session token");

            // update the data model
            DataModel.userSessionToken = userSessionToken;

            // update the global header
            RestClient.addHeader("X-Garmeza-User-Session-Token", userSessionToken);

            // Runs after the user session header is set, so the location post carries it.
            PostUserLocation();
            GetApp();
        }
        // there is no userSessionToken so make the network request
        else {
            DebugLog("InitSequence: PostUserSessionGuest");

            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    PostUserSessionGuestResult(result);
                }
            };

            // The return value is ignored, so the sign-in request is always sent on this path.
            DataModel.updateNetwork(GarmezaApi.SIGN_IN_GUEST_URL.toString());

            new RESTPostUserSessionGuestTask(restResultsCallback).execute(new String[]{});
        }
    }

    public static void PostUserSessionGuestResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // getString throws when the field is missing, which fails initialization before
                // anything is saved.
                String userSessionToken = jsonObj.getString("X-Garmeza-User-Session-Token");

                if (GarmezaGlobals.debugLevel > 0)
                    Log.v(TAG, "PostUserSessionGuestResult: user session token received");

                // save the session token to preferences
                PreferencesHandler.saveString("com.garmeza.sdk.user_session_token", userSessionToken, GarmezaEngine.getInstance().getApplicationContext());

                // update the data model
                DataModel.userSessionToken = userSessionToken;

                // update the global header
                RestClient.addHeader("X-Garmeza-User-Session-Token", userSessionToken);

                // the location is posted before the sequence proceeds
                PostUserLocation();
                GetApp();
            } catch (JSONException ex) {
                Logs.e(TAG, "PostUserSessionGuestResult: exception: " + ex.getMessage());

                if (initcb != null)
                    initcb.onInitFailure();
            }
        } else {
            if (initcb != null)
                initcb.onInitFailure();
        }
    }

    /**
     * Reached only after the reward step succeeds. Network stats are saved and tracking is started
     * before onInitSuccess.
     */
    private static void finishInitSequence() {

        // save the number of network calls to disk
        DataModel.saveNetworkStats();

        // send log info
        new TrackingSessionAsyncTask().execute("startSession");

        // callback to let the caller know that the library was initialized
        if (initcb != null)
            initcb.onInitSuccess();
    }

    /**
     * Maps the app orientation to a rendering mode, case-insensitively: portrait RENDER_PORTRAIT,
     * landscape RENDER_LANDSCAPE, automatic RENDER_DEFAULT. client_side_override and any other value
     * leave the current mode unchanged, and a null orientation is skipped.
     */
    private static void processAppSettings() {

        // do app orientation stuff
        String ort = DataModel.app.orientation;

        if (DataModel.app.orientation != null) {
            if (ort.equalsIgnoreCase("portrait"))
                GarmezaEngine.setRenderingMode(GarmezaEngine.RENDER_PORTRAIT);
            else if (ort.equalsIgnoreCase("landscape"))
                GarmezaEngine.setRenderingMode(GarmezaEngine.RENDER_LANDSCAPE);
            else if (ort.equalsIgnoreCase("automatic"))
                GarmezaEngine.setRenderingMode(GarmezaEngine.RENDER_DEFAULT);
            else if (ort.equalsIgnoreCase("client_side_override")) {
                // this option tells the sdk to  ignore the orientation setting as specified
                // in the portal and rely on the overriding settings done
                // in the application itself
            }
        }
    }

    /**
     * Only stored here. It is sent when PostUserLocation runs, so it must be set before the guest
     * session step to be included.
     */
    public static void setLocation(String locationJsonStr) {
        Log.v(TAG, "setLocation: " + locationJsonStr);
        InitSequence.locationJsonStr = locationJsonStr;
    }

    // The start method initializes the library
    public static void start(Device newDevice, String newAppKey, final IInitializationCallback initcb) {
        InitSequence.device = newDevice;
        InitSequence.appKey = newAppKey;
        // The callback may be null, and every report checks for that.
        InitSequence.initcb = initcb;

        garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();

        // Built before the cache check even though only the session request sends it. The app
        // secret header below is added before any request, so every call in the chain carries it.
        HashMap<String, Object> deviceData = InitSequence.device.getHashMapRepresentation();

        // Add the apps secret to the header
        RestClient.addHeader("X-Garmeza-App-Secret", InitSequence.appKey);

        // the session is initialized with the  device information...
        // let's check to see if there is an existing session key first, but
        // if not then make a network call to get the session data...
        String apiSessionToken = PreferencesHandler.getString("com.garmeza.sdk.api_session_token", GarmezaEngine.getInstance().getApplicationContext());

        // if there is an api session token then make the next call in the sequence
        // using cached data...
        if (apiSessionToken != null) {
            // A stored API session token is reused as is, and the session request is skipped.
            DebugLog("InitSequence: start - cached api session token");

            // update the data model
            DataModel.apiSessionToken = apiSessionToken;

            // update the global header
            RestClient.addHeader("X-Garmeza-API-Session-Token", apiSessionToken);

            GetSettings();
        }
        // there is no api session token so make the network call
        else {
            DebugLog("InitSequence: start - GetSession");

            IRESTCallback restResultsCallback = new IRESTCallback() {
                @Override
                public void restResult(RestResult result) {
                    GetSessionResult(result);
                }
            };

            // The return value is ignored, so the session request is always sent on this path.
            DataModel.updateNetwork(GarmezaApi.INIT_API_SESSION_URL.toString());

            new RESTGetSessionTask(restResultsCallback).execute(new Map[]{deviceData});
        }
    }
}
