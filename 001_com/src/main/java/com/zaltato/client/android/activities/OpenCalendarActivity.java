/*
 * Shows a transparent layout and at once starts ContainerActivity with FLAG_ACTIVITY_CLEAR_TOP, so
 * an existing container instance in the task is brought forward instead of a second one being
 * stacked.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zaltato.client.android.R;

public class OpenCalendarActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transperent_layout);
        Intent nxrCalendarContainerIntent=new Intent(getApplicationContext(),ContainerActivity.class);
        nxrCalendarContainerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies every incoming extra unchanged, so the container receives whatever keys the
        // caller set.
        nxrCalendarContainerIntent.putExtras(getIntent().getExtras());
        startActivity(nxrCalendarContainerIntent);
    }
}
