/*
 * Relays events from a paired wearable into broadcasts that only this app's own receivers get. A
 * data item whose URI contains "/exercise/item" becomes a start-exercise broadcast that carries
 * the item's fields. A message is matched by its exact path against the PATH constants and re-sent
 * with an "action" extra. Pause, stop and submit go to a background receiver action when the
 * static background flag is set, and to the fragment's action otherwise. The simple-request path
 * sends no broadcast: it replies at once through the shared static wearable message object, using
 * the current exercise's name and duration.
 */
package com.zaltato.client.android.wearablemessagin;

import android.content.Intent;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.constants.ExerciseData;
import com.zaltato.client.android.entities.SavedActivitiesController;
import com.zaltato.client.android.fragments.ExerciseFragment;

import java.util.Iterator;

/**
 * Both callbacks only translate and forward. Deciding what pause, stop or start means is left to
 * whichever receiver gets the broadcast.
 */
public class ListenerService extends WearableListenerService {


    /**
     * The cast requires the app's Application class to be ZaltatoApplication.
     */
    private ExerciseData getExerciseData() {
        ZaltatoApplication app = (ZaltatoApplication) getApplication();
        return app.getExerciseDataInstance();
    }

    /**
     * Messages are compared with equals, so each path the wearable sends must match one of these
     * strings exactly; a path that matches none of them is ignored.
     */
    public static final String PATH_NOTIFICAITON_Change = "com.zaltato.client.android.exercisenotiification_Change";
    public static final String PATH_NOTIFICAITON_Pause = "com.zaltato.client.android.exercisenotiification_Pause";
    public static final String PATH_NOTIFICAITON_submit = "com.zaltato.client.android.exercisenotiification_submit";
    public static final String PATH_NOTIFICAITON_Stop = "com.zaltato.client.android.exercisenotiification_Stop";
    public static final String PATH_NOTIFICAITON_Resume = "com.zaltato.client.android.exercisenotiification_Resume";
    public static final String PATH_NOTIFICAITON_ExerciseList = "com.zaltato.client.android.exercisenotiification_ExerciseList";
    public static final String PATH_NOTIFICAITON_Start = "com.zaltato.client.android.exercisenotiification_Start";
    public static final String PATH_NOTIFICAITON_Simple_Request = "com.zaltato.client.android.exercisenotiification_request";
    public static final String PATH_NOTIFICAITON_FlashMob = "com.zaltato.client.android.exercisenotiification_Flashmobcount";

    public static final int NOTIFICTIONTION_ID = 353512;
    SavedActivitiesController savedActivitiesController;

    long CurrentPausedTime = 0l;
    long currentelepsed = 0l;

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {


        DataEvent event;
        // Every event in the buffer is examined. Matching uses contains on the whole URI string,
        // so any item whose URI includes "/exercise/item" anywhere is handled, whatever node sent
        // it.
        Iterator<DataEvent> it = dataEventBuffer.iterator();
        while (it.hasNext()) {
            event = it.next();
            if (event.getDataItem().getUri().toString().contains("/exercise/item")) {
                DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                String exerciseName = dataItem.getDataMap().getString("exerciseName");
                String exerciseDisplayName = dataItem.getDataMap().getString("ExerciseDisplayName");
                float exercvise_at = dataItem.getDataMap().getFloat("ExerciseAT");
                int exercise_dp = dataItem.getDataMap().getInt("ExerciseDP");
                boolean isDistBased = dataItem.getDataMap().getBoolean("ExerciseIsDistanceBased");

                // The extra keys here are the ones the receiver reads back when its action is
                // "startExercise".
                Intent intent = new Intent("com.zaltato.client.android.startexercise");
                intent.putExtra("exerciseName", exerciseName);
                intent.putExtra("ExerciseDisplayName", exerciseDisplayName);
                intent.putExtra("ExerciseAT", exercvise_at);
                intent.putExtra("ExerciseDP", exercise_dp);
                intent.putExtra("ExerciseIsDistanceBased", isDistBased);
                intent.putExtra("action", "startExercise");
                // Restricting the package keeps the broadcast inside this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            }


        }

    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {


        // The superclass call comes first; every branch below then depends only on the message
        // path.
        super.onMessageReceived(messageEvent);

        //determine whether path is recognized
        if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Pause)) {

            // The static flag picks the target. The background receiver gets its own action
            // string, and the visible exercise fragment gets EXERCISE_ACTION.
            if (ZaltatoApplication.isExerciseRunInBackground) {

                Intent intent = new Intent("com.zaltato.client.android.pausefrobackground");
                intent.putExtra("action", "pause");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            } else {

                Intent intent = new Intent(ExerciseFragment.EXERCISE_ACTION);
                intent.putExtra("action", "pause");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Stop)) {

            if (ZaltatoApplication.isExerciseRunInBackground) {

                Intent intent = new Intent("com.zaltato.client.android.stopfrombackground");
                intent.putExtra("action", "stop");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            } else {


                Intent intent = new Intent(ExerciseFragment.EXERCISE_ACTION);
                intent.putExtra("action", "stop");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }


        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_submit)) {

            if (ZaltatoApplication.isExerciseRunInBackground) {

                // Submit in the background reuses the stop action string and differs only in its
                // "action" extra, so the receiver must look at the extra to tell the two apart.
                Intent intent = new Intent("com.zaltato.client.android.stopfrombackground");
                intent.putExtra("action", "submit");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            } else {


                Intent intent = new Intent(ExerciseFragment.EXERCISE_ACTION);
                intent.putExtra("action", "submit");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

            }


        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Resume)) {

            // Resume is always sent to the fragment, whatever the background flag says.
            Intent intent = new Intent(ExerciseFragment.EXERCISE_ACTION);
            intent.putExtra("action", "resume");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);


        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_FlashMob)) {

            // The "action" value here must match the string the receiver tests for exactly,
            // spelling included.
            Intent intent = new Intent("com.zaltato.client.android.flashfitfrobackground");
            intent.putExtra("action", "falshfitmob");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);


        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_ExerciseList)) {


            Intent intent = new Intent("com.zaltato.client.android.requestforexerciselist");
            intent.putExtra("action", "exerciselist");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

        } else if (messageEvent.getPath().equals(PATH_NOTIFICAITON_Simple_Request)) {


            // The reply is chosen by isExercising. While exercising, ResumeActivity is sent;
            // otherwise Pause is sent. Both carry the display name and the duration in
            // milliseconds, and the cast assumes the static field holds a WearableExerciseMessage.
            ExerciseData data = getExerciseData();
            if (ZaltatoApplication.isExercising) {


                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).ResumeActivity(data.getDisplayName(), data.getExerciseDurationMillis());


            } else {

                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).Pause(data.getDisplayName(), data.getExerciseDurationMillis());

            }

        }

    }


}
