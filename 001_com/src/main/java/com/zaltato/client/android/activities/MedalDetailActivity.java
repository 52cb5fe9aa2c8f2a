/*
 * Shows one medal passed in as a serialized intent extra: its long description, a large image, and
 * a Socialize action bar bound to an entity keyed by the medal's name. onCreate reads the screen
 * metrics, wires the action bar and its listener, builds the image options, and then calls
 * showMedalDetail. showMedalDetail picks the image source and loads it asynchronously, sized to
 * the screen. Socialize callbacks arrive at the handler, which may open a Facebook permission
 * screen; onActivityResult receives its result, refreshes the action bar and clicks one of its
 * buttons. onResume and onPause bracket an analytics session and log a view event titled from the
 * action bar helper that showMedalDetail creates.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.components.RecyclingImageView;
import com.zaltato.client.android.constants.SocializeConstants;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.socialize.SocializeListner.SocializeActionBarListner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlanix.entity.Entity;
import com.lorlanix.ui.actionbar.ActionBarButton;
import com.lorlanix.ui.actionbar.ActionBarLayoutView;
import com.lorlanix.ui.actionbar.ActionBarOptions;
import com.lorlanix.ui.actionbar.ActionBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity which shows details of medals
 */
public class MedalDetailActivity extends ActionBarActivity {
    /**
     * Prefix joined with the medal's name to form the Socialize entity key, so each medal name
     * maps to its own entity.
     */
    private static final String ENTITY_KEY_BASE = "http://zaltato.com/medals/";
    private RecyclingImageView imgMedalDetail;
    private Medal medal;
    /**
     * Filled with the default display's metrics in onCreate, before showMedalDetail reads
     * widthPixels to size the image.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Built in onCreate with memory and disk caching off and placeholders for an empty URI, a
     * failure and loading; it must exist before showMedalDetail runs.
     */
    DisplayImageOptions largeImageLoaderDefaultOptions;
    private TextView txtMedalDescription;
    /**
     * Created in showMedalDetail; onResume reads its header view to title the analytics event.
     */
    private NxrActionBarMenuHelper mActionBarHelper;

    /**
     * Receives callbacks posted by the Socialize action bar listener once onCreate registers this
     * handler. FACE_BOOK_PERMISSION_REQUIRED opens the Facebook permission screen with request
     * code 202, which onActivityResult matches.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case SocializeConstants.FACE_BOOK_PERMISSION_REQUIRED:
                
                getZaltatoApplication().showFacebookPermissionRequestActivity(MedalDetailActivity.this, 202);
                
                break;
            }
        }
    };

    private ZaltatoApplication getZaltatoApplication() {
        return (ZaltatoApplication) getApplication();
    }

    /**
     * Mixes the parameter with the field this.medal; onCreate passes the field, so both are the
     * same object. Any exception aborts the remaining steps, is logged, and shows the no-image
     * placeholder.
     */
    private void showMedalDetail(Medal medal) {

        try {

            // Getting Medal Details from Model
            mActionBarHelper = new NxrActionBarMenuHelper(this, medal.displayName, true);
            txtMedalDescription.setText(medal.longDescription);
            imgMedalDetail.setImageBitmap(null);
            // A medal with no name hides both the background and the image view here. A successful
            // download later makes the image visible again but leaves the background hidden.
            if(this.medal.name==null||this.medal.name.equals("")){
                findViewById(R.id.imgMedalbackground).setVisibility(View.GONE);
                imgMedalDetail.setVisibility(View.GONE);
            }
            String imageURL = null;
            // When settings are loaded, their image base is used and cached in preferences.
            // Otherwise the last cached base is reused, so images can still resolve when settings
            // are unavailable.
            if (Factory.getApplicationSettings() != null) {
                imageURL = Factory.getApplicationSettings().webLocationOfImages + medal.imageLink;
                PreferenceHelper.putStringPreference(this, "displayPrefs",
                        "webLocationOfImages", Factory.getApplicationSettings().webLocationOfImages);
            } else {
                imageURL = PreferenceHelper.getStringPreference(this, "displayPrefs",
                        "webLocationOfImages", "") + medal.imageLink;
            }
            // The "bonus" medal uses a bundled drawable instead of a download. A null imageLink
            // throws here and is handled by the catch.
            if (!medal.imageLink.equals("bonus")) {
                // Requests the large variant, e.g. base + "gold.png" becomes base +
                // "gold_large.png"; every ".png" occurrence in the URL is replaced.
                String largeimageURL = imageURL.replace(".png", "_large.png");
                // On a 1080-pixel-wide screen this gives (int)(1080 * 0.9) = 972, so the loader
                // targets a 972x972 bitmap.
                int targetWidth = (int) (dm.widthPixels * 0.9F); // getting 90% screen width for image
                imgMedalDetail.setTag(largeimageURL);
                ImageSize imageSize = new ImageSize(targetWidth, targetWidth); // squared,Set size of image
                ImageLoader.getInstance().loadImage(largeimageURL, imageSize, largeImageLoaderDefaultOptions,
                        new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        imgMedalDetail.setImageResource(R.drawable.loading_image_medal);
                    }
                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        imgMedalDetail.setImageResource(R.drawable.no_image_medal);
                    }
                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        // Reads the field through the outer instance rather than the parameter.
                        // The callback runs after loading, so it repeats the empty-name check that
                        // hides the background.
                        if(MedalDetailActivity.this.medal.name==null||MedalDetailActivity.this.medal.name.equals("")){
                            findViewById(R.id.imgMedalbackground).setVisibility(View.GONE);
                        }
                        imgMedalDetail.setImageBitmap(arg2);
                        imgMedalDetail.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        //Do nothing
                    }
                });
            }
            else{
                // Bonus medals show the bundled drawable alone, with the background view hidden.
                findViewById(R.id.imgMedalbackground).setVisibility(View.GONE);
                imgMedalDetail.setImageResource(R.drawable.bonus);
                imgMedalDetail.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imgMedalDetail.setImageResource(R.drawable.no_image_medal);
            imgMedalDetail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 202){
            // A null result intent counts as not granted. The extra key must match the sender's
            // spelling exactly.
            boolean isPermissionGranted = data != null && data.getBooleanExtra("requestSatatus", false);
            // Both the result code and the extra must confirm the grant before the action bar is
            // touched.
            if(resultCode == FacebookPermissionRequestActivity.RESULT_PERMISSION_GRANTED && isPermissionGranted){
                if(SocializeActionBarListner.getActionBarView() != null){
                    SocializeActionBarListner.getActionBarView().refresh();
                    try {
                        // Reaches into the Socialize view tree: its first child is expected to be
                        // the layout, and that layout's third child (index 2) is the button
                        // clicked after the grant. A cast or lookup failure is only logged.
                        ActionBarLayoutView mainUI = (ActionBarLayoutView) SocializeActionBarListner.getActionBarView().getChildAt(0);
                        if(mainUI != null){
                            ActionBarButton button = (ActionBarButton)mainUI.getChildAt(2);
                            if(button != null)
                                button.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics must be read before showMedalDetail computes the image width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The launching intent must carry a serialized Medal under "medal", because the next line
        // dereferences medal.name.
        this.medal = (Medal) getIntent().getSerializableExtra("medal");
        // Socialize: Get Entity for the medal
        Entity entity = Entity.newInstance(MedalDetailActivity.ENTITY_KEY_BASE + this.medal.name, this.medal.displayName);
        ActionBarOptions options = new ActionBarOptions();
        // The layout is set here, after the entity is built but before any findViewById call,
        // which would otherwise return null.
        setContentView(R.layout.activity_medal_detail);
        // Socialize: Set Entity Object
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.socializeActionBar);
        actionBar.setEntity(entity);
        // Socialize: Assign Actionbar listener and callback handler
        actionBar.setActionBarListener(SocializeActionBarListner.getActionBarListener());
        // Registers this activity's handler and context with the static Socialize listener, so
        // callbacks such as the Facebook permission request are posted here.
        SocializeActionBarListner.setCallBackHandler(handler);
        SocializeActionBarListner.setContext(this);
        options.setBackgroundColor(Color.parseColor("#222222"));
        actionBar.setActionBarOptions(options);
        actionBar.refresh();
        txtMedalDescription = (TextView) this.findViewById(R.id.txtMedalDetail);
        imgMedalDetail = (RecyclingImageView) this.findViewById(R.id.imgMedalDetail);;
        largeImageLoaderDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(false)
                .showImageForEmptyUri(R.drawable.no_image_medal)
                .showImageOnFail(R.drawable.no_image_medal)
                .showStubImage(R.drawable.loading_image_medal).build();
        // Runs last, once the views, metrics and image options it relies on are all set.
        showMedalDetail(this.medal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
        // The up/home button closes this screen; every other item goes to the superclass, whose
        // result is returned.
        case android.R.id.home: {
            this.finish();
            break;
        }
        default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session opened in onResume, so each resume/pause pair brackets one
        // session.
        FlurryHelper.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryHelper.startSession(this);
        Map<String, String> params = new HashMap<String, String>();
        // The event is still logged without a header view, just without a title parameter.
        if (mActionBarHelper.getHeaderView() != null) {
            params.put("title", mActionBarHelper.getHeaderView().getText().toString());
        }
        FlurryHelper.logEvent("V:Medal", params);
    }
}
