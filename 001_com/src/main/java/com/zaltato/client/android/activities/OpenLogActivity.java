/*
 * Forwards a log request: it shows a transparent layout, reads the "open_log" and "m_points" flags
 * from its intent, and starts ContainerActivity with FLAG_ACTIVITY_CLEAR_TOP carrying both flags,
 * so an existing container instance is brought forward instead of duplicated.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zaltato.client.android.R;

/**
 * The Class OpenLogActivity.
 */
public class OpenLogActivity extends ActionBarActivity {

    private boolean open_Log=false;
    private boolean has_mPoints=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transperent_layout);
        // Each flag stays false unless its extra is present, and both are always sent, so the
        // container gets explicit values.
        if(getIntent().hasExtra("open_log")){
            open_Log= getIntent().getBooleanExtra("open_log", false);
        }
        if(getIntent().hasExtra("m_points")){
            has_mPoints= getIntent().getBooleanExtra("m_points", false);                
        }
        Intent containerIntent=new Intent(getApplicationContext(),ContainerActivity.class);
        containerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        containerIntent.putExtra("open_log", open_Log);
        containerIntent.putExtra("m_points", has_mPoints);
        startActivity(containerIntent);
    }
}
