/*
 * Sends one achievement id to the user-achievements endpoint and folds the reply into the shared
 * user model. Total LP is replaced by the server's value, earned LP is added to achieved LP, the
 * account manager gets the new and old totals, and the listener receives the raw reply. The
 * achievement is then looked up in the app's catalog. If it is found, the listener gets success
 * and, unless notifications are disabled, a notification is shown. start must run before a reply
 * is handled, because the handler reads the static fields that start sets.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GARMEZA_NOTIFICATION_CONFIGURATION;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaApi;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.Achievement;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.netutil.RESTPostUserAchievementsTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.viewcontrollers.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one achievement and applies the reply. State lives in static fields; each reply restores
 * the callback and id of its own request before the reply handler reads them.
 */
public class AchievementReachedSequence {
    private static String TAG = "Garmeza AchievementReachedSequence";

    /**
     * Set by start and reset by each reply's handler. On the success path it is called without a
     * null check, so with a null listener the call fails and control lands in the generic catch,
     * whose null check skips the failure call.
     */
    private static IAchievementReached callback = null;
    /**
     * Created on the first notification shown and then kept. Later calls only refresh its activity
     * context.
     */
    private static NotificationManager notificationManager = null;
    private static String achievementId = "";
    private static GarmezaAccountManager garmezaAccountManager = null;

    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0)
            Logs.v(TAG, String.format(msg, args));
    }

    public static void PostUserAchievementsResult(RestResult result) {
        if (result.status == 200) {
            try {
                JSONObject jsonObj = new JSONObject(result.content);

                // Saved before total_lp overwrites it, so updateUsersLp receives both the new and
                // the previous total.
                int prevTotal = DataModel.user.totalLp;

                // update the total lp
                DataModel.user.totalLp = jsonObj.getInt("total_lp");

                // since the user is being awarded a new achievement then
                // increment the achieved lp field
                int lpEarned = jsonObj.getInt("lp");
                // Achieved LP accumulates while total LP is replaced. For example, achievedLp 120
                // with a reply lp of 30 becomes 150.
                DataModel.user.achievedLp += lpEarned;

                DebugLog("User: totalLp: %d", DataModel.user.totalLp);
                DebugLog("User: achievedLp: %d", DataModel.user.achievedLp);
                DebugLog("lpEarned: %d", lpEarned);

                garmezaAccountManager.updateUsersLp(DataModel.user.totalLp, prevTotal);


                // pass a json string of notification data to the
                // calling app
                callback.onNotificationData(result.content);

                // get the achievement object for the user
                Achievement achmnt = null;
                // The achmnt == null condition stops the loop at the first case-insensitive id
                // match. If nothing matches, failure is reported even though LP and
                // onNotificationData were already applied.
                for (int i = 0; i < DataModel.app.achievements.size() && achmnt == null; i++) {
                    Achievement a = DataModel.app.achievements.get(i);

                    if (a.id.equalsIgnoreCase(achievementId))
                        achmnt = a;
                }

                // if the achievement was found then display a notification
                if (achmnt != null) {
                    callback.onGarmezaSuccess();

                    // check notification config option
                    if (GarmezaEngine.getInstance().getNotificationConfiguration() != GARMEZA_NOTIFICATION_CONFIGURATION.notify_to_disabled) {

                        if (notificationManager == null)
                            notificationManager = new NotificationManager(GarmezaEngine.getInstance().getActivityContext());
                        else
                            notificationManager.updateContext(GarmezaEngine.getInstance().getActivityContext());

                        notificationManager.showNotification(achmnt, lpEarned);
                    } else
                        DebugLog("AchievementReachedSequence: notify_to_disabled - no IAN");

                } else {
                    Logs.e(TAG, "Achievement not found!");
                    callback.onGarmezaFailed();
                }
            } catch (JSONException ex) {
                // Raised by a malformed body or a missing total_lp or lp key. Fields set before
                // the failing key keep their new values.
                Logs.e(TAG, "PostUserAchievementsResult: exception: " + ex.getMessage());

                if (callback != null)
                    callback.onGarmezaFailed();
            } catch (Exception ex) {
                // Catches any other runtime failure after parsing. As with the JSON case, model
                // updates made before it stay in place.
                Logs.e(TAG, "PostUserAchievementsResult: exception: " + ex.getMessage());

                if (callback != null)
                    callback.onGarmezaFailed();
            }
        } else {
            // A non-200 status reports failure without touching the model.
            if (callback != null)
                callback.onGarmezaFailed();
        }

    }

    public static void start(String achievementId, IAchievementReached listener) {
        DebugLog("AchievementReachedSequence: start PostUserAchievements achievementId: %s", achievementId);

        callback = listener;
        AchievementReachedSequence.achievementId = achievementId;
        garmezaAccountManager = GarmezaEngine.getInstance().getGarmezaAccountManager();

        // JSONObject.quote escapes the id, so an id such as a"b becomes "a\"b" and the body stays
        // valid JSON.
        String jsonBody = "{\"achievement_ids\": [" + JSONObject.quote(AchievementReachedSequence.achievementId) + "]}";

        // These per-request copies let a reply restore its own listener and id even if start was
        // called again before that reply arrived.
        final IAchievementReached requestListener = listener;
        final String requestId = achievementId;
        IRESTCallback restResultsCallback = new IRESTCallback() {
            @Override
            public void restResult(RestResult result) {
                callback = requestListener;
                AchievementReachedSequence.achievementId = requestId;
                PostUserAchievementsResult(result);
            }
        };

        DataModel.updateNetworkForced("POST_" + GarmezaApi.USER_ACHIEVEMENTS_URL.toString());

        new RESTPostUserAchievementsTask(restResultsCallback).execute(jsonBody);
    }
}
