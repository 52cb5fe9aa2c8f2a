/*
 * Handles the broadcasts sent by the listener service and dispatches on their "action" extra.
 * "startExercise" opens ContainerActivity with the exercise extras. "exerciselist" runs
 * SendExerciseList, which pushes the complete and recent exercise lists to the wearable.
 * "falshfitmob" runs workoutFriendTask, which asks the server for friends in the current session
 * and pushes the count and list to the wearable. "pause" and "stop" reopen the current exercise
 * through the application. Each onReceive stores its context in con, and the inner tasks and
 * helpers all read it, so onReceive must run before any of them. Results reach the wearable as
 * Gson JSON through the static message object, and only on SDK above 16 when that object is
 * non-null.
 */
package com.zaltato.client.android.wearablemessagin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.entities.Exercise;
import com.zaltato.client.android.entities.Item;
import com.zaltato.client.android.entities.RecentExercises;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.fragments.MainFragment;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.LocationHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearableBroadcasteReciever extends BroadcastReceiver {


    /**
     * The constructor reads con, so the task must be created after onReceive has set it.
     */
    public class workoutFriendTask extends AsyncTask<String, Void, String> {

        Date startTime;
        LocationHelper locationHelper;
        String excerciseName;

        public workoutFriendTask(Date startTime, String exerciseName) {

            this.excerciseName = exerciseName;
            this.startTime = startTime;
            locationHelper = new LocationHelper(con);

            Log.d("", "-----> cmes constriuctor");

        }


        @Override
        protected String doInBackground(String... params) {

            FlurryHelper.logEvent("V:FriendsWorkingOutWith");

            String result = null;
            // ask the server for friends working out in the current session
            String sessionId = PreferenceHelper.getStringPreference(con,
                    "exerciseActivityCount",
                    "sessionStartId");
            String request = Model.getWebserviceCallUrl("exerciseSessionStart");
            String uuid = PreferenceHelper.getStringPreference(con,
                    "UserPreferences", "uuid");
            String url = request + "/" + sessionId;

            JSONObject friendsStates = new JSONObject();


            try {

                // The request body is {"getFriends":"y"}, sent by PUT together with the stored
                // uuid.
                friendsStates.put("getFriends", "y");


                result = WebServiceHelper.INSTANCE.putOnWebService(url, uuid,
                        friendsStates.toString());


                // The raw response is saved under "friendsList" before it is parsed. If any
                // exception is thrown before result is assigned, null is returned.
                saveStringPreference("exerciseActivityCount",
                        "friendsList", result);


            } catch (JSONException e) {
                e.printStackTrace();


            } catch (ClientProtocolException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("", "----> reuslt=" + result);


            return result;
        }


        final int VALID_LOCATION_TIME_PERIOD = 10;


        @Override
        public void onPostExecute(String result) {


            Log.d("", "----> response false=" + result);

            // A null result tells the wearable of the failure with a count of "-1" and no list.
            if (result != null) {

                // prepareItems sets mobCount as a side effect, so it has to run before mobCount is
                // read just below.
                ArrayList<Item> list = prepareItems(result);

                Log.d("", "-----> count" + mobCount);
                // The check SDK_INT > 16 means the update is sent only on API 17 and above.
                if (Build.VERSION.SDK_INT > 16) {
                    if (ZaltatoApplication.wearableExerciseMessage == null)
                        return;
                    Gson gson = new Gson();
                    ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).FlashMobUpdate(mobCount + "", gson.toJson(list));

                }


            } else {

                if (Build.VERSION.SDK_INT > 16) {
                    if (ZaltatoApplication.wearableExerciseMessage == null)
                        return;
                    ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).FlashMobUpdate("-1", null);

                }


            }


        }

    }

    /**
     * mobCount is written only by prepareItems. If parsing fails before "mobCount" is read, the
     * value from the previous run is kept.
     */
    int mobCount;


    /**
     * Expects {"mobCount":n,"friends":[...]}, where each friend has firstName, lastName, imageUrl,
     * fbID, activityName and startTime. A JSONException stops parsing and returns the items added
     * so far. For example, with two friends where the second lacks lastName, the result is a
     * one-item list.
     */
    private ArrayList<Item> prepareItems(String result) {


        ArrayList<Item> items = new ArrayList<Item>();
        try {


            JSONObject jsonObj = new JSONObject(result);
            mobCount = jsonObj.getInt("mobCount");
            JSONArray jsonArry = jsonObj.getJSONArray("friends");


            if (jsonArry != null) {
                for (int i = 0; i < jsonArry.length(); i++) {

                    JSONObject obj = jsonArry.getJSONObject(i);


                    items.add(new Item(obj
                            .getString("firstName"), obj.getString("lastName"), obj
                            .getString("imageUrl"), obj.getString("fbID"), null, obj.getString("activityName"), obj.getString("startTime")));

                }

            }

        } catch (JSONException e) {


        }

        return items;

    }


    private void saveStringPreference(String prefName, String prefId, String value) {

        PreferenceHelper.putStringPreference(con, prefName, prefId, value);

    }

    private ZaltatoApplication getZaltatoApplication() {
        return (ZaltatoApplication) con.getApplicationContext();
    }

    /**
     * startExercise and stopExercise differ only in the two booleans they pass (true,false here,
     * false,true in stopExercise). With a null exercise, neither does anything.
     */
    private void startExercise(Exercise exercise, String sessionActivityType) {

        ZaltatoApplication application = getZaltatoApplication();
        if (exercise != null)
            application.showExerciseActivityFromBroadCast(con,
                    exercise, false,
                    true, false, sessionActivityType);

    }

    private void stopExercise(Exercise exercise, String sessionActivityType) {

        ZaltatoApplication application = getZaltatoApplication();
        if (exercise != null)
            application.showExerciseActivityFromBroadCast(con,
                    exercise, false,
                    false, true, sessionActivityType);

    }

    /**
     * These strings reach the application as the sessionActivityType argument.
     */
    public static String pause = "pausebackground";
    public static String stop = "stopbackground";
    public static String flashfit = "flashfitfrobackground";

    /**
     * con is replaced on every onReceive and is shared with the inner tasks that run later.
     */
    Context con;
    RecentExercises recentExercises;
    ArrayList<Exercise> completeExerciseList;
    ArrayList<Exercise> recentExerciseList;
    SavedActivitiesController savedActivitiesController;

    @Override
    public void onReceive(Context context, Intent intent) {


        try {


            con = context;
            String activityName = "Walking";

            try {
                // The controller is fetched once for each receiver instance, and a failure to
                // fetch it is ignored here.
                if (savedActivitiesController == null) {

                    savedActivitiesController = SavedActivitiesController.getInstance(context);
                }
            } catch (Exception e) {

            }

            // activityName defaults to "Walking". It is replaced by the stored
            // progressActivityName only when an activity is in progress and the stored value is
            // non-empty.
            if (savedActivitiesController.isActivityInProgress()) {
                activityName = PreferenceHelper.getStringPreference(
                        context,
                        "exerciseActivityCount",
                        "progressActivityName", "");
                if (activityName.equals(""))
                    activityName = "Walking";
            }

            // If the "action" extra is missing, equals throws and the outer catch ends handling
            // without doing anything.
            if (intent.getStringExtra("action").equals("startExercise")) {

                Log.e("", "---> start exercise received from wearable");
                String exerciseName = intent.getStringExtra("exerciseName");
                String exerciseDisplayName = intent.getStringExtra("ExerciseDisplayName");
                float exercvise_at = intent.getFloatExtra("ExerciseAT", 0.0f);
                int exercise_dp = intent.getIntExtra("ExerciseDP", 0);
                boolean isDistBased = intent.getBooleanExtra("ExerciseIsDistanceBased", false);

                Intent activityIntent = new Intent(con, ContainerActivity.class);
                // NEW_TASK is required because the activity is started from a receiver context and
                // not from an activity. CLEAR_TOP with SINGLE_TOP reuses an existing
                // ContainerActivity on top of the stack instead of stacking a new one.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activityIntent.putExtra("exerciseName", exerciseName);
                activityIntent.putExtra("ExerciseDisplayName", exerciseDisplayName);
                activityIntent.putExtra("ExerciseAT", exercvise_at);
                activityIntent.putExtra("ExerciseDP", exercise_dp);
                activityIntent.putExtra("ExerciseIsDistanceBased", isDistBased);
                activityIntent.putExtra("startExerciseFromWearable", true);

                con.startActivity(activityIntent);


            } else if (intent.getStringExtra("action").equals("exerciselist")) {

                // The preference is set before the list is sent, whether or not the send later
                // succeeds.
                PreferenceHelper.putBooleanPreference(con,"achievements","AchievementWearable",true);
                new SendExerciseList().execute();


            } else if (intent.getStringExtra("action").equals("falshfitmob")) {

                // If searchExerciseType returns null, reading name throws and the outer catch
                // drops the request.
                Exercise exerciseType = getDataLayer().searchExerciseType(activityName);
                Log.d("", "-----> broad cast called exercice=" + activityName);
                new workoutFriendTask(new Date(System.currentTimeMillis()), exerciseType.name).execute();

            } else if (intent.getStringExtra("action").equals("pause")) {


                // A pause is handled by reopening the exercise through the start variant, with the
                // "pausebackground" tag.
                startExercise(getDataLayer().searchExerciseType(activityName), pause);


            } else if (intent.getStringExtra("action").equals("stop")) {

                stopExercise(getDataLayer().searchExerciseType(activityName), stop);
            }
        }
        catch (Exception e)
        {

        }


    }


    /**
     * When the cached list is empty and a logged-in user with a uuid exists, the task refreshes
     * the list from the server first. In both the refresh case and the cached case, it then
     * derives the recent list from the complete list. If it is empty and no user is logged in, the
     * recent field keeps any earlier value. Gson serialises a null list as "null".
     */
    public class SendExerciseList extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            String uuid = PreferenceHelper.getStringPreference
                    (con, "UserPreferences", "uuid", "");
            completeExerciseList = getDataLayer().getExerciseTypesList();

            try {
                if (completeExerciseList == null || completeExerciseList.size() == 0) {

                    if ((uuid != null && !uuid
                            .equalsIgnoreCase("")) && MainFragment.userLoggedIn) {

                        getDataLayer().updateExerciseTypesList(uuid);
                        completeExerciseList = getDataLayer()
                                .getExerciseTypesList();

                        recentExercises = new RecentExercises(con);
                        recentExercises.updateRecentList(completeExerciseList);
                        recentExerciseList = recentExercises.recentExercises;
                    }

                } else {

                    recentExercises = new RecentExercises(con);
                    recentExercises.updateRecentList(completeExerciseList);
                    recentExerciseList = recentExercises.recentExercises;
                }

            } catch (Exception e) {
            }

            Gson gson = new Gson();
            // Sending happens on the background thread of the task and is skipped entirely when
            // the message object is null.
            if (android.os.Build.VERSION.SDK_INT > 16) {
                if (ZaltatoApplication.wearableExerciseMessage != null) {
                    ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).SendExerciseList(gson.toJson(completeExerciseList));
                    ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).SendRecentExerciseList(gson.toJson(recentExerciseList));
                }

            }
            return null;
        }
    }


    /**
     * Reads con, so it is only valid after onReceive has set the context.
     */
    protected DataLayer getDataLayer() {
        ZaltatoApplication app = (ZaltatoApplication) con.getApplicationContext();
        return app.getDataLayerInstance();
    }
}
