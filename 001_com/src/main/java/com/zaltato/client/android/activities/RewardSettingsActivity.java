/*
 * Shows a rewards settings screen with three entries: SessionM mPoints portal texts, an
 * instant-rewards row that returns to ContainerActivity, and a Garmeza web view, plus a help
 * dialog and a navigation drawer. initComponents binds the views, picks which rows are visible
 * from displayPrefs booleans and the API level, and takes the SessionM user from an
 * NXRRewardsManager that is also handed this activity's handler. loadData reads UserInfo and fills
 * the texts through setUnclaimedAchivement, and setListeners wires the clicks. Both rely on the
 * views and mSessionmUser set in initComponents, so that method must run first. The drawer is
 * built in initNavigationDrawerMenu around an NxrActionBarMenuHelper that receives its events
 * through ZaltatoDrawerListener.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuItem;
import com.garmeza.Garmeza;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.adapters.SlideMenuAdapter;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.components.SessionmHelpDeskDialog;
import com.zaltato.client.android.components.Switch;
import com.zaltato.client.android.constants.MenuConstants;
import com.zaltato.client.android.entities.NXRMenuItem;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.fragments.MainFragment;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardSettingsActivity extends BaseActivity {

	/**
	 * Message code that makes the handler rebuild the achievement texts; any other what value is
	 * ignored.
	 */
	private static final int SESSIONM_ACHIEVEMENT_UPDATED = 179;

	Switch btnmPointsSettings;
	Switch btnKiipSettings;

	TableLayout layoutMpointsSettings;

	TableRow mPointsRow;

	TextView mPointsDetails;
	TextView mPointsText;
	TextView mPointsText1;
	TextView mPointsClick;
	TextView txtUnclaimedAchivements;
	TextView rewardsText;
	TextView rewardsClick;
	TextView rewardsGarmezaText;
	TextView rewardsClickGarmeza;

	Button btnOpenMpoints;
	Button btnOpenGarmeza;
	LinearLayout mPointsLayout;
	LinearLayout mPointsLinear;
	LinearLayout rewardsDeveloperLinear;
	LinearLayout rewardsGarmezaLinear;
	Button testRewards;
	Button btnInstantReward;
	/**
	 * Set in loadData; before that it is null, and that null is what the help dialog and
	 * UpdatePreferencesOnServer receive.
	 */
	UserInfo userInfo;

	private String mCountyCode;
	/**
	 * Static, so every instance of this screen shares it; assigned once in initComponents and read
	 * each time the texts or the details toast are built. When it is null, all counts read as 0
	 * and both flags as false.
	 */
	static User mSessionmUser;
	private NXRRewardsManager mNxrManager;
	private NxrActionBarMenuHelper mActionBarHelper;
	List<NXRMenuItem> mCustomMenuList;
	SlideMenuAdapter mCustomMenuAdapter;
	LinearLayout instantRewardsLinear;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private Menu mOptionsMenu;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may update views directly. It is passed to NXRRewardsManager in
	 * initComponents as its callback handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SESSIONM_ACHIEVEMENT_UPDATED:
				setUnclaimedAchivement(RewardSettingsActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void fetchData() {
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.settings_rewards_new);

		// Stored upper-cased, so for example a lower-case "us" from Funcs is kept as "US".
		mCountyCode = Funcs.getCountryCode(this).toUpperCase();
		mPointsText = (TextView) findViewById(R.id.mPointsText);
		mPointsText1 = (TextView) findViewById(R.id.mPointsText1);
		mPointsClick = (TextView) findViewById(R.id.mPointsClick);

		rewardsText = (TextView) findViewById(R.id.rewardsText);

		rewardsGarmezaText = (TextView) findViewById(R.id.rewardsGarmezaText);
		txtUnclaimedAchivements = (TextView) findViewById(R.id.unclaimedAchivements);
		rewardsClick = (TextView) findViewById(R.id.rewardsClick);
		rewardsClickGarmeza = (TextView) findViewById(R.id.rewardsClickGarmeza);
		rewardsDeveloperLinear = (LinearLayout) findViewById(R.id.rewardsDeveloperLinear);

		mPointsDetails = (TextView) findViewById(R.id.mPointsDetails);

		rewardsGarmezaLinear = (LinearLayout) findViewById(R.id.rewardsGarmezaLinear);
		mPointsLinear = (LinearLayout) findViewById(R.id.mPointsLinear);

		instantRewardsLinear = (LinearLayout) findViewById(R.id.instantRewardsLinear);
		// The instant-rewards row shows only when "kippRewards" is true and "InAppPurchase" is
		// false in displayPrefs; for example kippRewards=true with InAppPurchase=true hides it.
		if (isInstantRewardsOn()) {
			if (!PreferenceHelper.getBooleanPreference(this, "displayPrefs",
					"InAppPurchase")) {
				instantRewardsLinear.setVisibility(View.VISIBLE);
			} else {
				instantRewardsLinear.setVisibility(View.GONE);
			}
		} else {
			instantRewardsLinear.setVisibility(View.GONE);
		}
		// GarmeZa implementation
		if (Build.VERSION.SDK_INT > 16) {

			rewardsGarmezaLinear.setVisibility(View.VISIBLE);
		} else {
			rewardsGarmezaLinear.setVisibility(View.GONE);
		}

		if (MainFragment.isTester) {
			rewardsDeveloperLinear.setVisibility(View.GONE);
		} else {
			rewardsDeveloperLinear.setVisibility(View.GONE);
		}

		setRewardsDescription();

		// The handler is registered before the user is read, so the manager can post
		// SESSIONM_ACHIEVEMENT_UPDATED back here; the user object is fetched only once, here.
		mNxrManager = new NXRRewardsManager(this);
		mNxrManager.setCallBackHandler(handler);
		mSessionmUser = mNxrManager.getSessionUser();
		
		// Built last because it looks up the drawer views in the layout set at the top of this
		// method.
		initNavigationDrawerMenu();
	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	/**
	 * Builds a cancelable help dialog with up to three options that share one click listener; each
	 * option does its action and then cancels the dialog.
	 */
	private void openFeedBackDialog() {
		final Dialog dlgFeedbackOptions = new Dialog(this, R.style.AdDialog);
		dlgFeedbackOptions.setContentView(R.layout.dialog_reward_help_options);
		dlgFeedbackOptions.setCancelable(true);
		dlgFeedbackOptions.setCanceledOnTouchOutside(true);
		Button btnMpoints = (Button) dlgFeedbackOptions.findViewById(R.id.btnMpoints);		
		Button btnFAQ = (Button) dlgFeedbackOptions.findViewById(R.id.btnFAQ);
		Button btnInstantReward = (Button) dlgFeedbackOptions.findViewById(R.id.btnKipp);
				
		// The instant-reward and mPoints buttons are hidden unless their displayPrefs flags are
		// true, while the FAQ button always stays visible.
		if (!PreferenceHelper.getBooleanPreference(this, "displayPrefs",
				"kippRewards")) {
			btnInstantReward.setVisibility(View.GONE);
		}
		if (!PreferenceHelper.getBooleanPreference(this, "displayPrefs", "mPoints")) {
			btnMpoints.setVisibility(View.GONE);
		}
		// One listener serves all three buttons and dispatches on the view id.
		View.OnClickListener feedbackOptionsDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btnMpoints:
					// The help-desk body is the newline string followed by a log header built from
					// userInfo, which is still null if loadData has not run.
					SessionmHelpDeskDialog sessionmDialog = new SessionmHelpDeskDialog(RewardSettingsActivity.this,Funcs
							.getValueFromString(
									R.string.EmailC_EMAIL_BODY_NEW_LINES,
									getApplicationContext())
							+ Logger.getFileHeader(userInfo,
									RewardSettingsActivity.this));
					sessionmDialog.show();
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnFAQ:
					Funcs.openUrl(RewardSettingsActivity.this, "http://rewards.example/androidRewardsFAQ" );
					dlgFeedbackOptions.cancel();
					break;
				case R.id.btnKipp:
					// Opens the mail composer with address, subject and body from string
					// resources; the body gets the same newline string and log header as the
					// help-desk option.
					Funcs.openMailComposer(
							RewardSettingsActivity.this,
							Funcs.getValueFromString(
									R.string.EmailC_ISSUES_EMAIL_ADDRESS,
									getApplicationContext()),
							Funcs.getValueFromString(
									R.string.EmailC_FEEDBACK_EMAIL_SUBJECT_KIIP,
									getApplicationContext()),
							Funcs.getValueFromString(
									R.string.EmailC_FEEDBACK_KIIP_EMAIL_BODY,
									getApplicationContext())
									+ Funcs.getValueFromString(
											R.string.EmailC_EMAIL_BODY_NEW_LINES,
											getApplicationContext())
									+ Logger.getFileHeader(userInfo,
											RewardSettingsActivity.this));
					dlgFeedbackOptions.cancel();
					break;
				default:
					break;
				}

			}
		};
		
		btnMpoints.setOnClickListener(feedbackOptionsDialog);		
		btnInstantReward.setOnClickListener(feedbackOptionsDialog);
		btnFAQ.setOnClickListener(feedbackOptionsDialog);
		dlgFeedbackOptions.show();
	}

	private void setRewardsDescription() {
		new ForegroundColorSpan(Color.rgb(34, 139, 34));
	}

	@Override
	public void onDestroy() {
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.FINISHED);
		super.onDestroy();
	}

	@Override
	public void loadData() {
		// userInfo is loaded first so later uses see it; the text refresh writes to views found in
		// initComponents.
		userInfo = getDataLayer().getUserInfo();
		populateSettings();
		setUnclaimedAchivement(this);
	}

	@Override
	public void setListeners() {
		// Both the mPoints row and its click text open the SessionM portal.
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
		rewardsDeveloperLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMpointsDetailsToast();

			}
		});

		// The details toast is also reachable from the developer row above, even though
		// initComponents hides that row.
		mPointsDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMpointsDetailsToast();
			}
		});
		// The Garmeza row and its click text both open the Garmeza web view.
		rewardsGarmezaLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Garmeza.showWebView(RewardSettingsActivity.this);
			}
		});
		rewardsClickGarmeza.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Garmeza.showWebView(RewardSettingsActivity.this);
			}
		});
		instantRewardsLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// CLEAR_TOP removes any activities above an existing ContainerActivity. The
				// "performClick" extra of 1 is handed to it, and this screen then finishes.
				Intent iGoMain = new Intent(RewardSettingsActivity.this,
						ContainerActivity.class);
				iGoMain.putExtra("performClick", 1);
				iGoMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iGoMain);
				finish();

			}
		});
		// Same navigation as the instant-rewards row: back to ContainerActivity with performClick
		// 1, then this screen finishes.
		rewardsClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent iGoMain = new Intent(RewardSettingsActivity.this,
						ContainerActivity.class);
				iGoMain.putExtra("performClick", 1);
				iGoMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iGoMain);
				finish();

			}
		});
	}

	/**
	 * Reads the same five values as setUnclaimedAchivement and shows them as raw text in a long
	 * toast; with no SessionM user every value shows as 0 or false.
	 */
	private void showMpointsDetailsToast() {
		int achivementCount = 0;
		int achivementValue = 0;
		int balancePoints = 0;

		boolean isRegistered = false;
		boolean isLoggedIn = false;

		if (mSessionmUser != null) {
			achivementCount = mSessionmUser.getUnclaimedAchievementCount();
			achivementValue = mSessionmUser.getUnclaimedAchievementValue();
			balancePoints = mSessionmUser.getPointBalance();

			isRegistered = mSessionmUser.isRegistered();
			isLoggedIn = mSessionmUser.isLoggedIn();
		}

		String mPointsMsg = "\n\nUnclaimedAchievementCount: " + achivementCount
				+ " \n\nUnclaimedAchievementValue: " + achivementValue
				+ " \n\nPointBalance: " + balancePoints + " \n\n isRegistered(): "
				+ isRegistered + " \n\n isLoggedIn(): " + isLoggedIn;

		for (int i = 0; i < 2; i++) {
			Funcs.showLongToast(mPointsMsg, this);
		}

	}

	private void showInfoDialog(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(info);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void savePreferences(String prefsName, String key, boolean value) {
		PreferenceHelper.putBooleanPreference(this, prefsName, key, value);
	}

	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(this, "displayPrefs",
				"kippRewards");
	}

	private void populateSettings() {

	}

	@Override
	public void onResume() {
		super.onResume();
		FlurryHelper.startSession(this);
		FlurryHelper.logEvent("V:Settings.Rewards");
	}

	public void generateRewardsDeveloperListView() {

	}

	/**
	 * Rebuilds every reward text from the SessionM user's current values; called from loadData and
	 * from the handler whenever SESSIONM_ACHIEVEMENT_UPDATED arrives.
	 */
	public void setUnclaimedAchivement(final Activity activity) {
		int achivementCount = 0;
		int achivementValue = 0;
		int balancePoints = 0;

		boolean isRegistered = false;
		boolean isLoggedIn = false;

		if (mSessionmUser != null) {
			achivementCount = mSessionmUser.getUnclaimedAchievementCount();
			achivementValue = mSessionmUser.getUnclaimedAchievementValue();
			balancePoints = mSessionmUser.getPointBalance();

			isRegistered = mSessionmUser.isRegistered();
			isLoggedIn = mSessionmUser.isLoggedIn();
		}

		// These four texts do not depend on the user values; they are rebuilt from string
		// resources on every call, with the highlighted part in #eb251f.
		rewardsText.setText(Html.fromHtml(

				Funcs.getValueFromString(R.string.RSA_Win, getApplicationContext())
				+ "<b><font color='#eb251f'>"
				+ Funcs.getValueFromString(R.string.RSA_InstantRewards, getApplicationContext())
				+ "</font></b> "
				+ Funcs.getValueFromString(R.string.RSA_justBy, getApplicationContext())));
		
		rewardsGarmezaText.setText(Html
				.fromHtml("<b>"
						+ Funcs.getValueFromString(R.string.RSA_New, getApplicationContext())
						+ "</b>"
						+ Funcs.getValueFromString(R.string.RSA_Garmeza1, getApplicationContext())
						+ "<b><font color='#eb251f'> "
						+ Funcs.getValueFromString(R.string.RSA_Garmeza2, getApplicationContext())
						+ "</font></b> "
						+ Funcs.getValueFromString(R.string.RSA_Garmeza3, getApplicationContext())));
		rewardsClick.setText(Html
				.fromHtml("<b>"
						+ Funcs.getValueFromString(R.string.RSA_LogAWorkout, getApplicationContext())
						+ "</b>"));
		rewardsClickGarmeza
				.setText(Html.fromHtml("<b>"
						+ Funcs.getValueFromString(R.string.RSA_Visit, getApplicationContext())
						+ "<font color='#eb251f'>"
						+ Funcs.getValueFromString(R.string.RSA_Garmeza, getApplicationContext())
								.trim()
						+ "</font>"
						+ Funcs.getValueFromString(R.string.RSA_rewardsPortal, getApplicationContext())
						+ "</b>"));

		// Picks one of four states. Example: balance 1500, registered, shows the congratulations
		// text. Balance 1500, unregistered, asks the user to create an account. Balance 150 with
		// value 50 shows the earn text and a portal link. Value 0 and balance 0 when logged out
		// shows the login prompt. If value and balance are both 0 while logged in, no branch runs
		// and the mPoints views keep their earlier text.
		if (achivementValue > 0 || balancePoints > 0) {
			// Both the balance and the unclaimed value go through formatNumber, and the badge
			// shows the unclaimed achievement count.
			if (isRegistered && balancePoints > 200) {
				mPointsText.setText(Html.fromHtml(

						Funcs.getValueFromString(R.string.RSA_CongratulationsYouhave, getApplicationContext())
								+ "<b><font color='#83a431'>"
								+ formatNumber(balancePoints) 
								+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
								+ "</font></b>"
								+ Funcs.getValueFromString(R.string.RSA_toSpend, getApplicationContext())
								+ "<b><font color='#83a431'>"
								+ formatNumber(achivementValue)
								+ "\n"
								+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
								+ "</font></b>\n"
								+ Funcs.getValueFromString(R.string.RSA_stilltoclaim, getApplicationContext())
								+ "</font></b>"));
				mPointsText1.setVisibility(View.GONE);
				mPointsClick
						.setText(Html.fromHtml("<b>"
								+ Funcs.getValueFromString(R.string.RSA_Claimyour, getApplicationContext())
								+ "<font color='#83a431'>"
								+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
								+ "</font>"
								+ Funcs.getValueFromString(R.string.RSA_now, getApplicationContext()) + "</b>"));
				txtUnclaimedAchivements.setVisibility(View.VISIBLE);
				txtUnclaimedAchivements.setText(Integer
						.toString(achivementCount));
			} else if (balancePoints > 200) {
				mPointsText.setText(Html.fromHtml(
						Funcs.getValueFromString(R.string.RSA_Earn, getApplicationContext())
								+ "<b><font color='#83a431'>"
								+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
								+ "</font></b>"
								+ Funcs.getValueFromString(R.string.RSA_ForWOrking, getApplicationContext())));

				mPointsText1.setVisibility(View.VISIBLE);
				mPointsText1.setText(Funcs.getValueFromString(R.string.RSA_Exchangethemfor, getApplicationContext()));

				mPointsClick.setText(Html.fromHtml("<b>"
						+ Funcs.getValueFromString(R.string.RSA_CreateAnAccount, getApplicationContext()) + "</b>"));

				txtUnclaimedAchivements.setVisibility(View.VISIBLE);
				txtUnclaimedAchivements.setText(Integer
						.toString(achivementCount));

			} else {
				mPointsText.setText(Html.fromHtml(
						Funcs.getValueFromString(R.string.RSA_Earn, getApplicationContext())
								+ " <b><font color='#83a431'>"
								+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
										.trim()
								+ "</font></b>"
								+ Funcs.getValueFromString(R.string.RSA_ForWOrking, getApplicationContext())));

				mPointsText1.setVisibility(View.VISIBLE);
				mPointsText1.setText(Funcs.getValueFromString(R.string.RSA_Exchangethemfor, getApplicationContext()));

				mPointsClick.setText(Html.fromHtml("<b>"
						+ Funcs.getValueFromString(R.string.RSA_Visit, getApplicationContext())
						+ "<font color='#83a431'>"
						+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
						+ "</font>"
						+ Funcs.getValueFromString(R.string.RSA_rewardsPortal, getApplicationContext())
						+ "</b>"));

				txtUnclaimedAchivements.setVisibility(View.GONE);

			}
		} else if (!isLoggedIn) {
			
			mPointsText.setText(Html.fromHtml(
								Funcs.getValueFromString(R.string.RSA_weAreUnable, getApplicationContext())
									+ " \n <b><font color='#83a431'>"
									+ Funcs.getValueFromString(R.string.RSA_mPOINTS, getApplicationContext())
									+ "</font></b>"
									+ Funcs.getValueFromString(R.string.RSA_totlaButWe, getApplicationContext())));
						mPointsText1.setVisibility(View.GONE);

						mPointsClick
								.setText(Html.fromHtml("<b>"
												+ Funcs.getValueFromString(R.string.RSA_PleaseLogintoyour, getApplicationContext())
												+ "</b>"));
						txtUnclaimedAchivements.setVisibility(View.GONE);

		}
	}
	/**
	 * Adds grouping separators in the default locale, for example 1500 becomes "1,500" in an
	 * English locale; if String.format throws, the plain digits "1500" are returned instead.
	 */
	private String formatNumber(int value){
		String sValue=value+"";
		try{
			sValue= String.format("%,d", value);		
	}catch(Exception e){
		sValue=value+"";
		
	}
		return sValue;
		
	}
	@Override
	public void onPause() {
		// Ends the analytics session begun in onResume, then sends the preferences to the server
		// with the userInfo from loadData.
		FlurryHelper.endSession(this);
		Logger.activityStatusChanged(this.getLocalClassName(), Logger.ACTIVITY_STATUS.PAUSED);
		super.onPause();
		new UpdatePreferencesOnServer(this, userInfo).execute();
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Android calls this before onPause when the user leaves by choice, for example with Home,
		// so the upload starts here and then again in onPause.
		new UpdatePreferencesOnServer(this, userInfo).execute();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The drawer menu is closed whenever the screen stops; the null check covers a stop before
		// initNavigationDrawerMenu has run.
		if (mActionBarHelper != null) {
			mActionBarHelper.closeMenu();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer menu. Only when the menu is closed does it set the
		// static MainFragment flag, end the analytics session and leave.
		if (mActionBarHelper.isMenuOpened()) {
			mActionBarHelper.closeMenu();
		} else {
			MainFragment.callsetUnclaimedAchivement = true;
			FlurryHelper.endSession(this);
			super.onBackPressed();
		}
	}

	public void initNavigationDrawerMenu() {
		// The helper supplies the base menu list; this screen swaps its earn-rewards entry for one
		// that has a submenu.
		mActionBarHelper = new NxrActionBarMenuHelper(this);

		mCustomMenuList = mActionBarHelper.getMenuList();
		mActionBarHelper
				.removefromMenuItem(R.id.custom_menu_earn_rewards);

		ArrayList<NXRMenuItem> subMenuList = new ArrayList<NXRMenuItem>();
		// The earn-rewards child only closes the menu because this screen is already the rewards
		// screen; it is given order 1.
		subMenuList.add(new NXRMenuItem(
				R.id.custom_menu_sessionm, MenuConstants.MENU_EARN_REWARDS, 1,
				R.drawable.ic_menu_earn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActionBarHelper.closeMenu();
					}
				}));
		// The mPoints child with order 2 is added only when the "mPoints" display preference is
		// true; it opens the SessionM portal.
		if (PreferenceHelper.getBooleanPreference(this, "displayPrefs",
				"mPoints")) {
			subMenuList
					.add(new NXRMenuItem(R.id.custom_menu_sessionm,
							MenuConstants.MENU_MPOINTS, 2,
							R.drawable.ic_custom_menu_sessionm,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									SessionM.getInstance().presentActivity(
											SessionM.ActivityType.PORTAL);
								}
							}));

		}
		// The parent entry reuses the earn-rewards id that was removed above, so the list keeps
		// one entry with that id.
		mCustomMenuList.add(new NXRMenuItem(
				R.id.custom_menu_earn_rewards, MenuConstants.MENU_EARN_REWARDS,
				2, subMenuList));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_view_drawer_menu);

		mDrawerListView.setItemsCanFocus(true);
		// Every drawer event goes to ZaltatoDrawerListener, which forwards it to the helper's
		// toggle.
		mDrawerLayout
				.setDrawerListener(new RewardSettingsActivity.ZaltatoDrawerListener());

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The list, list view and layout are handed to the helper before setDrawerToggle, which is
		// called after all three.
		mActionBarHelper.setMenuList(mCustomMenuList);

		mActionBarHelper.setDrawerListView(mDrawerListView);

		mActionBarHelper.setDrawerLayout(mDrawerLayout);

		mActionBarHelper.setDrawerToggle();

		// setupListView
		mCustomMenuAdapter = new SlideMenuAdapter(this, mCustomMenuList);

		// The list is sorted in place after the adapter is built over it; notifyDataSetChanged at
		// the end makes the adapter redraw in the sorted order.
		Collections.sort(mCustomMenuList);
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mCustomMenuAdapter);
			mDrawerListView.setFastScrollEnabled(true);
			mDrawerListView.setSmoothScrollbarEnabled(true);
		}

		// The header view is optional; when the helper has one, its title becomes the earn-rewards
		// text.
		if (mActionBarHelper.getHeaderView() != null) {
			mActionBarHelper
					.getHeaderView()
					.setText(
							Funcs.getValueFromString(
									R.string.RSA_EarnRewards,
									getApplicationContext()));
		}

		// Registers the configured helper with BaseActivity.
		super.setActionBarMenuHelper(mActionBarHelper);
		mCustomMenuAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onOptionsItemSelected(
			android.view.MenuItem menuItem) {

		// The help item opens the feedback dialog. Other items go first to the drawer toggle, for
		// example the home icon opening the drawer, and then to the base class.
		switch (menuItem.getItemId()) {

		case R.id.custom_menu_help_reward:
			openFeedBackDialog();
			return true;

		default:
			if ((mActionBarHelper.getDrawerToggle() != null)
					&& mActionBarHelper.getDrawerToggle().onOptionsItemSelected(
							menuItem)) {
				return true;
			}

			return super.onOptionsItemSelected(menuItem);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Adds the Help action, shown in the action bar when there is room.
		menu.add(0, R.id.custom_menu_help_reward, 0, "Help").setIcon(R.drawable.ic_question).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mOptionsMenu = menu;

		// The helper exists only after initNavigationDrawerMenu has run, hence the null check
		// before passing it the menu.
		if (mActionBarHelper != null) {
			mActionBarHelper.setOptionsMenu(mOptionsMenu);
		}

		return true;
	}

	/**
	 * Forwards every drawer event to the helper's drawer toggle; open and close also update the
	 * helper's own state.
	 */
	private class ZaltatoDrawerListener implements
			DrawerLayout.DrawerListener {

		@Override
		public void onDrawerClosed(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerClosed(drawerView);
			mActionBarHelper.onDrawerClosed();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mActionBarHelper.getDrawerToggle().onDrawerOpened(drawerView);
			mActionBarHelper.onDrawerOpened();
			// Each time the drawer opens, the helper refreshes the menu list and adapter from the
			// SessionM user, which may be null.
			mActionBarHelper.refreshOnOpen(mSessionmUser, mCustomMenuList,
					mCustomMenuAdapter);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mActionBarHelper.getDrawerToggle().onDrawerSlide(drawerView,
					slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mActionBarHelper.getDrawerToggle().onDrawerStateChanged(newState);
		}

	}

}
