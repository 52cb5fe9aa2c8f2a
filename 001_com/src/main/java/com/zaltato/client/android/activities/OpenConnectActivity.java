/*
 * Forwards a connect request: it shows a transparent layout, reads the "open_connect" and
 * "m_points" flags from its intent, and starts ContainerActivity with FLAG_ACTIVITY_CLEAR_TOP
 * carrying both flags, so an existing container instance is brought forward instead of duplicated.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zaltato.client.android.R;

/**
 * The Class OpenConnectActivity.
 */
public class OpenConnectActivity extends ActionBarActivity {

    private boolean open_connect=false;
    private boolean has_mPoints=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transperent_layout);
        // Each flag stays false unless its extra is present, and both are always sent, so the
        // container gets explicit values.
        if(getIntent().hasExtra("open_connect")){
            open_connect= getIntent().getBooleanExtra("open_connect", false);
        }
        if(getIntent().hasExtra("m_points")){
            has_mPoints= getIntent().getBooleanExtra("m_points", false);                
        }
        Intent containerIntent=new Intent(getApplicationContext(),ContainerActivity.class);
        containerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        containerIntent.putExtra("open_connect", open_connect);
        containerIntent.putExtra("m_points", has_mPoints);
        startActivity(containerIntent);
    }
}
