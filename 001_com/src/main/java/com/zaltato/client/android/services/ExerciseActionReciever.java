/*
 * Receives exercise control broadcasts and passes each one to the application-wide
 * ZaltatoApplication.wearableExerciseMessage object. A thread action only copies elapsed time and
 * duration from the intent extras into static fields. Pause, resume, stop, submit and flash-fit
 * actions each call one method on that shared object. The public static fields are process-wide
 * state that other classes can read.
 */
package com.zaltato.client.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.components.WearableExerciseMessage;

public class ExerciseActionReciever extends BroadcastReceiver {
    public static final String ACTION_PAUSE             = "com.zaltato.client.android.action_pause";
    public static final String ACTION_RESUME            = "com.zaltato.client.android.action_resume";
    public static final String ACTION_STOP              = "com.zaltato.client.android.action_stop";
    public static final String ACTION_FLASH_FIT         = "com.zaltato.client.android.action_falshfit";
    public static final String ACTION_THREAD            = "com.zaltato.client.android.action_thread";
    public static final String ACTION_SUBMIT            = "com.zaltato.client.android.action_submit";

    /**
     * This field and CurrentPausedTime are written only by the thread action; currentSecs and
     * ActivityName are never assigned in this class.
     */
    public static long msgRecievedTime = 0;
    public static long currentSecs = 0;
    public static long CurrentPausedTime = 0;
    public static String ActivityName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            // This is a separate if, not part of the chain below, so a thread action stores its
            // values and then matches no later branch.
            if (ExerciseActionReciever.ACTION_THREAD.equals(action)) {
                Bundle bundle = intent.getExtras();
                // getLong yields 0 when the key is absent from the extras.
                msgRecievedTime = bundle.getLong("elepsedTime");
                CurrentPausedTime = bundle.getLong("duration");
            }

            // Each branch casts the shared static field, so it must hold a WearableExerciseMessage
            // or the cast throws ClassCastException.
            if (ExerciseActionReciever.ACTION_PAUSE.equals(action)) {
                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).Pause();
            }
            else if (ExerciseActionReciever.ACTION_RESUME.equals(action)) {
                // Takes the activity name and elapsed milliseconds from ListenerService, not from
                // this class's ActivityName and currentSecs fields.
                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).ResumeActivity(ListenerService.ActivityName, ListenerService.currentMillis);
            }
            else if (ExerciseActionReciever.ACTION_STOP.equals(action)) {
                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).StopActivity();
            }
            else if (ExerciseActionReciever.ACTION_SUBMIT.equals(action)) {
                Log.e("", "-----> submit action");
                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).submitActivity();
            }
            else if (ExerciseActionReciever.ACTION_FLASH_FIT.equals(action)) {
                // The flag on ListenerService is set before the request is sent, not after.
                ListenerService.loading = true;
                ((WearableExerciseMessage) ZaltatoApplication.wearableExerciseMessage).FlashFitRequest();
            }
        }
    }

}
