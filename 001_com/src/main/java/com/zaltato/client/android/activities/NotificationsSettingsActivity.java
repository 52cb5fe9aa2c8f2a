/*
 * Builds and runs a notification-settings screen. It covers push and email switches stored as
 * local boolean preferences, subscription rows for chatter topics and medals, and per-friend watch
 * toggles. fetchData loads the user record, the chatter topics and the watched-friends list.
 * loadData then fills the switches and builds the dynamic table rows, and it needs watchingFriends
 * from fetchData. Each switch listener writes its preference and adds or removes a matching flag
 * in userInfo.enabledFeaturesFlags. onPause sends that userInfo to the server, so the listeners
 * need userInfo to be non-null.
 */
package com.zaltato.client.android.activities;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.ChatterNotificationButton;
import com.zaltato.client.android.components.NotificationButton;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.EnabledFeatures;
import com.zaltato.client.android.entities.FriendWatch;
import com.zaltato.client.android.entities.Medal;
import com.zaltato.client.android.entities.NXRTopic;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.lorlanix.SubscriptionUtils;
import com.lorlanix.entity.Entity;
import com.lorlanix.entity.Subscription;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.subscription.SubscriptionCheckListener;
import com.lorlanix.listener.subscription.SubscriptionResultListener;
import com.lorlanix.notifications.SubscriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsSettingsActivity extends BaseActivity
{
    /**
     * User record loaded in fetchData; the switch listeners change its enabledFeaturesFlags and
     * onPause passes it to UpdatePreferencesOnServer.
     */
    UserInfo userInfo;

    boolean doUpdate = false;

    Switch btnAllowNudges;
    Switch btnAppPromotionEmail;
    Switch btnCoWorkerPush;
    Switch btnCoWorkerEmail;
    Switch btnDailyReports;
    Switch btnFriends;
    Switch btnFriendsEmail;
    Switch btnIn_AppAlerts;
    Switch btnLeaderboard;
    Switch btnMedalAlerts;
    TableRow rowCoworker, rowCoWorker2;
    View line1, line2;
    ScrollView scrollBarNotificationSettings;

    /**
     * Starts empty so populateNotificationSettings adds nothing if loadData fails before replacing
     * it with the stored chatter topics.
     */
    List<NXRTopic> mTopics = new ArrayList<NXRTopic>();
    /**
     * Number of medal rows added so far by subscription callbacks; it decides whether the medal
     * heading row is shown.
     */
    int medalSubscriptionCount = 0;
    /**
     * Filled in loadData, where adjacent duplicates are dropped and the list is then sorted before
     * rows are built.
     */
    ArrayList<Medal> medals;
    /**
     * Stays null if the lookup in fetchData throws, in which case building the friend rows throws
     * and loadData catches it.
     */
    ArrayList<FriendWatch> watchingFriends;

    /**
     * Joined with a medal's name to form the key of the subscription entity checked for that
     * medal.
     */
    private static final String ENTITY_KEY_BASE = "http://zaltato.com/medals/";

    /**
     * Created in initComponents; onStop checks it for null because it may not exist yet.
     */
    private NxrActionBarMenuHelper mActionBarHelper;

    /**
     * Fetches the shared data layer from the application object on every call instead of caching
     * it in a field.
     */
    private DataLayer getDataLayer(){
        ZaltatoApplication app = (ZaltatoApplication)getApplication();
        return app.getDataLayerInstance();
    }
    /**
     * Adds one row per watched friend to the friends table, each followed by a one-pixel divider,
     * or hides the table when the list is empty. Needs watchingFriends to be set first; if it is
     * null, the size check throws.
     */
    private void populateFriendsNotificationSettings(){
	    final TableLayout tblFriendsNotificationSettings = (TableLayout) this.findViewById(R.id.friendsNotificationsSettings);

	    if (watchingFriends.size() > 0){
	        for (FriendWatch fw : watchingFriends){
    	        TableRow tr = (TableRow) LayoutInflater.from(this).inflate(R.layout.friends_notifications_row, null);

    	        TextView tvFriendName = (TextView)tr.findViewById(R.id.friend_name);
    	        // The name label is left at its layout default when firstName is null; only the
    	        // first name is checked, so a null lastName prints as "null".
    	        if (fw.firstName != null){
    	            tvFriendName.setText(fw.firstName + " " + fw.lastName);
    	        }

    	        // Every listed friend is already watched, so each button starts in the watched
    	        // state, carries that friend's id and shares the single toggleCallbacks instance
    	        // below.
    	        NotificationButton btnToggle = (NotificationButton)tr.findViewById(R.id.friend_notification_status);
    	        btnToggle.setIsWatched(true);
    	        btnToggle.setWatchUserId(fw.id);
    	        btnToggle.setToggleCallbacks(this.toggleCallbacks);

    	        tblFriendsNotificationSettings.addView(tr);
    	        // A fresh one-pixel, full-width dark grey view serves as the separator under each
    	        // row.
    	        View view = new View(this);
    	        view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
    	        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    	        tblFriendsNotificationSettings.addView(view);
	        }
	    }
	    else{
	        // With no watched friends the whole table is removed from layout rather than shown
	        // empty.
	        tblFriendsNotificationSettings.setVisibility(View.GONE);
	    }
	}
    /**
     * Shared by every friend button. toggle does the network call and reports success, and
     * onPostToggled turns that result into a toast.
     */
    private NotificationButton.ToggleCallbacks toggleCallbacks = new NotificationButton.ToggleCallbacks(){

        // Nothing needs preparing before a toggle, so this returns at once.
        @Override
        public void onPreToggled()
        {
            return;
        }

        // Reads the uuid saved in the "UserPreferences" file and sends a watch or unwatch request
        // for userId. Any exception, network or otherwise, is swallowed and reported as false.
        @Override
        public boolean toggle(boolean isWatched, String userId)
        {
            String uuid = PreferenceHelper.getStringPreference(NotificationsSettingsActivity.this, "UserPreferences", "uuid");
            String watchUrlTemplate = APIConstants.WATCH_URL;
            // The target URL is WATCH_URL with the user id appended directly, so WATCH_URL must
            // end in a way that accepts the id as its last path part.
            watchUrlTemplate += userId;
            boolean success = false;

            try
            {
                // When isWatched is true, an empty-body PUT is sent; otherwise a DELETE to the
                // same URL.
                if (isWatched)
                {
                    WebServiceHelper.INSTANCE.putOnWebService(watchUrlTemplate, uuid, "");
                }
                else
                {
                    WebServiceHelper.INSTANCE.deleteFromWebService(watchUrlTemplate, uuid);
                }

                // Reached only if the web call did not throw, so success means the request
                // completed without an exception.
                success = true;
            }
            catch (Exception ex)
            {
            }

            return success;
        }

        // On success, isWatching chooses between the "will notify" and "won't notify" toasts; any
        // failure shows the generic retry toast whatever the state.
        @Override
        public void onPostToggled(boolean success, boolean isWatching)
        {
            if (success)
            {
                if (isWatching)
                {
                  Toast.makeText(NotificationsSettingsActivity.this, Funcs.getValueFromString(R.string.Toast_YouWillNotifiedUser,getApplicationContext()), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(NotificationsSettingsActivity.this,Funcs.getValueFromString(R.string.Toast_YouWontNotifiedUser,getApplicationContext()), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(NotificationsSettingsActivity.this, Funcs.getValueFromString(R.string.Toast_SomethingWentWrongTryAgain,getApplicationContext()), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Adds an underlined heading and one row per chatter topic to the subscriptions table. Each
     * button's on/off state is set by an asynchronous subscription check for new comments on that
     * topic's entity.
     */
    @SuppressLint("InlinedApi")
    private void populateNotificationSettings()
    {
	    final TableLayout tblSubcriptionsSettings = (TableLayout) this.findViewById(R.id.socializeNotificationsSettings);

	    // The heading is added only when there is at least one topic, so an empty list leaves the
	    // table untouched.
	    if(mTopics.size() > 0){
	        TableRow trHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.chatter_notifications_heading_row, null);
	        TextView tvEntityHeader = (TextView)trHeading.findViewById(R.id.chatter_entity_header);
	        // The underline covers the whole heading text, from index 0 to its length.
	        SpannableString string = new SpannableString(Funcs.getValueFromString(R.string.NSA_Rooms,getApplicationContext()));
	        string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
	        tvEntityHeader.setText(string);
	        tblSubcriptionsSettings.addView(trHeading);

	        for (final NXRTopic nt : mTopics){
		        final TableRow tr = (TableRow) LayoutInflater.from(this).inflate(R.layout.chatter_notifications_row, null);
		        TextView tvEntityName = (TextView) tr.findViewById(R.id.chatter_entity);
		        if (nt.getName() != null)
		        {
		            tvEntityName.setText(nt.getName());
		        }

		        final ChatterNotificationButton imgButton = (ChatterNotificationButton) tr.findViewById(R.id.chatter_entity_subcription_status);

		        // Set the toggle button UI from the current subscription state
		        SubscriptionUtils.isSubscribed(NotificationsSettingsActivity.this,
                        nt.getEntity(), SubscriptionType.NEW_COMMENTS,
                        new SubscriptionCheckListener()
		        {

                    // Both the visual state and the stored subscribed flag are set, so a later tap
                    // acts on the correct state.
                    @Override
                    public void onSubscribed(Subscription result)
                    {
                        imgButton.setButtonUI(true);
                        imgButton.setSuscribed(true);
                    }

                    @Override
                    public void onNotSubscribed()
                    {
                       imgButton.setButtonUI(false);
                       imgButton.setSuscribed(false);

                    }

                    // A failed check shows the button as off but leaves its subscribed flag as it
                    // was.
                    @Override
                    public void onError(SocializeException error)
                    {
                        imgButton.setButtonUI(false);
                    }

                });

		        // The entity and click handler are set after the check is started, so a tap can
		        // arrive before the check callback has set the state.
		        imgButton.setEntity(nt.getEntity());
		        imgButton.setOnClickListener();

		        tblSubcriptionsSettings.addView(tr);
		        // Same one-pixel dark grey separator as in the friends table, added after each
		        // topic row.
		        View view = new View(this);
                view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                tblSubcriptionsSettings.addView(view);
	        }
	    }
	}

    /**
     * Builds medal rows in the same table as the topics, but adds a row only when the subscription
     * check reports that the user is subscribed. The heading is added hidden and shown once a row
     * appears.
     */
    private void populateMedalsNotificationSettings()
    {
        if (medals.size() > 0){
            final TableLayout tblSubcriptionsSettings = (TableLayout) this.findViewById(R.id.socializeNotificationsSettings);
            final TableRow trHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.chatter_notifications_heading_row, null);
    	    TextView tvEntityHeader = (TextView)trHeading.findViewById(R.id.chatter_entity_header);
            SpannableString string = new SpannableString(Funcs.getValueFromString(R.string.General_Medals,getApplicationContext()));
            string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
            tvEntityHeader.setText(string);
            // Kept hidden until an onSubscribed callback adds a row; if no medal is subscribed, it
            // stays hidden.
            trHeading.setVisibility(View.GONE);

    	    tblSubcriptionsSettings.addView(trHeading);
            // Reset before the loop so rows from an earlier call are not counted.
            medalSubscriptionCount = 0;
    	    for (Medal m : medals)
    	    {
    	        final TableRow tr = (TableRow) LayoutInflater.from(this).inflate(R.layout.chatter_notifications_row, null);
    	        TextView tvEntityName = (TextView) tr.findViewById(R.id.chatter_entity);
    	        // A medal with a null displayName gets no entity, no check and no row.
    	        if (m.displayName != null)
                {
                    tvEntityName.setText(m.displayName);
                    // Example: a medal named "x" gets the key ENTITY_KEY_BASE + "x", with its
                    // display name as the entity name.
                    final Entity entity = Entity.newInstance(ENTITY_KEY_BASE + m.name, m.displayName);
                	final ChatterNotificationButton imgButton = (ChatterNotificationButton) tr.findViewById(R.id.chatter_entity_subcription_status);

                	// Only medals the user is subscribed to get a row
                	SubscriptionUtils.isSubscribed(NotificationsSettingsActivity.this,
                            entity, SubscriptionType.NEW_COMMENTS,
                            new SubscriptionCheckListener()
                {

                        @Override
                        public void onSubscribed(Subscription result)
                        {
                            medalSubscriptionCount++;
                            // The row is attached only here, so rows appear in the order
                            // onSubscribed callbacks arrive.
                            tblSubcriptionsSettings.addView(tr);

                            imgButton.setButtonUI(true);
                            imgButton.setSuscribed(true);
                            imgButton.setEntity(entity);

                       		// A tap shows a loading state and unsubscribes; this handler has no
                       		// re-subscribe path.
                       		imgButton.setOnClickListener(new View.OnClickListener() {
                    			@Override
                    			public void onClick(View v)
                    			{
                    				imgButton.setLoadingUI();

                    				SubscriptionUtils.unsubscribe(NotificationsSettingsActivity.this,
                                            entity, SubscriptionType.NEW_COMMENTS,
                                            new SubscriptionResultListener()
                    				{
                    					// A completed unsubscribe turns the button off.
                    					@Override
                    					public void onCreate(Subscription subscription)
                    					{
                    						imgButton.setButtonUI(false);
                    					}

                    					// If the unsubscribe fails, the button goes back to
                    					// showing subscribed.
                    					@Override
                    					public void onError(SocializeException e)
                    					{
                    						imgButton.setButtonUI(true);
                    					}
                    				});
                    			}
                    		});
                       		// Shows the heading once at least one subscribed medal row has been
                       		// added.
                       		if (medalSubscriptionCount < 1){
                       		    trHeading.setVisibility(View.GONE);
                       		}
                       		else{
                       		    trHeading.setVisibility(View.VISIBLE);
                       		}
                        }

                        // An unsubscribed medal's row is never attached, and a failed check is
                        // treated the same way below.
                        @Override
                        public void onNotSubscribed()
                        {

                        }

                        @Override
                        public void onError(SocializeException error)
                        {

                        }
                });
    	    }
    	}
	}
	}

    /**
     * Sets each switch from its stored boolean; the preference file and key pairs must match those
     * written in setListeners exactly.
     */
    private void populateSettings()
    {
        btnDailyReports.setChecked(PreferenceHelper.getBooleanPreference(
                this, "zaltatoPushNotificationPrefs",
                "dailyReports"));

        btnMedalAlerts.setChecked(PreferenceHelper.getBooleanPreference(
                this, "zaltatoPushNotificationPrefs",
                "medalAlerts"));

        btnIn_AppAlerts.setChecked(PreferenceHelper.getBooleanPreference(
                this, "zaltatoPushNotificationPrefs",
                "in-appAlerts"));

        btnLeaderboard.setChecked(PreferenceHelper.getBooleanPreference(
                this, "zaltatoPushNotificationPrefs",
                "leaderboard"));

        btnFriends.setChecked(PreferenceHelper.getBooleanPreference(this,
                "zaltatoPushNotificationPrefs",
                "friends/followers"));

        btnFriendsEmail.setChecked(PreferenceHelper.getBooleanPreference(this,
                "zaltatoEmailNotificationPrefs",
                "friends/followers"));

        btnAllowNudges.setChecked(PreferenceHelper.getBooleanPreference(this,
                "zaltatoPushNotificationPrefs",
                "allowNudges"));

        btnAppPromotionEmail.setChecked(PreferenceHelper.getBooleanPreference(
                this, "zaltatoEmailNotificationPrefs",
                "apppromotionEmail"));

        // The key spelling, "CoWOrker", must stay the same here and in setListeners, or the saved
        // value would not be read back.
        btnCoWorkerPush.setChecked(PreferenceHelper.getBooleanPreference(this,
                        "zaltatoPushNotificationPrefs",
                        "allowCoWOrkerPush"));
        btnCoWorkerEmail.setChecked(PreferenceHelper.getBooleanPreference(this,
                        "zaltatoEmailNotificationPrefs",
                        "allowCoWOrkerEmail"));
    }

    /**
     * Stores one switch value locally; the server copy is updated separately through userInfo in
     * onPause.
     */
    private void savePreferences(String preferencesFile, String key, boolean value)
    {
        PreferenceHelper.putBooleanPreference(this, preferencesFile, key, value);

    }

    /**
     * Loads the user record, asks the data layer to refresh chatter topics for the stored uuid,
     * and reads the sorted list of watched friends.
     */
    @Override
	public void fetchData() {
		userInfo = getDataLayer().getUserInfo();

		// Refresh the chatter topics from the web service
        String uuid = PreferenceHelper.getStringPreference(this, "UserPreferences", "uuid");
        try
        {
            // A failed refresh is ignored, so fetchData still goes on to load the friends list.
            getDataLayer().updateNexerciserChatterTopics(uuid);
        }
        catch (Exception ignore)
        {
        }

        try
		{
            // If either the lookup or the sort throws, watchingFriends is left unset and loadData
            // later catches the resulting failure.
            watchingFriends = getDataLayer().getWatchingFriendsList(uuid);
            Collections.sort(watchingFriends);
		}
        catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Inflates the layout, binds the switches and coworker rows, and creates the action bar
     * helper. The coworker rows are shown only when both display flags are set.
     */
    @Override
	public void initComponents() {
        setContentView(R.layout.settings_notifications);

		this.btnDailyReports = (Switch) findViewById(R.id.btnDailyReports);
		this.btnMedalAlerts = (Switch) findViewById(R.id.btnMedalAlerts);
		this.btnIn_AppAlerts = (Switch) findViewById(R.id.btnInAppAlerts);
		this.btnLeaderboard = (Switch) findViewById(R.id.btnLeaderboard);
		this.btnFriends = (Switch) findViewById(R.id.btnFriends);
		this.btnFriendsEmail = (Switch) findViewById(R.id.btnFriendsEmail);
		this.btnAllowNudges = (Switch) findViewById(R.id.btnAllowNudges);
		this.btnCoWorkerPush = (Switch) findViewById(R.id.btnAllowCoWorkerPush);
		this.btnCoWorkerEmail = (Switch) findViewById(R.id.btnAllowCoWorkerEmail);
		this.btnAppPromotionEmail = (Switch) findViewById(R.id.btnAppPromotionEmail);
        rowCoworker = (TableRow) findViewById(R.id.trCoworker);
        rowCoWorker2 = (TableRow) findViewById(R.id.trCoworker2);
        line1 = (View) findViewById(R.id.viewCoworker1);
         line2 = (View) findViewById(R.id.viewCoworker2);

        scrollBarNotificationSettings = (ScrollView) findViewById(R.id.scrollBarNotificationSettings);
        mActionBarHelper = new NxrActionBarMenuHelper(this , MessagesConstants.NAVIGATION_NOTIFICATIONS, true, true);

        // Example: isCoWorker true but coworker false still hides both coworker rows and their
        // divider lines; only both being true shows them.
        if(!PreferenceHelper.getBooleanPreference(this, "displayPrefs", "isCoWorker")){

            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            rowCoworker.setVisibility(View.GONE);
            rowCoWorker2.setVisibility(View.GONE);
        }else if (!PreferenceHelper.getBooleanPreference(this,"displayPrefs", "coworker")){
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            rowCoworker.setVisibility(View.GONE);
            rowCoWorker2.setVisibility(View.GONE);
        }else {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            rowCoworker.setVisibility(View.VISIBLE);
            rowCoWorker2.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Fills the switches first, then builds topic, friend and medal rows. Each section has its own
     * try block, so a failure in one does not stop the others.
     */
    @Override
	public void loadData() {
        populateSettings();

		try
		{
			// Topics are sorted in place before rows are built, so row order follows NXRTopic's
			// compareTo.
			this.mTopics = getDataLayer().getChatterTopics();
			Collections.sort(mTopics);
			populateNotificationSettings();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Throws if fetchData left watchingFriends null; the catch keeps the medal section
		// running.
		try{
	        populateFriendsNotificationSettings();
		}
		catch (Exception e){
		    e.printStackTrace();
		}

        try
        {
            medals = getDataLayer().getMedalsList();

    		// Drop consecutive duplicate medals
    		if (medals.size() > 0){
    		    // Walks the list, keeping the last kept medal and removing any entry that compares
    		    // equal to it; for example, [A, A, B] becomes [A, B].
    		    Medal lastMedal = medals.get(0);

    		    for (int i = 1; i < medals.size(); i++)
    		    {
    		        if (lastMedal.compareTo(medals.get(i)) == 0){
    		            medals.remove(i);
    		            // After a removal the next element shifts down into slot i, so i is
    		            // stepped back to check that slot again.
    		            i--;
    		        }
    		        else{
    		            lastMedal = medals.get(i);
    		        }
    		    }
    		}
    		// Sorting happens after duplicate removal, so the rows follow Medal's compareTo order.
    		Collections.sort(medals);

    		populateMedalsNotificationSettings();
        }
        catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Ends the analytics session on back press as well as in onPause.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        FlurryHelper.endSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Logs the finished status, then clears the main layout's children before the base class tears
     * down the activity.
     */
    @Override
    public void onDestroy()
    {
        Logger.activityStatusChanged(this.getLocalClassName(),
                Logger.ACTIVITY_STATUS.FINISHED);

        // Assumes the layout has a view with id mainLayout; without it this cast result is null
        // and the call throws.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.mainLayout);
        viewGroup.removeAllViews();
        super.onDestroy();
    }

    /**
     * The Up button finishes the activity; every other item is left to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean returnValue = true;

        switch (item.getItemId())
        {

        case android.R.id.home:
            finish();
            break;
        default:
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Ends the analytics session and starts the task that sends userInfo's flags to the server.
     * This runs on every pause, whether or not anything changed.
     */
    @Override
    public void onPause()
    {
        FlurryHelper.endSession(this);
        super.onPause();

        // The userInfo passed here is the one set in fetchData.
        new UpdatePreferencesOnServer(this, userInfo).execute();
    }

    @Override
    public void onResume()
    {

        super.onResume();
        FlurryHelper.startSession(this);
        FlurryHelper.logEvent("V:Settings.Notifications");
    }

    /**
     * Closes the action bar menu when leaving the screen, if the helper was created.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if(mActionBarHelper != null)
        {
            mActionBarHelper.closeMenu();
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    /**
     * Attaches one listener per switch. Each saves its value under the same file and key that
     * populateSettings reads, then updates the matching feature flag. Turning a switch on removes
     * its flag and turning it off adds it.
     */
    @Override
    public void setListeners() {

		this.btnCoWorkerPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
            {
                // Example: switching coworker push off stores false and adds
                // USERPREF_COWORKER_PUSH; switching it on stores true and removes it.
                savePreferences("zaltatoPushNotificationPrefs", "allowCoWOrkerPush", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_PUSH);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_PUSH);
                }

            }
        });

		this.btnCoWorkerEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
            {
                savePreferences("zaltatoEmailNotificationPrefs", "allowCoWOrkerEmail", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_EMAIL);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_COWORKER_EMAIL);
                }

            }
        });

		this.btnDailyReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
            {
                savePreferences("zaltatoPushNotificationPrefs", "dailyReports", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_DAILY_REPORT_NOTIF);
                }

            }
        });

		this.btnMedalAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
            {
                savePreferences("zaltatoPushNotificationPrefs", "medalAlerts", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_MEDAL_NOTIF);
                }

            }
        });

        this.btnIn_AppAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
            {
                savePreferences("zaltatoPushNotificationPrefs", "in-appAlerts", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_IN_APP_ALERTS_NOTIF);
                }

            }
        });

        this.btnLeaderboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	@Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
        	{
        		savePreferences("zaltatoPushNotificationPrefs", "leaderboard", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_LEADERBOARD_NOTIF);
                }
        	}
        });

		this.btnFriends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
			{
				savePreferences("zaltatoPushNotificationPrefs", "friends/followers", newValue);
                if (newValue == true){
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_NOTIF);
                }
			}
		});

		this.btnFriendsEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
			{
				savePreferences("zaltatoEmailNotificationPrefs", "friends/followers", newValue);
				// Only this listener wraps the flag update in a try block, so a failure here is
				// dropped after the preference has already been saved.
				try {

				    if (newValue == true){
	                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL);
	                }
	                else{
	                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_FRIEND_FOLLOWER_EMAIL);
	                }
				}
				catch (Exception e){

				}

			}
		});

		this.btnAllowNudges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

			@Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
			{
				savePreferences("zaltatoPushNotificationPrefs", "allowNudges", newValue);
				if (newValue == true){
				    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_DISABLE_NUDGES);
                }
			}
		});

		this.btnAppPromotionEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			@Override
            public void onCheckedChanged(CompoundButton btn, boolean newValue)
			{
				savePreferences("zaltatoEmailNotificationPrefs", "apppromotionEmail", newValue);
                if (newValue == true){
                    // Turning promotion email off adds the USERPREF_UNSUBSCRIBEFROMEMAILS flag,
                    // and turning it on removes it.
                    userInfo.enabledFeaturesFlags.remove(EnabledFeatures.EnabledFeaturesFlags.USERPREF_UNSUBSCRIBEFROMEMAILS);
                }
                else{
                    userInfo.enabledFeaturesFlags.add(EnabledFeatures.EnabledFeaturesFlags.USERPREF_UNSUBSCRIBEFROMEMAILS);
                }
			}
		});
    }

}
