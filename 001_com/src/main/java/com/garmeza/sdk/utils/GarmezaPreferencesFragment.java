/*
 * A preference fragment for API level 11 and up that logs its creation through Logs and does
 * nothing else.
 */
package com.garmeza.sdk.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GarmezaPreferencesFragment extends PreferenceFragment {

    private static String TAG = "Garmeza GarmezaPreferencesFragment";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logs.v(TAG, "onCreate");
    }
}
