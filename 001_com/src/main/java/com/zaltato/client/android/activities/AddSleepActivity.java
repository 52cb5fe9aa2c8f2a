/*
 * Records, changes or deletes one day's sleep amount, typed on an on-screen number pad in hours or
 * minutes. loadData refreshes sleep entries from the server through the DataLayer, then fills the
 * field for the selected day. Submit turns the text into whole minutes and either posts a new
 * entry or puts an update to currentSleepId; success closes the screen with RESULT_OK. Date
 * stepping reads only the DataLayer's stored list for the new day. dateCalendar/dateString, the
 * static isMetric flag, currentSleepId and showLastUpdatedate are shared by the listeners and
 * tasks. fetchData must have loaded userInfo before a day with entries is shown, since the
 * delete-button check reads it.
 */
package com.zaltato.client.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.entities.Sleep;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad event callbacks from the ad SDK only set isMediabrixLoaded or load the rewards ad; the flag
 * is passed back in the add result.
 */
public class AddSleepActivity extends BaseActivity implements IAdEventsListener {

	Button btnSubmit, btnDelete, btnPlus1, btnMinus1, btnPlus5, btnMinus5, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0, btnDecimal;
	EditText etNumber;
	ImageButton btBack;
	ImageView ivRightArrow, ivLeftArrow;
	TextView tvDateHead, tvLastSleep, tvLastSleepDate;
	LinearLayout llLastSleep;
	String lastSleepString;

	Calendar dateCalendar;
	String dateString;

	Spinner spUnits;
	PopupWindow keyBoard;

	/**
	 * True means the field holds minutes, false means hours (spinner positions 0 and 1). It is
	 * static, so every instance shares it; loadData resets it to hours.
	 */
	public static boolean isMetric = false;

	String[] sleepUnits = null;
	UserInfo userInfo;

	/**
	 * Holds the list last passed to updateDataAfterFetchingValues.
	 */
	ArrayList<Sleep> completeSleepList;

	/**
	 * Set from the entries shown for the day and used as the target id of the update and delete
	 * requests.
	 */
	String currentSleepId = "";
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * Set to true by onAdReady for the rewards ad and to false by onAdUnavailable; sent back as
	 * "isMediaBrixLoaded" after a successful add.
	 */
	boolean isMediabrixLoaded = false;
	boolean isWired = false;

	/**
	 * False while the selected day has entries, so a unit change does not bring back the
	 * last-sleep row.
	 */
	boolean showLastUpdatedate = true;

	/**
	 * Code which will get executed when user presses any key of custom numpad
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Each digit button's own label is appended to the field, so pressing 7 then 5 gives
			// "75".
			Button myButton = (Button) arg0;

			String buttonValue = myButton.getText().toString();
			if (etNumber.getText().toString().length() > 0) {
				double enteredNumber = 0;
				enteredNumber = Double.parseDouble(etNumber.getText().toString() + buttonValue);
				etNumber.setText(etNumber.getText().toString() + buttonValue);
			} else {
				etNumber.setText(etNumber.getText().toString() + buttonValue);
			}

			// Moves the cursor to the end so the next key appends rather than inserts.
			int pos = etNumber.getText().toString().length();
			etNumber.setSelection(pos);

		}
	};

	/**
	 * Code which will get executed when user presses (-1,-0.5,+1,+0.5) keys
	 */
	View.OnClickListener buttonListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// An empty field is left unchanged; the step keys only adjust an existing number.
			String enteredText = etNumber.getText().toString();
			if (enteredText.length() > 0) {
				double number = Double.parseDouble(enteredText);

				if (arg0.equals(btnPlus1)) {
					number = number + 1;
				}

				if (arg0.equals(btnMinus1)) {
					// The minus keys subtract only when the result stays at or above zero, so 0.7
					// minus 1 stays 0.7.
					if (number >= 1) {
						number = number - 1;
					}
				}

				if (arg0.equals(btnMinus5)) {
					if (number >= 1 / 2d) {
						number = number - 1 / 2d;
					}
				}

				if (arg0.equals(btnPlus5)) {
					number = number + 1 / 2d;
				}

				// Rounds to two decimals: 7.583 + 0.5 = 8.083, times 100 gives 808.3, rounded to
				// 808, shown as "8.08". A whole result shows as e.g. "8.0".
				number = Math.round(number * 100);
				double backNum = number / 100;
				etNumber.setText(backNum + "");
			}

			int pos = etNumber.getText().toString().length();
			etNumber.setSelection(pos);
		}
	};

	/**
	 * The DataLayer comes from the application object, so every screen reads the same stored
	 * entries.
	 */
	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.add_sleep);

		llLastSleep = (LinearLayout) findViewById(R.id.last_sleep_layout);
		tvLastSleep = (TextView) findViewById(R.id.tv_add_sleep_last);
		tvLastSleepDate = (TextView) findViewById(R.id.tv_add_sleep_last_date);

		sleepUnits = getResources().getStringArray(R.array.sleep_units);

		// Initialize calender with current date
		dateCalendar = Calendar.getInstance();
		int year = dateCalendar.get(Calendar.YEAR);
		int month = dateCalendar.get(Calendar.MONTH);
		int day = dateCalendar.get(Calendar.DATE);

		// Optional "year", "month" and "day" extras select the date to edit; month is the
		// zero-based Calendar.MONTH value. Missing extras keep today's parts.
		if (getIntent().hasExtra("year")) {
			year = getIntent().getIntExtra("year", dateCalendar.get(Calendar.YEAR));
		}
		if (getIntent().hasExtra("month")) {
			month = getIntent().getIntExtra("month", dateCalendar.get(Calendar.MONTH));
		}
		if (getIntent().hasExtra("day")) {
			day = getIntent().getIntExtra("day", dateCalendar.get(Calendar.DATE));
		}
		isWired = getIntent().getBooleanExtra("isWired", false);

		// set(year, month, day) leaves the time-of-day fields as they were from getInstance.
		dateCalendar.set(year, month, day);
		// dateString is what the add and edit tasks send as "recordedDate", so it must be
		// recomputed whenever dateCalendar changes.
		dateString = Funcs.convertStringFromDate(dateCalendar.getTime());

		// Numbers
		btn0 = (Button) findViewById(R.id.btn0);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		btn5 = (Button) findViewById(R.id.btn5);
		btn6 = (Button) findViewById(R.id.btn6);
		btn7 = (Button) findViewById(R.id.btn7);
		btn8 = (Button) findViewById(R.id.btn8);
		btn9 = (Button) findViewById(R.id.btn9);

		btBack = (ImageButton) findViewById(R.id.btnBack);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnDelete = (Button) findViewById(R.id.btnDelete);

		btnPlus1 = (Button) findViewById(R.id.btnPlus1);
		btnMinus1 = (Button) findViewById(R.id.btnMinus1);
		btnPlus5 = (Button) findViewById(R.id.btnPlus5);
		btnMinus5 = (Button) findViewById(R.id.btnMinus5);

		btnDecimal = (Button) findViewById(R.id.btnDecimal);
		etNumber = (EditText) findViewById(R.id.edtNumbers);

		ivLeftArrow = (ImageView) findViewById(R.id.iv_Date_minus);
		ivRightArrow = (ImageView) findViewById(R.id.iv_Date_Add);
		tvDateHead = (TextView) findViewById(R.id.tv_Date_head);

		spUnits = (Spinner) findViewById(R.id.spSleepUnits);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSleepActivity.this, R.layout.custom_spinner_layout, sleepUnits);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spUnits.setAdapter(adapter);

		tvDateHead.setText(getWeekAndDate(dateCalendar));

		mActionBarHelper = new NxrActionBarMenuHelper(this, MessagesConstants.NAVIGATION_RECORD_SLEEP, true, false);

		// The forward arrow is hidden unless the selected date is before
		// Funcs.getCurrentDateInDate(), so the user cannot step past that date.
		if (!dateCalendar.getTime().before(Funcs.getCurrentDateInDate())) {
			ivRightArrow.setVisibility(View.INVISIBLE);
		} else {
			ivRightArrow.setVisibility(View.VISIBLE);
		}

		// The ad SDK is started only when the boolean rewards preference is on; any error there is
		// ignored so the screen still opens.
		if (isInstantRewardsOn()) {
			try {
				MediabrixAPI.getInstance().initialize(this, "http://mobile15.mediabrix.com/manifest", "MEDIABRIX_APP_ID", this);
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void loadData() {
		// setting default unit as hours
		isMetric = false;
		// Position 1 is hours in the spinner's switch, matching isMetric = false.
		spUnits.setSelection(1);
		// From API 11 on, execute() runs tasks one after another; the thread pool lets this load
		// run beside other tasks.
		if (Build.VERSION.SDK_INT < 11) {
			new GetWaterIntakeListAsyncTask().execute();
		} else {
			new GetWaterIntakeListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void setListeners() {
		btn0.setOnClickListener(buttonListener);
		btn1.setOnClickListener(buttonListener);
		btn2.setOnClickListener(buttonListener);
		btn3.setOnClickListener(buttonListener);
		btn4.setOnClickListener(buttonListener);
		btn5.setOnClickListener(buttonListener);
		btn6.setOnClickListener(buttonListener);
		btn7.setOnClickListener(buttonListener);
		btn8.setOnClickListener(buttonListener);
		btn9.setOnClickListener(buttonListener);

		btnPlus1.setOnClickListener(buttonListener2);
		btnMinus1.setOnClickListener(buttonListener2);
		btnPlus5.setOnClickListener(buttonListener2);
		btnMinus5.setOnClickListener(buttonListener2);

		btnPlus1.setOnClickListener(buttonListener2);
		btnMinus1.setOnClickListener(buttonListener2);
		btnPlus5.setOnClickListener(buttonListener2);
		btnMinus5.setOnClickListener(buttonListener2);

		etNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the field hides the system keyboard so input comes only from the custom
				// pad; the cursor goes to the end.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
				etNumber.setSelection(etNumber.getText().toString().length());

			}
		});

		tvLastSleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// lastSleepString already holds the number in the current unit, so tapping copies
				// it straight into the field.
				etNumber.setText(lastSleepString);
				etNumber.setSelection(etNumber.getText().toString().length());
			}
		});

		// go to previous day
		ivLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the field, moves back one day and rebuilds dateString and the header
				// before reading that day's entries.
				etNumber.setText("");
				dateCalendar.add(Calendar.DATE, -1);
				dateString = Funcs.convertStringFromDate(dateCalendar.getTime());
				tvDateHead.setText(getWeekAndDate(dateCalendar));

				String weigthDate = Funcs.convertToStringFromDateWeightTrackingDay(dateCalendar.getTime());
				// Reads only the DataLayer's stored entries; no server call. A null list leaves
				// the field cleared and the buttons as they were.
				ArrayList<Sleep> sleeps = getDataLayer().getSleepList(weigthDate);
				if (sleeps != null) {
					updateDataAfterFetchingValues(sleeps);
				}

				if (!dateCalendar.getTime().before(Funcs.getCurrentDateInDate())) {
					ivRightArrow.setVisibility(View.INVISIBLE);
				} else {
					ivRightArrow.setVisibility(View.VISIBLE);
				}
			}
		});

		// go to next day, never past today
		ivRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps forward only while the date is before the current date; arrow visibility
				// is recomputed in every case.
				if (dateCalendar.getTime().before(Funcs.getCurrentDateInDate())) {
					etNumber.setText("");
					dateCalendar.add(Calendar.DATE, +1);
					dateString = Funcs.convertStringFromDate(dateCalendar.getTime());
					tvDateHead.setText(getWeekAndDate(dateCalendar));

					String weigthDate = Funcs.convertToStringFromDateWeightTrackingDay(dateCalendar.getTime());
					ArrayList<Sleep> sleeps = getDataLayer().getSleepList(weigthDate);
					if (sleeps != null) {
						updateDataAfterFetchingValues(sleeps);
					}
				}

				if (!dateCalendar.getTime().before(Funcs.getCurrentDateInDate())) {
					ivRightArrow.setVisibility(View.INVISIBLE);
				} else {
					ivRightArrow.setVisibility(View.VISIBLE);
				}
			}
		});

		btnDecimal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored on an empty field, and a second decimal point is never added.
				String strAmount = etNumber.getText().toString();

				if (strAmount.length() != 0) {
					if (!strAmount.contains(".")) {
						etNumber.setText(strAmount + ".");
					}

					int pos = etNumber.getText().toString().length();
					etNumber.setSelection(pos);
				}

			}
		});

		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deletes the last character, if any, and keeps the cursor at the end.
				String weight = etNumber.getText().toString();
				if (weight.length() != 0) {

					int len = weight.length();
					weight = weight.substring(0, len - 1);
					etNumber.setText(weight);
				}

				int pos = etNumber.getText().toString().length();
				etNumber.setSelection(pos);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Taps are ignored while the action bar progress shows, which keeps a second
				// request from starting during the first.
				if (!mActionBarHelper.isProgressShowing()) {

					if (etNumber.getText() == null) {
						Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Pleaseentersleep, getApplicationContext()), AddSleepActivity.this);
					} else if (etNumber.getText().toString().equals("")) {
						Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Pleaseentersleep, getApplicationContext()), AddSleepActivity.this);
					} else {
						// In minutes mode the entry is rounded to a whole minute, e.g. 45.6
						// becomes 46.
						double sleepNumber = Double.parseDouble(etNumber.getText().toString());
						int sleepInMin = (int) Math.round(sleepNumber);
						// In hours mode the value is multiplied by 60, rounded to three decimals,
						// then to a whole minute: 7.5 h gives 450; 7.33 h gives 439.8, then 440.
						if (!isMetric) {
							Double sleepMinutesRaw = sleepNumber * 60;
							sleepMinutesRaw = Math.round(sleepMinutesRaw * 1000) / 1000d;
							sleepInMin = (int) Math.round(sleepMinutesRaw);
						}

						// The mode follows the button label, which updateDataAfterFetchingValues
						// sets to "Update" when the day already has entries.
						if (btnSubmit.getText().toString().equals("Update")) {
							new EditWaterIntakeTask(sleepInMin, currentSleepId).execute();
						} else {
							if (Build.VERSION.SDK_INT < 11) {
								new AddWaterIntakeTask(sleepInMin).execute();
							} else {
								new AddWaterIntakeTask(sleepInMin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}

					}

				}

			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deletes the entry whose id was last loaded into currentSleepId.
				new DeleteWaterIntakeAsyncTask().execute(currentSleepId);
			}
		});

		// isMetric means true for minutes/ false for hours
		spUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
				// The text in the field is converted to the newly chosen unit before isMetric
				// changes.
				String weight = etNumber.getText().toString();
				switch (pos) {
					case 0:

						// Hours to minutes, rounded to three decimals: "7.5" becomes "450.0".
						if (weight.length() > 0) {
							// from hours to minutes
							Double sleepHours = Double.parseDouble(weight);
							Double sleepMin = sleepHours * 60;
							sleepMin = Math.round(1000 * sleepMin) / 1000d;
							etNumber.setText(sleepMin + "");
						}
						// After switching, the last-sleep row is redrawn in the new unit only when
						// the day has no entries. The choice is saved under displayPrefs/sleep.
						isMetric = true;
						if (showLastUpdatedate) {
							getLastSleep();
						}
						savePreferences("displayPrefs", "sleep", "Minute");
						break;

					case 1:
						// Minutes to hours, rounded to three decimals: "455" becomes 7.583333…,
						// then "7.583".
						if (weight.length() > 0) {
							double sleepDouble = Double.parseDouble(weight);
							// from min to hours
							sleepDouble = sleepDouble / 60;
							sleepDouble = Math.round(1000 * sleepDouble) / 1000d;
							etNumber.setText(sleepDouble + "");
						}
						isMetric = false;
						if (showLastUpdatedate) {
							getLastSleep();
						}
						savePreferences("displayPrefs", "sleep", "Hours");
						break;

					default:
						break;
				}

				int pos2 = etNumber.getText().toString().length();
				etNumber.setSelection(pos2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	public void fetchData() {

		// userInfo is read later for the tester/developer check and passed to the preference sync
		// in onPause.
		userInfo = getDataLayer().getUserInfo();

	}

	// get last sleep
	private void getLastSleep() {

		// Looks up the latest entry relative to today's date, not the selected day.
		String sleepDate = Funcs.convertToStringFromDateWeightTrackingDay(new Date());

		Sleep sleepObj = getDataLayer().getLastSleep(sleepDate);

		if (sleepObj != null) {

			lastSleepString = sleepObj.sleepInHours + "";

			tvLastSleep.setText(lastSleepString + " HOURS");

			// Minutes are shown as stored; hours go through convertMinutesToHours. lastSleepString
			// keeps only the number so a tap can copy it into the field.
			if (isMetric) {// this is minutes, isMetric is minutes
				lastSleepString = sleepObj.sleepInMinutes + "";
				tvLastSleep.setText(lastSleepString + " MINUTES");
			} else {
				lastSleepString = convertMinutesToHours(sleepObj.sleepInMinutes) + "";
				tvLastSleep.setText(lastSleepString + " HOURS");
			}
			// The label text is "on " followed by the entry's recorded month and day.
			tvLastSleepDate.setText("on " + Funcs.getMonthandDate(sleepObj.recordedDate));
			llLastSleep.setVisibility(View.VISIBLE);
		} else {
			// Without a previous entry the row is hidden but still takes its space.
			llLastSleep.setVisibility(View.INVISIBLE);
		}
	}

	private double convertMinutesToHours(int sleepInMinutes) {
		// Rounds to three decimals: 455 min is 7.58333 h, times 1000 gives 7583.33, rounded to
		// 7583, result 7.583.
		return Math.round(((sleepInMinutes / 60d) * 1000)) / 1000d;
	}

	/**
	 * onPreExecute shows a modal spinner dialog and the action bar progress. doInBackground
	 * refreshes sleep data on the server side of the DataLayer. onPostExecute hides both and shows
	 * the selected day's entries.
	 */
	protected class GetWaterIntakeListAsyncTask extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {
			// The stored user uuid identifies the user for the refresh request.
			String userUUID = PreferenceHelper.getStringPreference(AddSleepActivity.this, "UserPreferences", "uuid");
			// refresh sleep entries from the server
			getDataLayer().updateSleep(userUUID);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// progressDialog was created in onPreExecute, which runs before this method.
			progressDialog.dismiss();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {
			}

			try {

				// The day is read from dateCalendar when the load finishes. Any exception while
				// filling the screen is swallowed.
				String weigthDate = Funcs.convertToStringFromDateWeightTrackingDay(dateCalendar.getTime());
				ArrayList<Sleep> sleeps = getDataLayer().getSleepList(weigthDate);

				if (sleeps != null) {
					updateDataAfterFetchingValues(sleeps);
				} else {
					Log.e("", "---> GetWaterIntakeListAsyncTask waterIntakeList is null");
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The modal dialog keeps the pad and arrows out of reach while the refresh runs.
			progressDialog = new ProgressDialog(AddSleepActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each entry overwrites the field and currentSleepId, so the last entry in the list is the one
	 * shown and edited. Minutes mode shows the stored minutes as a double, e.g. "455.0"; hours
	 * mode shows e.g. "7.583".
	 */
	private void updateDataAfterFetchingValues(ArrayList<Sleep> sleeps) {

		if (sleeps != null) {

			completeSleepList = sleeps;
			String sleepUnit = "";
			if (completeSleepList != null) {

				for (Sleep sleepObj : completeSleepList) {

					double sleepInHours = sleepObj.sleepInMinutes;
					Log.e("", "---> sleepinmin " + sleepObj.sleepInMinutes);

					if (isMetric) {
						sleepInHours = Math.round(sleepObj.sleepInMinutes);
					} else {
						sleepInHours = convertMinutesToHours(sleepObj.sleepInMinutes);
					}

					sleepUnit = sleepInHours + "";
					etNumber.setText(sleepUnit);
					currentSleepId = sleepObj.sleepId;
				}

				// A day with entries switches to update mode, hides the last-sleep row and shows
				// delete only for tester or developer users.
				if (completeSleepList.size() > 0) {
					showLastUpdatedate = false;
					llLastSleep.setVisibility(View.INVISIBLE);
					btnSubmit.setText("Update");

					// if tester/developer make delete button visible
					if ((userInfo.isTester()) || userInfo.isDeveloper()) {
						btnDelete.setVisibility(View.VISIBLE);
					}
				} else {
					// An empty day returns to submit mode with a cleared field and shows the
					// latest earlier entry instead.
					showLastUpdatedate = true;
					getLastSleep();
					btnSubmit.setText("Submit");
					btnDelete.setVisibility(View.GONE);

					etNumber.setText("");
				}

			} else {
				etNumber.setText("");
				btnDelete.setVisibility(View.GONE);
			}
			etNumber.setSelection(etNumber.getText().toString().length());
		}

	}

	/**
	 * Dates before the current date are formatted as full month name, two-digit day and four-digit
	 * year; otherwise the localized "today" text is shown.
	 */
	private String getWeekAndDate(Calendar calendar) {
		String datetemp;
		if (calendar.getTime().before(Funcs.getCurrentDateInDate())) {
			datetemp = Funcs.getFormatedDate(calendar.getTime(), "MMMM dd, yyyy", null);
		} else {
			datetemp = Funcs.getValueFromString(R.string.text_today, getApplicationContext());
		}

		return datetemp;
	}

	private void goToSleepGraphScreen() {
		// Returns RESULT_OK with no extras, unlike a successful add, which also sends
		// "showRewards".
		setResult(RESULT_OK);
		this.finish();
	}

	private boolean isInstantRewardsOn() {
		// Reads the boolean rewards flag from the displayPrefs preferences.
		boolean kippValue = PreferenceHelper.getBooleanPreference(this, "displayPrefs", "kippRewards");
		return kippValue;
	}

	/**
	 * Posts a new entry, then refreshes the stored rewards vendor sequence. The returned response
	 * decides success in onPostExecute.
	 */
	private class AddWaterIntakeTask extends AsyncTask<Void, Void, String> {
		String response;
		int sleep = 0;

		public AddWaterIntakeTask(int sleep) {
			this.sleep = sleep;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String POST_ENDPOINT = "sleep";

				// The body is {"minutes": whole minutes, "recordedDate": dateString}, sent with
				// the user's uuid.
				String posturl1 = APIConstants.API_ENDPOINT + POST_ENDPOINT;
				Log.e("", "---> url " + posturl1);
				JSONObject sleepJson = new JSONObject();
				sleepJson.put("minutes", sleep);
				sleepJson.put("recordedDate", dateString);

				Log.e("", "---> json " + sleepJson.toString());

				String userUUID = PreferenceHelper.getStringPreference(AddSleepActivity.this, "UserPreferences", "uuid");
				response = WebServiceHelper.INSTANCE.postOnWebService(posturl1, sleepJson.toString(), userUUID);
				Log.e("response", "----> " + response);

				// Get rewards vendor sequence from server and save in
				// preferences

				String rewardsVendorResponse = null;

				// The vendor-sequence call has its own catch blocks, so a failure there leaves the
				// already-received post response intact.
				String callUrl = Model.getWebserviceCallUrl("vendorSequence");

				String userUUIDforVendorService = PreferenceHelper.getStringPreference(AddSleepActivity.this, "UserPreferences", "uuid");
				// Every exception type from the vendor call is ignored and rewardsVendorResponse
				// stays null, which skips parsing.
				try {
					rewardsVendorResponse = WebServiceHelper.INSTANCE.getFromWebService(callUrl, userUUIDforVendorService);
				} catch (JSONException exception) {

				} catch (ClientProtocolException cpe) {

				} catch (IOException ioe) {

				} catch (Exception e) {

				}
				if (rewardsVendorResponse != null) {

					String vendorSequence = parseVendorSequence(rewardsVendorResponse);

					// parseVendorSequence returns null when the JSON lacks "rewards"/"vendors" or
					// cannot be parsed; null is not stored, so the saved sequence is kept.
					if (vendorSequence != null)
					saveStringPreference("zaltatoRewards", "rewardVendorSequence", vendorSequence);
				}
			} catch (Exception e) {
				// An empty response is what onPostExecute treats as failure, so an error before
				// the post finishes shows the connection toast.
				response = "";
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}

			// On success the result carries showRewards and whether the rewards ad was ready, then
			// the screen closes.
			if (!result.equals("")) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_AddedSuccessfullySleep, getApplicationContext()), AddSleepActivity.this);
				Intent intent = new Intent();
				intent.putExtra("showRewards", true);
				intent.putExtra("isMediaBrixLoaded", isMediabrixLoaded);
				setResult(RESULT_OK, intent);
				finish();

			} else {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CheckYOurInternet, getApplicationContext()), AddSleepActivity.this);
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
	 * Sends DELETE to "sleep/" plus the id given as the first parameter, with the user's uuid.
	 */
	protected class DeleteWaterIntakeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userUUID = PreferenceHelper.getStringPreference(AddSleepActivity.this, "UserPreferences", "uuid");
			String sleepUUID = params[0];
			String response = "";
			// Every exception turns the response into null, which onPostExecute reports as a
			// connection problem.
			String callUrl = APIConstants.API_ENDPOINT + "sleep/" + sleepUUID;

			try {
				response = WebServiceHelper.INSTANCE.deleteFromWebService(callUrl, userUUID);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = null;
			} catch (IOException e) {
				e.printStackTrace();
				response = null;
			} catch (Exception exception) {
				exception.printStackTrace();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}

			// A null result means the request failed; the screen then stays open.
			if (result != null) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_deletedsuccessfullysleep, getApplicationContext()), AddSleepActivity.this);
				goToSleepGraphScreen();
			} else {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CheckYOurInternet, getApplicationContext()), AddSleepActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates an existing entry with the same JSON body as the add task, sent as a PUT to "sleep/"
	 * plus the id.
	 */
	private class EditWaterIntakeTask extends AsyncTask<Void, Void, String> {
		String response;
		int sleep = 0;
		String sleepId = "";

		public EditWaterIntakeTask(int sleepMinutes, String id) {
			this.sleep = sleepMinutes;
			this.sleepId = id;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Any exception sets the response to "", the failure value checked in onPostExecute.
			String putAPI = "sleep/";
			String uuid_this = putAPI + sleepId;
			try {
				String posturl2 = APIConstants.API_ENDPOINT + uuid_this;

				JSONObject sleepJson = new JSONObject();
				sleepJson.put("minutes", sleep);
				sleepJson.put("recordedDate", dateString);

				String userUUID = PreferenceHelper.getStringPreference(AddSleepActivity.this, "UserPreferences", "uuid");
				// putOnWebService takes the uuid before the body, the reverse of
				// postOnWebService's argument order.
				response = WebServiceHelper.INSTANCE.putOnWebService(posturl2, userUUID, sleepJson.toString());

			} catch (Exception e) {
				response = "";
			}
			Log.e("", "---> editweight response " + response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}

			// A non-empty response closes the screen through goToSleepGraphScreen; otherwise it
			// stays open with the connection toast.
			if (!result.equals("")) {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_Yoursleepis, getApplicationContext()), AddSleepActivity.this);
				goToSleepGraphScreen();
			} else {
				Funcs.showShortToast(Funcs.getValueFromString(R.string.Toast_CheckYOurInternet, getApplicationContext()), AddSleepActivity.this);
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
	 * Pauses the ad SDK, ignoring its errors, then starts UpdatePreferencesOnServer with userInfo
	 * on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();

		try {
			MediabrixAPI.getInstance().onPause(this);
		} catch (Exception e) {

		}
		// This runs after unit changes have been written through savePreferences.
		UpdatePreferencesOnServer updateTask = new UpdatePreferencesOnServer(this, userInfo);
		updateTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			MediabrixAPI.getInstance().onResume(this);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		// The action bar home button closes the screen without setting a result.
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked; close this screen
				this.finish();
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onAdReady(String adName) {

		// Only the "Android_Rewards" ad marks the ad as loaded; onAdUnavailable clears the flag
		// for any ad name.
		if ("Android_Rewards".equals(adName)) {
			isMediabrixLoaded = true;
		}

	}

	@Override
	public void onAdClosed(String adName) {

	}

	@Override
	public void onAdRewardConfirmation(String adName) {

	}

	@Override
	public void onAdUnavailable(String adName) {
		// Clears the flag whatever the ad name is.
		isMediabrixLoaded = false;
	}

	@Override
	public void onDestroy() {
		// The ad SDK is told before super.onDestroy; its errors are ignored.
		try {
			MediabrixAPI.getInstance().onDestroy(this);
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	/**
	 * Builds the text variables for the rewards ad: the sleep achievement message and either the
	 * bonus from app settings plus " XP" or a fixed fallback.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> hash = new HashMap<String, String>();
		String rewardBonus = ((ZaltatoApplication) getApplication()).getDataLayerInstance().getAppSettings().MediaBrixBonus;
		hash.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_SLEEP);
		if (rewardBonus != null) {
			hash.put("rewardText", rewardBonus + " XP");
		} else {
			hash.put("rewardText", "Zaltato Reward");
		}
		return hash;
	}

	@Override
	public void onStarted(String adName) {
		HashMap<String, String> mbrixVars = createRewardsMbrixVars();
		// Once the SDK reports it has started, the rewards ad is loaded with the text variables.
		MediabrixAPI.getInstance().load(this, "Android_Rewards", mbrixVars);
	}

	private String parseVendorSequence(String rewardsVendorSequenceResponse) {
		String vendorSequence = null;
		try {
			// Expects a body shaped like {"rewards": {"vendors": …}} and returns the vendors value
			// as a string.
			JSONObject responseJsonObject = new JSONObject(rewardsVendorSequenceResponse);

			JSONObject userJsonObject = responseJsonObject.getJSONObject("rewards");

			vendorSequence = userJsonObject.getString("vendors");

		} catch (JSONException exception) {

		} catch (Exception e) {

		}

		return vendorSequence;
	}

	private void saveStringPreference(String prefKey, String key, String value) {
		PreferenceHelper.putStringPreference(this, prefKey, key, value);
	}

	private boolean isMetricFromPreference() {
		// Reads the distance unit, defaulting to "English"; only "English" gives false.
		String distanceUnitType = PreferenceHelper.getStringPreference(AddSleepActivity.this, "displayPrefs",
				"distance", "English");
		boolean isMetric = true;

		if (distanceUnitType.equals("English")) {
			isMetric = false;
		}

		return isMetric;
	}

	private void savePreferences(String prefName, String key, String value) {
		PreferenceHelper.putStringPreference(AddSleepActivity.this, prefName, key, value);

	}

	private boolean isMetric() {

		// This local variable hides the static isMetric field, so calling the method does not
		// change the sleep unit flag.
		boolean isMetric = true;

		String distanceUnitType = PreferenceHelper.getStringPreference(AddSleepActivity.this, "displayPrefs",
				"distance", "English");

		if (distanceUnitType.equals("English")) {
			isMetric = false;
		}

		return isMetric;
	}
}
