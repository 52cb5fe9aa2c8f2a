/*
 * Drives a rewards settings screen: after onAttach stores the host activity, onCreateView inflates
 * the layout, finds its views, sets row visibility from display preferences and the API level,
 * wires click listeners, then loads the user info and fills the points texts. The points texts
 * come from the SessionM user's balance and unclaimed achievements, and they are rebuilt whenever
 * the rewards manager posts an achievement update to the fragment's handler. Clicks open the
 * SessionM portal, the Garmeza rewards page, the host container's main page, or a help dialog with
 * mail and FAQ options. Pause and resume bracket an analytics session, and each pause also starts
 * a task that sends the user's preferences to the server.
 */
package com.zaltato.client.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garmeza.sdk.lootsiehybrid.Garmeza;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.activities.ContainerActivity;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.components.SessionmHelpDeskDialog;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.FlurryHelper;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.NXRRewardsManager;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

import java.util.List;

/**
 * Rewards settings screen. It shows the SessionM points status, the Garmeza entry and the instant
 * rewards entry, and redraws the points texts when the rewards manager's handler gets an
 * achievement update.
 */
public class RewardSettingsFragment extends Fragment {
	private Menu mOptionsMenu;
	FragmentActivity mActivity;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	TextView mPointsText, mPointsText1,mPointsClick,rewardsText;
	TextView rewardsGarmezaText;
	TextView mPointsDetails;

	Switch btnmPointsSettings, btnKiipSettings;
	TableLayout layoutMpointsSettings;
	View mainView;
	SlideMenuAdapter mCustomMenuAdapter;
	Button btnInstantReward,testRewards,btnOpenGarmeza,btnOpenMpoints;
	TextView rewardsClick,rewardsClickGarmeza;
	LinearLayout mPointsLayout,mPointsLinear, instantRewardsLinear,rewardsDeveloperLinear,rewardsGarmezaLinear;
	TableRow mPointsRow;
	/**
	 * Messages whose what field equals this value make the handler redraw the points texts.
	 */
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;
	/**
	 * Static, so it is shared by every instance of this fragment; initComponents replaces it with
	 * the manager's current user each time a view is created, and when it is null the readers fall
	 * back to zero counts and false flags.
	 */
	static User mSessionmUser;
	private NXRRewardsManager mNxrManager;
	private NxrActionBarMenuHelper mActionBarHelper;
	UserInfo userInfo ;
	private String mCountyCode;
	TextView txtUnclaimedAchivements;

	List<NXRMenuItem> mCustomMenuList;

	/**
	 * Gets the zaltato application from the activity's application object
	 * @return zaltato application
	 */
	private ZaltatoApplication getZaltatoApplication()
	{
		// The cast requires the application class to be ZaltatoApplication, and mActivity must
		// already have been set by onAttach.
		return ((ZaltatoApplication)mActivity.getApplication());
	}
	
	/**
	 * Gets the data layer from the application object
	 * @return The data layer object
	 */
	private DataLayer getDataLayer()
	{
		return getZaltatoApplication().getDataLayerInstance();
	}

	/**
	 * Create the options menu
	 * @param menu
	 * @param inflater
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{	
		// Adds the help item with the ID that onOptionsItemSelected matches, always shown as an
		// action.
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.custom_menu_help_reward, 0, "Help").setIcon(R.drawable.ic_question), MenuItem.SHOW_AS_ACTION_ALWAYS );
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * When an item is clicked in the action bar
	 * @return true once the item is handled
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{

		boolean result = true;
		switch (item.getItemId()) {

		case R.id.custom_menu_help_reward:
			openFeedBackDialog();
			break;

		default:
			// Other items go to the drawer toggle when a helper with a toggle exists and the
			// toggle consumes them; otherwise the base class decides the result.
			if (mActionBarHelper != null && mActionBarHelper.getDrawerToggle()!=null &&  mActionBarHelper.getDrawerToggle().onOptionsItemSelected(item)) {
				
				result = true;
			} 
			else {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	/**
	 * Saves a boolean preference
	 */
	private void savePreferences(String prefsName, String key, boolean value)
	{
		PreferenceHelper.putBooleanPreference(mActivity, prefsName, key, value);
	}

	/**
	 * Initialize
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a FragmentActivity; every other method reads mActivity,
		// so nothing that uses it may run before this.
		mActivity = (FragmentActivity)activity;
	}

	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the fragment, and handleMessage runs the view updates on that thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// Messages with any other what value are ignored.
			switch (msg.what)
			{
			case SESSIONM_ACHIEVEMENT_UPDATED:
				setUnclaimedAchivement(mActivity);
				break;
			}
		}
	};
	/**
	 * Create the view
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so layout params that the container would supply are not
		// applied to the root view.
		mainView = inflater.inflate(R.layout.settings_rewards_new, null);

		// The order matters: initComponents finds the views and creates the manager that sets
		// mSessionmUser, setListeners needs those views to be non-null, and loadData reads
		// mSessionmUser and writes into the views.
		initComponents(mainView);

		setHasOptionsMenu(true);
		setListeners();
		loadData();
		return mainView;
	}

	/**
	 * Initializes all the glob components that need to be visited programatically during the course of the app
	 * @param root
	 */
	public void initComponents(View root)
	{
		mCountyCode = Funcs.getCountryCode(mActivity).toUpperCase();
		mPointsText = (TextView)root.findViewById(R.id.mPointsText);
		mPointsText1 = (TextView)root.findViewById(R.id.mPointsText1);
		mPointsClick = (TextView)root.findViewById(R.id.mPointsClick);
		rewardsText = (TextView)root.findViewById(R.id.rewardsText);
		rewardsGarmezaText = (TextView)root.findViewById(R.id.rewardsGarmezaText);
		txtUnclaimedAchivements = (TextView) root.findViewById(R.id.unclaimedAchivements);
		rewardsClick = (TextView)root.findViewById(R.id.rewardsClick);
		rewardsClickGarmeza = (TextView)root.findViewById(R.id.rewardsClickGarmeza);
		rewardsDeveloperLinear = (LinearLayout)root.findViewById(R.id.rewardsDeveloperLinear);
		mPointsDetails = (TextView)root.findViewById(R.id.mPointsDetails);
		rewardsGarmezaLinear = (LinearLayout)root.findViewById(R.id.rewardsGarmezaLinear);
		mPointsLinear=(LinearLayout)root.findViewById(R.id.mPointsLinear);
		instantRewardsLinear=(LinearLayout)root.findViewById(R.id.instantRewardsLinear);
		// Example: kippRewards true and InAppPurchase false shows the instant rewards row, while
		// kippRewards false, or InAppPurchase true, hides it.
		if(isInstantRewardsOn()){
			if(!PreferenceHelper.getBooleanPreference(mActivity,"displayPrefs", "InAppPurchase")){
				instantRewardsLinear.setVisibility(View.VISIBLE);
			}else{
				instantRewardsLinear.setVisibility(View.GONE);	
			}
		}else{
			instantRewardsLinear.setVisibility(View.GONE);
		}

		// The Garmeza row shows only on API level 17 and above.
		if (Build.VERSION.SDK_INT > 16 ){
			rewardsGarmezaLinear.setVisibility(View.VISIBLE);
		}else{
			rewardsGarmezaLinear.setVisibility(View.GONE);
		}
		// The developer details row stays hidden for testers and everyone else
		if(MainFragment.isTester){
			rewardsDeveloperLinear.setVisibility(View.GONE);
		}else{
			rewardsDeveloperLinear.setVisibility(View.GONE);
		}

		setRewardsDescription();
		// The manager gets the handler so it can post updates back, and the SessionM user is read
		// only after that; the static field keeps that user for later redraws.
		mNxrManager = new NXRRewardsManager(mActivity);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
	}

	/**
	 * Performed when data is loaded from the database
	 */
	public void loadData()
	{
		//User Information
		userInfo = getDataLayer().getUserInfo();

		// userInfo, read just above, is later used for the help mail header and for the
		// preferences upload in onPause, so loadData must run before either of those.
		populateSettings();
		setUnclaimedAchivement(mActivity);

	}

	/**
	 * Recomputes every points text from the current SessionM user and is called both from loadData
	 * and from the handler. Without a user, all counts stay 0 and both flags stay false, which
	 * leads to the not-logged-in branch.
	 */
	public void setUnclaimedAchivement(Activity activity){
		int mUnclaimedAchievementCount=0;
		int mUnclaimedAchievementValue=0;
		int mPointBalance=0;
		boolean isRegistered = false;
		boolean isLoggedIn = false;
		if(null != mSessionmUser ){
			mUnclaimedAchievementCount=mSessionmUser.getUnclaimedAchievementCount();
			mUnclaimedAchievementValue=mSessionmUser.getUnclaimedAchievementValue();
			mPointBalance=mSessionmUser.getPointBalance();
			isRegistered =mSessionmUser.isRegistered();
			isLoggedIn = mSessionmUser.isLoggedIn();
		}

		// The three prompt texts are rebuilt from string resources on every call, and
		// Html.fromHtml turns the b and font tags into styled spans.
		rewardsText.setText(Html.fromHtml(
				Funcs.getValueFromString(R.string.RSA_Win, mActivity.getApplicationContext())+
				"<b><font color='#eb251f'>"+Funcs.getValueFromString(R.string.RSA_InstantRewards, mActivity.getApplicationContext())+"</font></b> "
						+ Funcs.getValueFromString(R.string.RSA_justBy, mActivity.getApplicationContext())));

		rewardsGarmezaText.setText(Html.fromHtml("<b>"+Funcs.getValueFromString(R.string.RSA_New, mActivity.getApplicationContext())+"</b>"+
				Funcs.getValueFromString(R.string.RSA_Garmeza1, mActivity.getApplicationContext())+"<b><font color='#eb251f'> "
				+ Funcs.getValueFromString(R.string.RSA_Garmeza2, mActivity.getApplicationContext())+"</font></b> "+Funcs.getValueFromString(R.string.RSA_Garmeza3, mActivity.getApplicationContext())));
		rewardsClick.setText(Html.fromHtml("<b>"+Funcs.getValueFromString(R.string.RSA_LogAWorkout, mActivity.getApplicationContext())+"</b>"));

		rewardsClickGarmeza.setText(Html.fromHtml("<b>"+Funcs.getValueFromString(R.string.RSA_Visit, mActivity.getApplicationContext())
				+"<font color='#eb251f'>"+Funcs.getValueFromString(R.string.RSA_Garmeza, mActivity.getApplicationContext()).trim()+"</font>"
				+ Funcs.getValueFromString(R.string.RSA_rewardsPortal, mActivity.getApplicationContext()) +"</b>"));

		// Traced: balance 350 with a registered user gives the congratulations text with the
		// formatted balance and unclaimed value plus the count badge; balance 350 with an
		// unregistered user gives the earn text, a create-account prompt and the badge; balance
		// 150 with unclaimed value 40 gives the earn text, a portal prompt and no badge. The 200
		// test is strict, so a balance of exactly 200 takes the last case.
		if(mUnclaimedAchievementValue>0||mPointBalance>0){
			if(isRegistered&&mPointBalance>200){
				mPointsText.setText(Html.fromHtml(
						Funcs.getValueFromString(R.string.RSA_CongratulationsYouhave, mActivity.getApplicationContext())+
						"<b><font color='#83a431'>"+setNumber(mPointBalance)+Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext())+"</font></b>"
								+ Funcs.getValueFromString(R.string.RSA_toSpend, mActivity.getApplicationContext())
								+ "<b><font color='#83a431'>"+setNumber(mUnclaimedAchievementValue) +"\n"+
								Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext())+"</font></b>\n"+
								Funcs.getValueFromString(R.string.RSA_stilltoclaim, mActivity.getApplicationContext())+"</font></b>"));
				mPointsText1.setVisibility(View.GONE);
				// In the registered case the click prompt points to claiming points, and the badge
				// shows the unclaimed count as a plain integer.
				mPointsClick.setText(Html.fromHtml("<b>" + Funcs.getValueFromString(R.string.RSA_Claimyour, mActivity.getApplicationContext())
						+ "<font color='#83a431'>" + Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext())
						+ "</font>"+ Funcs.getValueFromString(R.string.RSA_now, mActivity.getApplicationContext()) +"</b>"));
				txtUnclaimedAchivements.setVisibility(View.VISIBLE);
				txtUnclaimedAchivements.setText(Integer.toString(mUnclaimedAchievementCount));
			}
			else if(mPointBalance>200){
				mPointsText.setText(Html.fromHtml(Funcs.getValueFromString(R.string.RSA_Earn, mActivity.getApplicationContext())
						+ "<b><font color='#83a431'>" + Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext()) + "</font></b>"
						+ Funcs.getValueFromString(R.string.RSA_ForWOrking, mActivity.getApplicationContext())));
				mPointsText1.setVisibility(View.VISIBLE);
				mPointsText1.setText(Funcs.getValueFromString(R.string.RSA_Exchangethemfor, mActivity.getApplicationContext()));

				mPointsClick.setText(Html.fromHtml("<b>" +
						Funcs.getValueFromString(R.string.RSA_CreateAnAccount, mActivity.getApplicationContext()) + "</b>"));
				txtUnclaimedAchivements.setVisibility(View.VISIBLE);
				txtUnclaimedAchivements.setText(Integer.toString(mUnclaimedAchievementCount));
			}else{
				mPointsText.setText(Html.fromHtml(Funcs.getValueFromString(R.string.RSA_Earn, mActivity.getApplicationContext())+
						" <b><font color='#83a431'>" + Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext()).trim() + "</font></b>"
						+ Funcs.getValueFromString(R.string.RSA_ForWOrking, mActivity.getApplicationContext())));
				mPointsText1.setVisibility(View.VISIBLE);
				mPointsText1.setText(Funcs.getValueFromString(R.string.RSA_Exchangethemfor, mActivity.getApplicationContext()));

				mPointsClick.setText(Html.fromHtml("<b>" + Funcs.getValueFromString(R.string.RSA_Visit, mActivity.getApplicationContext())
						+ "<font color='#83a431'>" + Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext()) + "</font>"
						+ Funcs.getValueFromString(R.string.RSA_rewardsPortal, mActivity.getApplicationContext()) + "</b>"));
				txtUnclaimedAchivements.setVisibility(View.GONE);
			}
		}else if(!isLoggedIn){
			mPointsText.setText(Html.fromHtml(Funcs.getValueFromString(R.string.RSA_weAreUnable, mActivity.getApplicationContext())
					+" \n <b><font color='#83a431'>"+Funcs.getValueFromString(R.string.RSA_mPOINTS, mActivity.getApplicationContext())+"</font></b>"
					+ Funcs.getValueFromString(R.string.RSA_totlaButWe, mActivity.getApplicationContext())));
			mPointsText1.setVisibility(View.GONE);
			mPointsClick.setText(Html.fromHtml("<b>"+Funcs.getValueFromString(R.string.RSA_PleaseLogintoyour, mActivity.getApplicationContext())+"</b>"));														
			txtUnclaimedAchivements.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a cancelable help dialog in which the points and mail buttons show only when their
	 * display preferences are true, while the FAQ button always shows.
	 */
	private void openFeedBackDialog(){
		final Dialog dlgFeedbackOptions= new Dialog(mActivity,R.style.AdDialog);
		dlgFeedbackOptions.setContentView(R.layout.dialog_reward_help_options);
		dlgFeedbackOptions.setCancelable(true);
		dlgFeedbackOptions.setCanceledOnTouchOutside(true);
		Button btnMpoints=(Button)dlgFeedbackOptions.findViewById(R.id.btnMpoints);
		Button btnFAQ=(Button)dlgFeedbackOptions.findViewById(R.id.btnFAQ);
		Button btnKippfeedback=(Button)dlgFeedbackOptions.findViewById(R.id.btnKipp);
		if(!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards")){
			btnKippfeedback.setVisibility(View.GONE);
		}
		if(!PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "mPoints")){
			btnMpoints.setVisibility(View.GONE);
		}
		// One listener serves all three buttons and picks its action from the clicked view ID;
		// each action closes the dialog after launching its target. The help desk and mail bodies
		// both end with the logger's header built from userInfo.
		View.OnClickListener onClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnMpoints:
					new SessionmHelpDeskDialog(mActivity, Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext())
							+ Logger.getFileHeader(userInfo, mActivity)).show();
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnKipp:
					Funcs.openMailComposer(mActivity,
							Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_ADDRESS, mActivity.getApplicationContext()),
							Funcs.getValueFromString(R.string.EmailC_FEEDBACK_EMAIL_SUBJECT_KIIP, mActivity.getApplicationContext()),
							Funcs.getValueFromString(R.string.EmailC_FEEDBACK_KIIP_EMAIL_BODY, mActivity.getApplicationContext())
							+ Funcs.getValueFromString(R.string.EmailC_EMAIL_BODY_NEW_LINES, mActivity.getApplicationContext())
							+ Logger.getFileHeader(userInfo, mActivity));
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnFAQ:
					Funcs.openUrl(mActivity,"http://fitapp.example/androidRewardsFAQ");
					dlgFeedbackOptions.cancel();
					break;
				default:					
				}
			}
		};
		btnMpoints.setOnClickListener(onClickListener);
		btnKippfeedback.setOnClickListener(onClickListener);
		btnFAQ.setOnClickListener(onClickListener);	
		dlgFeedbackOptions.show();
	}
	private void populateSettings()
	{
		
	}


	private void setRewardsDescription()
	{
		new ForegroundColorSpan(Color.rgb(34, 139, 34));
	}

	/**
	 * Shows msg in a cancelable alert whose OK button only dismisses it.
	 */
	private void showInfoDialog(String msg)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setCancelable(true);
		builder.setMessage(msg);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * True exactly when the kippRewards display preference is true; the same preference also
	 * decides whether the mail button shows in the help dialog.
	 */
	private boolean isInstantRewardsOn(){
		if(PreferenceHelper.getBooleanPreference(mActivity, "displayPrefs", "kippRewards")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Formats with the grouping separators of the default locale, so 1234567 becomes 1,234,567 in
	 * an English locale; if formatting throws, the plain decimal string is kept.
	 */
	private String setNumber(int number){
		String tempVal = "" + number;
		try {
			tempVal = String.format("%,d", number);

		} catch (Exception e) {
			tempVal = "" + number;
		}

		return tempVal;
	}

	public void generateRewardsDeveloperListView()
	{
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the action bar menu only when a helper exists.
		if(mActionBarHelper!=null)
			mActionBarHelper.closeMenu();

	}
	public void setListeners(){

		// The whole points row and its prompt text both open the SessionM portal.
		mPointsLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
			}
		});
		mPointsClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
			}
		});

		// Both the developer row and the details text show the raw SessionM values.
		rewardsDeveloperLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMpointsDetailsToast();
			}

		});

		mPointsDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMpointsDetailsToast();
			}
		});

		// The Garmeza row and the Garmeza prompt text both open the Garmeza rewards page.
		rewardsGarmezaLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Garmeza.showRewardsPage(mActivity);
			}
		});

		rewardsClickGarmeza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Garmeza.showRewardsPage(mActivity);
			}
		});

		// Both the instant rewards row and its prompt ask the host to clear its stack and show the
		// main page with performClick set to 1; the cast requires the host to be a
		// ContainerActivity, otherwise a ClassCastException is thrown.
		instantRewardsLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("performClick", 1);
				((ContainerActivity) mActivity).clearAllAndShowMainPage(bundle);
			}
		});
		rewardsClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("performClick", 1);
				((ContainerActivity) mActivity).clearAllAndShowMainPage(bundle);					
			}
		});

	}
	/**
	 * Reads the same five values as setUnclaimedAchivement, with the same zero and false defaults
	 * when no user exists, and lists them in one text.
	 */
	private void showMpointsDetailsToast(){
		int mUnclaimedAchievementCount=0;
		int mUnclaimedAchievementValue=0;
		int mPointBalance=0;
		boolean isRegistered = false;
		boolean isLoggedIn = false;
		if(null != mSessionmUser ){
			mUnclaimedAchievementCount=mSessionmUser.getUnclaimedAchievementCount();
			mUnclaimedAchievementValue=mSessionmUser.getUnclaimedAchievementValue();
			mPointBalance=mSessionmUser.getPointBalance();
			isRegistered =mSessionmUser.isRegistered();
			isLoggedIn = mSessionmUser.isLoggedIn();
		}
		String mpointLog="\n\nUnclaimedAchievementCount: "+mUnclaimedAchievementCount
				+" \n\nUnclaimedAchievementValue: "+mUnclaimedAchievementValue
				+" \n\nPointBalance: "+mPointBalance
				+" \n\n isRegistered(): "+isRegistered
				+" \n\n isLoggedIn(): "+isLoggedIn;

		// The same long toast is queued twice in a row.
		for (int index = 0; index < 2; index++) {
			Funcs.showLongToast(mpointLog, mActivity);
		}
	}

	/**
	 * Ends the analytics session that onResume started, logs the pause, then starts the
	 * preferences upload with the userInfo loaded in loadData.
	 */
	@Override
	public void onPause(){
		// end FlurryAgent
		FlurryHelper.endSession(mActivity);
		
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		new UpdatePreferencesOnServer(mActivity, userInfo).execute();
	}
	
	@Override
	public void onDestroy(){
		// Logs the host activity's class name as finished before the framework teardown.
		Logger.activityStatusChanged(mActivity.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		// Starts the analytics session that onPause ends and logs the screen view under a fixed
		// event name.
		super.onResume();
		FlurryHelper.startSession(mActivity);
		// log the screen view in FlurryAgent
		FlurryHelper.logEvent("V:Settings.Rewards");
	}


	
}
