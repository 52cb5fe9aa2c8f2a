/*
 * Shows a screen that invites the user to challenge coworkers at the company named by the domain
 * of their stored email, above a grid of friend avatars, and on a button press checks that email
 * with the server before opening a company screen. initComponents finds the views, builds the two
 * message texts from the friendsCount intent extra, DisplayConstants.count and the Facebook login
 * state, and sizes the avatars. loadData and setListeners use the views it finds, so it must run
 * before them. The button starts CheckEmailAddressAsyncTask, whose result picks GetCoWorkersList
 * for a verified email or SendOneTimePasswordTask otherwise; either one opens the next activity
 * and finishes this one on success. The tasks share the outer email, nonceString and
 * mActionBarHelper fields.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.CustomGridView;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.ContactList;
import com.zaltato.client.android.entities.Coworkers;
import com.zaltato.client.android.entities.Friend;
import com.zaltato.client.android.helpers.FacebookHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Factory;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeCoworkersActivity extends BaseActivity {
    Button btnChallenge;
    CustomGridView avatars;
    AvatarGridAdapter avatarGridAdapter;
    /**
     * Static, so every instance of this activity shares one list; each loadData call replaces it
     * with the data layer's current exercise friends list.
     */
    static ArrayList<Friend> friends;
    /**
     * Assigned in initComponents. AvatarGridAdapter.getView inflates rows with it, so
     * it must be set before the grid asks for views.
     */
    LayoutInflater layoutInflater;
    /**
     * Built in initComponents with memory and disc caching and the no_avatar_image placeholder for
     * empty or failed URIs, then handed to the adapter in loadData, which passes it to every image
     * load.
     */
    DisplayImageOptions defaultOptions;
    TextView messageContent1, messageContent2, txtSkip;
    /**
     * email is read from the "displayPrefs" preference "confirm_email" and sent by every task;
     * nonceString is filled by SendOneTimePasswordTask on its worker thread and read in its
     * onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    String email, nonceString, domainName, corpSize;

    ContactList contactList;
    /**
     * Created at the end of initComponents; the tasks only show or hide its progress indicator
     * when it is non-null.
     */
    private NxrActionBarMenuHelper mActionBarHelper;
    /**
     * Pixel size for the avatar images and for the requested picture URL; stays 0 if
     * setUserAvatarWidthAndHeight fails.
     */
    private int avatarImageWidth, avatarImageHeight;



    /**
     * Runs on the thread that created the activity, so the runnable may touch the adapter
     * directly; loadData queues the runnable on it.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Makes the grid rebind its visible rows, which reruns getView and so starts new image
            // loads.
            avatarGridAdapter.notifyDataSetChanged();
        }
    };

    int initCount = 0, secondCount = 0;

    /**
     * Writes one boolean to the app's default shared preferences; commit writes synchronously
     * before returning.
     */
    private void savePreferences(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reads the "uuid" preference from "UserPreferences", using an empty string if it is absent,
     * and passes it with this activity to the data layer's updateNexercisers.
     */
    private void updateQueries() {
        String uuid = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid", "");
        final DataLayer dataLayer = getDataLayer();
        dataLayer.updateNexercisers(uuid, this);
    }

    @Override
    public void fetchData() {
        updateQueries();
    }

    /**
     * Every data access here goes through the single DataLayer held by the ZaltatoApplication
     * instance.
     */
    protected DataLayer getDataLayer() {
        return ((ZaltatoApplication) getApplication()).getDataLayerInstance();
    }

    public String getDomainName(String email) {

        String str[] = email.split("@");
        String domainName = Character.toUpperCase(str[1].charAt(0)) + str[1].substring(1);

        return domainName;
    }

    @Override
    public void initComponents() {
        // Shared flag set on entry; both server tasks clear it and set ShowConfirmAddCompany once
        // they move on to a company screen.
        DisplayConstants.ShowChallengeCoworkerPage = true;
        setContentView(R.layout.challenge_coworkers);
        Log.e("", "------> challenge Coworker");
        defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.no_avatar_image)
                .showImageOnFail(R.drawable.no_avatar_image).build();



        txtSkip = (TextView) findViewById(R.id.txtSkip);
        btnChallenge = (Button) findViewById(R.id.btnChallenge);
        messageContent1 = (TextView) findViewById(R.id.message_content1);
        messageContent2 = (TextView) findViewById(R.id.message_content2);

        layoutInflater = LayoutInflater.from(this);

        // Hidden while the texts are built and shown again near the end of this method.
        btnChallenge.setVisibility(View.GONE);
        String friendsCount = "";

        // friendsCount stays empty unless the intent supplies it. Integer.valueOf is applied to it
        // further down, and that throws NumberFormatException unless it holds a decimal integer.
        if (getIntent().hasExtra("friendsCount")) {
            friendsCount = getIntent().getStringExtra("friendsCount");
        }
        if (getIntent().hasExtra("contacts")) {
            contactList = (ContactList) getIntent().getSerializableExtra("contacts");

        }


        // The three-argument getStringPreference has no default value. Any exception from it or
        // from getDomainName is swallowed here, which leaves email or domainName as they were
        // before.
        try {
            email = PreferenceHelper.getStringPreference(
                    ChallengeCoworkersActivity.this,
                    "displayPrefs",
                    "confirm_email");

            domainName = getDomainName(email);
            Log.d("", "--->domainName " + domainName);
        } catch (Exception e) {

        }

        // The two branches build the same messageContent2. They differ in messageContent1, which
        // only the Facebook branch can base on DisplayConstants.count.
        if (FacebookHelper.isLoggedIn(ChallengeCoworkersActivity.this)) {
            int value = 0;

            int intFriendCount = Integer.valueOf(friendsCount);
            // secondCount is 0 in all of the shown code, so for friendsCount "4" value is 10 - (4
            // + 0) = 6.
            value = 10 - (intFriendCount + secondCount);
            // Friends left after DisplayConstants.count is taken away; for friendsCount "7" and
            // count 2 this is 5.
            int dynamicValue = Integer.valueOf(friendsCount) - DisplayConstants.count;
            String message1 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_1, getApplicationContext());
            String message2 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_2, getApplicationContext());
            String message3 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_3, getApplicationContext());
            // Colours the whole domain name with primary_blue; the span runs from 0 to its length
            // with no span flags.
            SpannableString ssb = new SpannableString(domainName);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)),
                    0, domainName.length(), 0);

            String message4 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_4, getApplicationContext());

            // TextUtils.concat keeps the colour span, so only the domain name is blue among the
            // four plain resource strings.
            messageContent2.setText(TextUtils.concat(message1, message2, message3, ssb, message4));
            // With a count below 1 the text is msg1_1 + friendsCount + msg1_2 whatever value is.
            // Otherwise it is msg1_a + count + msg1_b + dynamicValue + msg1_c; with friendsCount
            // "7" and count 2 that places "2" and then "5" between the strings.
            if (DisplayConstants.count < 1) {
                if (value < 1) {
                    messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_1, getApplicationContext()) + friendsCount + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_2, getApplicationContext()));
                } else {
                    messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_1, getApplicationContext()) + friendsCount + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_2, getApplicationContext()));
                }
            } else {
                if (value < 1) {
                    if (DisplayConstants.count == 1) {
                        messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_a, getApplicationContext()) + DisplayConstants.count + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_b, getApplicationContext()) + dynamicValue + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_c, getApplicationContext()));
                    } else {
                        messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_a, getApplicationContext()) + DisplayConstants.count + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_b, getApplicationContext()) + dynamicValue + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_c, getApplicationContext()));
                    }
                } else {
                    if (DisplayConstants.count == 1) {
                        messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_a, getApplicationContext()) + DisplayConstants.count + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_b, getApplicationContext()) + dynamicValue + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_c, getApplicationContext()));
                    } else {
                        messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_a, getApplicationContext()) + DisplayConstants.count + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_b, getApplicationContext()) + dynamicValue + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_c, getApplicationContext()));
                    }
                }
            }

        } else {
            // Without a Facebook login DisplayConstants.count plays no part, and messageContent1
            // is always msg1_1 + friendsCount + msg1_2.
            String message1 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_1, getApplicationContext());
            String message2 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_2, getApplicationContext());
            String message3 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_3, getApplicationContext());
            SpannableString ssb = new SpannableString(domainName);
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_blue)),
                    0, domainName.length(), 0);
            String message4 = Funcs.getValueFromString(R.string.chlnge_coworker_msg2_4, getApplicationContext());

            messageContent2.setText(TextUtils.concat(message1, message2, message3, ssb, message4));

            // Computed only to choose a branch; for friendsCount "12" it is -2, but both branches
            // set the same text.
            int value = 10 - Integer.valueOf(friendsCount);
            if (value < 1) {
                messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_1, getApplicationContext()) + friendsCount + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_2, getApplicationContext()));
            } else {
                messageContent1.setText(Funcs.getValueFromString(R.string.chlnge_coworker_msg1_1, getApplicationContext()) + friendsCount + Funcs.getValueFromString(R.string.chlnge_coworker_msg1_2, getApplicationContext()));
            }


        }


        avatars = (CustomGridView) ChallengeCoworkersActivity.this.findViewById(R.id.gridAvatar);
        avatars.setExpanded(true);
        String skip_step = Funcs.getValueFromString(R.string.chlnge_coworker_skip_step, getApplicationContext());
        // Underlines the whole skip label so that it reads as a link; clicks on it are handled in
        // setListeners.
        SpannableString content = new SpannableString(skip_step);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txtSkip.setText(content);

        btnChallenge.setVisibility(View.VISIBLE);
        // Both branches build the helper with the same "Connect for Success" title and the same
        // flags.
        if (Integer.valueOf(friendsCount) > 10) {

            mActionBarHelper = new NxrActionBarMenuHelper(this,
                    "Connect for Success",
                    true, false);

        } else {
            mActionBarHelper = new NxrActionBarMenuHelper(this,
                    "Connect for Success",
                    true, false);
        }

        // getView reads the avatar width and height for every row, so they are set here before
        // loadData attaches the adapter.
        setUserAvatarWidthAndHeight();

    }

    @Override
    public void loadData() {
        // getCount calls size() on this list, so the data layer must return a non-null list.
        friends = getDataLayer().getExerciseFriendsList();
        // The application context is passed, not the activity. Row inflation goes through the
        // layoutInflater, which was created from the activity.
        avatarGridAdapter = new AvatarGridAdapter(getApplicationContext(), friends, defaultOptions);

        avatars.setAdapter(avatarGridAdapter);
        // Queues the same runnable ten times, all with a 5000 ms delay, so about five seconds
        // later the adapter is notified ten times in a row.
        for (int i = 0; i < 10; i++) {
            handler.postDelayed(runnable, 5000);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mit) {
        boolean returnValue;
        switch (mit.getItemId()) {
            case android.R.id.home: {
                finish();
                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(mit);
                break;
            }
        }

        return returnValue;
    }

    @Override
    public void setListeners() {
        // Each click starts a new CheckEmailAddressAsyncTask with the email read in
        // initComponents, so repeated clicks run several checks.
        btnChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckEmailAddressAsyncTask()
                        .execute(email);


            }
        });

        avatars.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fires on every scroll callback. It makes every visible row rebind and start its
            // image load again, and the null check covers scrolls that arrive before loadData has
            // built the adapter.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (avatarGridAdapter != null) {
                    avatarGridAdapter.notifyDataSetChanged();
                }
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping writes ShowMainActivity, sets ShowDefaultFriendScreen and opens
                // ContainerActivity with performClick 1.
                Log.e("", "------> skipping");
                savePreferences("ShowMainActivity", true);
                DisplayConstants.ShowDefaultFriendScreen = true;
                Intent intent = new Intent(ChallengeCoworkersActivity.this, ContainerActivity.class);
                Bundle ss = new Bundle();
                ss.putInt("performClick", 1);
                intent.putExtras(ss);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ContainerActivity, if there is
                // one in the task, and removes the activities above it; finish then removes this
                // screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Fetches the coworker list for one email on a worker thread. Success is reported as the
     * string "200", and every other outcome, including any exception, as an empty string.
     */
    private class GetCoWorkersList extends
            AsyncTask<Void, Void, String> {
        ArrayList<Coworkers> responseArray;
        String response, mail;

        public GetCoWorkersList(String mail) {
            response = "";
            this.mail = "";
            responseArray = null;
            this.mail = mail;

        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                HashMap<String, Object> data = new HashMap<>();
                data.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),
                        mail.toLowerCase(Locale.getDefault()));
                Model model = new Model();
                responseArray = model.getCoWorkersList(data);
                // Any non-null list counts as success, an empty one included, and it is stored
                // through Factory.setCoworkers for the next screen to read.
                if (responseArray != null) {
                    response = "200";
                    Factory.setCoworkers(responseArray);
                }

            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {


            try {
                // An empty result fails contentEquals, so this screen stays open. On success the
                // email is saved again as "confirm_email", and the list size is passed as a
                // string, so an empty list gives "0".
                if (result.contentEquals("200")) {
                    DisplayConstants.ShowChallengeCoworkerPage = false;
                    DisplayConstants.ShowConfirmAddCompany = true;
                    int arraySize = responseArray.size();
                    Intent verifyIntent = new Intent(ChallengeCoworkersActivity.this,
                            CompanyVerifiedPageActivity.class);
                    verifyIntent.putExtra("from_connect", false);
                    PreferenceHelper.putStringPreference(
                            ChallengeCoworkersActivity.this,
                            "displayPrefs",
                            "confirm_email", email);
                    verifyIntent.putExtra("mail_id", email);
                    verifyIntent.putExtra("arraySize", arraySize + "");
                    startActivity(verifyIntent);
                    finish();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Binds one avatar row per friend and chooses a Facebook or a non-Facebook badge for it. It
     * inflates through the outer layoutInflater and reads the outer avatar size fields.
     */
    public class AvatarGridAdapter extends BaseAdapter {
        String imageUrl = "";
        private Context mContext;
        ArrayList<Friend> friendsArray;
        DisplayImageOptions defaultOptions;
        DisplayMetrics dm;

        public AvatarGridAdapter(Context mContext, ArrayList<Friend> friendsArray, DisplayImageOptions defaultOptions) {
            this.mContext = mContext;
            dm = new DisplayMetrics();
            this.friendsArray = friendsArray;

            this.defaultOptions = defaultOptions;


        }

        @Override
        public int getCount() {
            // Throws if the list passed in is null.
            return friendsArray.size();
        }

        @Override
        public Object getItem(int position) {
            return friendsArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView;
            // Reuse the recycled view when one is supplied

            if (convertView == null) {
                itemView = layoutInflater.inflate(R.layout.component_avatar_item, null, false);
            } else {
                itemView = convertView;
            }

            final ImageView imgAvatarGridItem = (ImageView) itemView.findViewById(R.id.imgAvatarGridItem);
            final ImageView imgAvatarGridSubItemNxr = (ImageView) itemView.findViewById(R.id.imgAvatarGridSubItemNxr);
            final ImageView imgAvatarGridSubItemFb = (ImageView) itemView.findViewById(R.id.imgAvatarGridSubItemFb);

            // Stored under the default tag key, which is separate from the keyed tag used below to
            // match image callbacks.
            imgAvatarGridItem.setTag(friendsArray.get(position).fbImageUrl);
            // Both sizes are 0 if setUserAvatarWidthAndHeight failed.
            ImageSize GridImageSize = new ImageSize(avatarImageWidth, avatarImageHeight);

            // A friend with a Facebook id gets the Fb badge only if that id matches an entry of
            // DisplayConstants.fbUserIds, compared trimmed and ignoring case. Every mismatch
            // before a match sets the Nxr badge, and a match sets the Fb badge and stops the loop,
            // so the last state wins.
            if (friendsArray.get(position).fbID != null) {

                if (DisplayConstants.fbUserIds != null && DisplayConstants.fbUserIds.size() > 0) {

                    for (int i = 0; i < DisplayConstants.fbUserIds.size(); i++) {
                        if (DisplayConstants.fbUserIds.get(i).trim().equalsIgnoreCase(friendsArray.get(position).fbID.trim())) {
                            imgAvatarGridSubItemNxr.setVisibility(View.GONE);
                            imgAvatarGridSubItemFb.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            imgAvatarGridSubItemFb.setVisibility(View.GONE);
                            imgAvatarGridSubItemNxr.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    imgAvatarGridSubItemFb.setVisibility(View.GONE);
                    imgAvatarGridSubItemNxr.setVisibility(View.VISIBLE);
                }
                try {

                    // Builds the Facebook Graph picture address for the friend's id with the
                    // grid's avatar size, so values of 120 and 120 ask for a 120 by 120 picture.
                    // imageUrl is an adapter field, and each path through getView assigns it
                    // before loadImage reads it.
                    imageUrl = new URL("https://graph.facebook.com/v2.1/" + friendsArray.get(position).fbID + "/picture?width=" + avatarImageWidth + "&height=" + avatarImageHeight).toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                imgAvatarGridSubItemFb.setVisibility(View.GONE);
                imgAvatarGridSubItemNxr.setVisibility(View.VISIBLE);
                // With no Facebook id the URL is cleared, so no picture from an earlier row is
                // requested.
                imageUrl = "";
            }
            // loadImage targets no view. The listener sets the bitmap on the ImageView captured
            // when this row was bound, unless the row has been bound again since.
            final Object request = new Object();
            imgAvatarGridItem.setTag(R.id.imgAvatarGridItem, request);
            ImageLoader.getInstance().loadImage(imageUrl, GridImageSize, defaultOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                            // Failures fall back to the placeholder drawable, but only while the
                            // row still shows this request.
                            if (imgAvatarGridItem.getTag(R.id.imgAvatarGridItem) != request) {
                                return;
                            }

                            imgAvatarGridItem.setVisibility(View.VISIBLE);

                            imgAvatarGridItem.setImageResource(R.drawable.no_avatar_image);

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap arg2) {
                            // Shows the loaded bitmap only if this request is still the latest one
                            // for this ImageView.
                            if (imgAvatarGridItem.getTag(R.id.imgAvatarGridItem) != request) {
                                return;
                            }
                            imgAvatarGridItem.setVisibility(View.VISIBLE);
                            imgAvatarGridItem.setImageBitmap(arg2);

                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

            return itemView;
        }
    }

    /**
     * Asks the server for a temporary password for the stored email, with the action
     * "verifyGroup". The constructor shows the action bar progress indicator, and onPostExecute
     * hides it again.
     */
    public class SendOneTimePasswordTask extends
            AsyncTask<String, Void, String> {
        Context context;

        public SendOneTimePasswordTask(Context context) {
            this.context = context;
            try {
                if (mActionBarHelper != null) {

                    mActionBarHelper.showProgressbar();


                }

            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String status = "";
            try {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(),
                        email.toLowerCase(Locale.getDefault()));
                data.put(APIConstants.APIJsonKeys.ACTION.getValue(), "verifyGroup");

                Model model = new Model();
                status = model.getTempPassword(data);
                try {
                    // A reply that contains "message" becomes "200", and any "nonceString" in it
                    // is copied to the outer field. A reply without "message" stays the raw JSON
                    // text and so fails the check in onPostExecute, and text that is not JSON
                    // gives an empty string.
                    JSONObject jsonObj = new JSONObject(status);
                    if (jsonObj.has("message")) {
                        status = "200";
                    }
                    if (jsonObj.has("nonceString")) {
                        nonceString = jsonObj.getString("nonceString");
                    }
                } catch (Exception e) {
                    status = "";
                }
            } catch (Exception e) {
                status = "";
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (mActionBarHelper != null) {

                    mActionBarHelper.hideProgressBar();

                }

            } catch (Exception e) {
            }

            // Success saves the email as "confirm_email" and opens ConfirmAddCompanyActivity with
            // the email, the nonce and from_connect false. Any other result shows the mail
            // verification error dialog and leaves this screen open.
            if (result.contentEquals("200")) {
                DisplayConstants.ShowChallengeCoworkerPage = false;
                DisplayConstants.ShowConfirmAddCompany = true;
                Intent intent = new Intent(
                        ChallengeCoworkersActivity.this,
                        ConfirmAddCompanyActivity.class);
                PreferenceHelper.putStringPreference(
                        ChallengeCoworkersActivity.this,
                        "displayPrefs",
                        "confirm_email", email);
                intent.putExtra("mail_id", email);
                intent.putExtra("nonceString", nonceString);
                intent.putExtra("from_connect", false);
                startActivity(intent);
                finish();
            } else {
                Funcs.showAlertDialog(
                        MessagesConstants.ERROR_MAIL_VERIFICATION_DESCRIPTION,
                        MessagesConstants.ERROR_MAIL_VERIFICATION_TITLE, context);
            }
        }

    }

    /**
     * Asks the verifyEmail endpoint about one address, URL-encoded as UTF-8, and sends the stored
     * uuid with the request. response stays null if the uuid lookup, the encoding or the request
     * fails.
     */
    private class CheckEmailAddressAsyncTask extends
            AsyncTask<String, Void, String> {


        String emailAddressId = "";
        String response;

        @Override
        protected String doInBackground(String... emails) {

            emailAddressId = emails[0];
            try {

                String uuid = PreferenceHelper.getStringPreference(
                        ChallengeCoworkersActivity.this,
                        "UserPreferences",
                        "uuid");
                String verifyEmailUrl = APIConstants.API_ENDPOINT + "verifyEmail?emailAddress=" + URLEncoder.encode(emailAddressId, "UTF-8");
                try {

                    response = WebServiceHelper.INSTANCE
                            .getFromWebService(verifyEmailUrl, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            return response;

        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                if (mActionBarHelper != null) {

                    mActionBarHelper.hideActionBarProgress();

                }
            } catch (Exception e) {
            }
            // A null result or a reply without "message" does nothing more apart from hiding the
            // progress indicator. Only the exact text "Verified" leads to GetCoWorkersList, and
            // any other message leads to SendOneTimePasswordTask.
            if (result != null) {
                try {
                    final JSONObject data;
                    Log.d("", "---> result " + result);
                    data = new JSONObject(result);

                    if (data.has("message")) {

                        if (data.getString("message").contentEquals("Verified")) {
                            // The outer email is used, not emailAddressId; both hold the same
                            // value, because the click handler passes email to execute.
                            new GetCoWorkersList(email).execute();
                        } else {
                            String mUrl = Funcs.concactString(APIConstants.API_ENDPOINT, "clientAction");
                            new SendOneTimePasswordTask(ChallengeCoworkersActivity.this).execute(mUrl);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


        }

        @Override
        protected void onPreExecute() {
            try {
                if (mActionBarHelper != null) {

                    mActionBarHelper.showProgressbar();
                }
            } catch (Exception e) {
            }
        }


    }


    /**
     * Reads a two-element array of width and height from Funcs. On any exception the previous
     * values remain, which are 0 on the first call.
     */
    public void setUserAvatarWidthAndHeight() {
        try {
            int values[] = Funcs.getFriendProfilePicResolution(ChallengeCoworkersActivity.this);
            avatarImageWidth = values[0];
            avatarImageHeight = values[1];

        } catch (Exception e) {

        }
    }

}
