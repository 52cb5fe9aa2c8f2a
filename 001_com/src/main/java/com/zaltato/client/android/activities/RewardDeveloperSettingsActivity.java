/*
 * Developer screen for trying two reward SDKs: one button submits a score through KiipHelper and
 * shows the returned Kiip poptart, and the other shows a Mediabrix rewards ad. Mediabrix is
 * initialized in initComponents with this activity as its listener. onStarted loads the
 * Android_Rewards ad, onAdReady enables its button, and onAdClosed disables the button and loads
 * the next ad. Pause, resume and destroy are passed on to the Mediabrix API.
 */
package com.zaltato.client.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.helpers.KiipHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.utils.Funcs;

import java.util.HashMap;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

public class RewardDeveloperSettingsActivity extends ActionBarActivity implements IAdEventsListener
{

    private Button									buttonRewardLoad;

    private com.zaltato.client.android.helpers.NxrActionBarMenuHelper	mActionBarHelper;
    LinearLayout									rewardsDeveloperListView;
    Button sessionMBtn;

    /**
     * Bundle of orm vars passed into the MediabrixAPI.
     * 
     * Today we just need to interact with rewards.
     * 
     */
    private HashMap<String, String> createRewardsMbrixVars()
    {
        // A new map is built on each call and passed to every load of the rewards ad.
        final HashMap<String, String> ormData = new HashMap<String, String>();

        ormData.put("achievementText", "Achievement Title!");
        ormData.put("rewardText", "Zaltato Reward");

        return ormData;
    }

    private void initComponents()
    {
        
        Button kiipBtn = (Button) this.findViewById(R.id.kiipBtn);
        
        kiipBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Submits a fixed score of 100 with an empty first string argument; the outcome
                // arrives in mKiipRequestListener.
                KiipHelper.INSTANCE.submitScoreToLeaderBoard(RewardDeveloperSettingsActivity.this, "", "Zaltato", 100.0, mKiipRequestListener);
            }
        });
        
        // MEDIABRIX INTEGRATION STARTS HERE
        
        buttonRewardLoad = (Button) findViewById(R.id.mediabrixBtn);

        // add mediabrix, Do initialization and register listener.
        final MediabrixAPI mediabrixAPI = MediabrixAPI.getInstance();
        final String manifestUrl = "http://mobile15.mediabrix.com/manifest";
        final String gameID = "YOUR_MEDIABRIX_APP_ID";
        // This activity receives the ad events. The rewards ad is not loaded here but in
        // onStarted, after the SDK reports that it has started.
        mediabrixAPI.initialize(this, manifestUrl, gameID, this);

        // Set up interaction with rewards button.
        buttonRewardLoad.setEnabled(false); // default to false.
        buttonRewardLoad.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // when the reward button is clicked it displays the rewards ad
                MediabrixAPI.getInstance().show(RewardDeveloperSettingsActivity.this, "Android_Rewards");
            }
        });

        mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_REWARD_DEVELOPER_SETTINGS, true, true);

    }

    @Override
    public void onAdClosed(final String adName)
    {
        // Closing the rewards ad disables its button until the fresh load below reaches onAdReady;
        // the reload runs whichever ad name was closed.
        if ("Android_Rewards".equals(adName))
        {
            buttonRewardLoad.setEnabled(false);
        }

        // refresh the rewards ad.
        final HashMap<String, String> ormData = createRewardsMbrixVars();
        MediabrixAPI.getInstance().load(this, "Android_Rewards", ormData);
    }

    @Override
    public void onAdReady(final String adName)
    {
        Log.d("MainActivity", "onAdReady(" + adName + ")");

        if ("Android_Rewards".equals(adName))
        {
            buttonRewardLoad.setEnabled(true);
        }
    }

    @Override
    public void onAdRewardConfirmation(final String adName)
    {
    }

    @Override
    public void onAdUnavailable(final String adName)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards_developer_settings);

        initComponents();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public void onDestroy()
    {
        // Each lifecycle call is passed to the Mediabrix instance before the superclass handling,
        // or after it on destroy.
        MediabrixAPI.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        MediabrixAPI.getInstance().onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        MediabrixAPI.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    public void onStarted(final String adName)
    {
        
        // load the rewards ad once mediabrix has started.
        final HashMap<String, String> ormData = createRewardsMbrixVars();
        MediabrixAPI.getInstance().load(this, "Android_Rewards", ormData);
    }
    
    /**
     * On failure, shows a short toast. On success, shows the poptart if Kiip returned one, with a
     * dismiss listener that does nothing; a null poptart is ignored.
     */
    public Kiip.Callback mKiipRequestListener = new Kiip.Callback() {
        
        @Override
        public void onFailed(Kiip kiip, Exception exception) {
            Funcs.showShortToast(Funcs.getValueFromString(R.string.toast_ad_failed, getApplicationContext()),RewardDeveloperSettingsActivity.this);
        }
        
        @Override
        public void onFinished(Kiip kiip, Poptart poptart) {
            if (poptart != null) {
                poptart.show(RewardDeveloperSettingsActivity.this);
                poptart.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    };

}
