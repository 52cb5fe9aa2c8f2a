/*
 * Lets the user record, change or remove the water intake for one day, entering the amount with an
 * on-screen keypad and step buttons in ounces or liters. initComponents fixes the day from the
 * intent's year, month and day extras; loadData picks the unit from the distance preference and
 * starts GetWaterIntakeListAsyncTask, which refreshes the data layer from the server and then
 * fills the field with that day's stored value through updateDataAfterFetchingValues. The arrow
 * images move dateVar one day at a time and reload from the local data layer without a server
 * call. Submitting converts the entry to whole ounces and either posts a new record or puts over
 * currentWaterInTakeId, depending on whether the button reads Submit or Update; success sets
 * RESULT_OK and finishes. dateVar, dateString, usesOunces and currentWaterInTakeId are the state
 * these steps share.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.WaterInTake;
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
 * Also serves as the listener for the MediabrixAPI ad library, so onAdReady and onAdUnavailable
 * can record in isMediabrixLoaded whether a rewards ad is ready; AddWaterIntakeTask passes that
 * flag back to the caller.
 */
public class AddWaterInTakeActivity extends BaseActivity implements
		IAdEventsListener {

	TextView tvDateHead, tvLastWaterInTake, tvLastWaterInTakeDate;
	Spinner spUnits;
	UserInfo userInfo;
	/**
	 * The day being edited; it starts from the intent extras, and the arrow listeners shift it by
	 * one day at a time.
	 */
	Calendar dateVar;
	LinearLayout llLastWaterInTake;
	/**
	 * Id of the record whose value is shown; updateDataAfterFetchingValues sets it, and the Update
	 * and Delete paths send it in the URL. It stays empty until a non-empty list has been loaded.
	 */
	String currentWaterInTakeId = "";

	boolean isMediabrixLoaded = false;
	boolean isWired = false;
	/**
	 * True while the shown day has no record, so a unit change in the spinner also refreshes the
	 * last-intake panel.
	 */
	boolean showLastUpdatedate = true;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// Home finishes without calling setResult, so the caller does not receive the RESULT_OK
		// that a save or delete sets.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound in initComponents, not here.
		super.onCreate(savedInstanceState);
	}

	ImageButton btBack;
	Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btnSubmit, btnDelete, btnPlus1, btnMinus1, btnPlus5, btnMinus5,
			btnDecimal;
	EditText etNumber;
	ImageView ivLeftArrow, ivRightArrow;
	String[] waterInTakeUnits;
	String dateString;
	PopupWindow keyBoard;
	private NxrActionBarMenuHelper mActionBarHelper;
	/**
	 * usesOunces picks the step size of the ±5 buttons, the display conversion and the submit
	 * conversion. isMetric is set only by the spinner listener, and getLastWaterInTake reads it to
	 * choose between the ounce and liter texts.
	 */
	boolean isMetric, usesOunces = false;
	String lastWaterInTakeString;

	/**
	 * Holds the last list handed to updateDataAfterFetchingValues.
	 */
	ArrayList<WaterInTake> completeWaterInTakeList;

	// Helper methods
	private String getWeekAndDate(Calendar dateVar) {
		String date;
		if (dateVar.getTime().before(Funcs.getCurrentDateInDate()))
			date = Funcs.getFormatedDate(dateVar.getTime(), "MMMM dd, yyyy",
					null);
		else
			date = Funcs.getValueFromString(R.string.text_today,
					getApplicationContext());
		return date;

	}

	@Override
	public void initComponents() {
		setContentView(R.layout.add_water_in_take);
		llLastWaterInTake = (LinearLayout) findViewById(R.id.last_water_in_take_layout);
		tvLastWaterInTake = (TextView) findViewById(R.id.tv_add_water_in_take_last);
		tvLastWaterInTakeDate = (TextView) findViewById(R.id.tv_add_water_in_take_last_date);
		waterInTakeUnits = getResources().getStringArray(
				R.array.water_in_take_units);
		dateVar = Calendar.getInstance();
		int year = dateVar.get(Calendar.YEAR);
		int month = dateVar.get(Calendar.MONTH);
		int day = dateVar.get(Calendar.DATE);

		if (getIntent().hasExtra("year")) {
			year = getIntent().getIntExtra("year", dateVar.get(Calendar.YEAR));
		}
		if (getIntent().hasExtra("month")) {
			month = getIntent().getIntExtra("month",
					dateVar.get(Calendar.MONTH));
		}
		if (getIntent().hasExtra("day")) {
			day = getIntent().getIntExtra("day", dateVar.get(Calendar.DATE));
		}
		if (getIntent().hasExtra("isWired")) {
			isWired = getIntent().getBooleanExtra("isWired", false);
		}
		// Only year, month and day change here; the time of day taken from Calendar.getInstance()
		// stays as it was.
		dateVar.set(year, month, day);
		// dateString is what the add and edit tasks send as recordedDate, so it must be recomputed
		// whenever dateVar moves.
		dateString = Funcs.convertStringFromDate(dateVar.getTime());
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
		spUnits = (Spinner) findViewById(R.id.spWeightUnits);

		// Spinner position 0 is treated as ounces and position 1 as liters by loadData and the
		// item listener, so the resource array must keep that order.
		ArrayAdapter<String> adapterStocks = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_layout, waterInTakeUnits);
		adapterStocks
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spUnits.setAdapter(adapterStocks);
		tvDateHead.setText(getWeekAndDate(dateVar));
		mActionBarHelper = new NxrActionBarMenuHelper(this,
				MessagesConstants.NAVIGATION_RECORD_WATER_INTAKE, true, false);
		// The forward arrow shows only for past days, which keeps the user from stepping beyond
		// the current date; the arrow's listener checks the same condition again.
		if (dateVar.getTime().before(Funcs.getCurrentDateInDate()))
			ivRightArrow.setVisibility(View.VISIBLE);
		else
			ivRightArrow.setVisibility(View.INVISIBLE);

		// The ad library starts only when the kippRewards display preference is on. Any exception
		// is swallowed, so the screen still works without ads.
		if (isInstantRewardsOn()) {
			try {
				MediabrixAPI.getInstance().initialize(this,
						"http://mobile15.mediabrix.com/manifest",
						"YOUR_MEDIABRIX_APP_ID", this);
			} catch (Exception ex) {
			}
		}

	}

	private boolean isInstantRewardsOn() {
		// Reads the boolean kippRewards flag from the displayPrefs file.
		return PreferenceHelper.getBooleanPreference(this,
				"displayPrefs",
				"kippRewards");
	}

	private boolean isMetric() {
		// Any distance value other than "English" counts as metric; a missing value defaults to
		// "English" and so gives false.
		return !PreferenceHelper.getStringPreference(this, "displayPrefs",
				"distance", "English").equals("English");
	}

	private boolean isMetricFromPreference() {
		// Same test as isMetric(), written out step by step; loadData uses this one.
		boolean retValue = false;

		String value = PreferenceHelper.getStringPreference(this,
				"displayPrefs", "distance", "English");
		if (!value.equals("English")) {
			retValue = true;
		}
		return retValue;
	}

	private void saveStringPreference(String preferenceFile, String key,
			String value) {
		// Writes a string into the given preference file; AddWaterIntakeTask uses it to store the
		// reward vendor sequence.
		PreferenceHelper.putStringPreference(this, preferenceFile, key, value);
	}

	private void savePreferences(String preferencesName, String preferenceKey,
			String value) {
		PreferenceHelper.putStringPreference(this, preferencesName,
				preferenceKey, value);
	}

	@Override
	public void fetchData() {
		userInfo = getDataLayer().getUserInfo();

	}

	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) AddWaterInTakeActivity.this
				.getApplication();
	}

	@Override
	public void loadData() {
		if (isMetricFromPreference()) {
			btnMinus5.setText("-0.5");
			btnPlus5.setText("+0.5");
			usesOunces = false;
			spUnits.setSelection(1);
		} else {
			btnMinus5.setText("-8");
			btnPlus5.setText("+8");
			usesOunces = true;
			spUnits.setSelection(0);
		}

		// From API 11 on, plain execute() runs tasks one at a time; executeOnExecutor with the
		// thread pool lets this load run beside other tasks.
		if (Build.VERSION.SDK_INT < 11) {
			new GetWaterIntakeListAsyncTask().execute();
		} else {
			new GetWaterIntakeListAsyncTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	private void goToWaterGraphScreen() {
		// Returns RESULT_OK with no extras, unlike a new entry, whose result intent carries the
		// showRewards flag.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Sends a delete for the id passed as params[0]. Any exception sets failed, and the response
	 * body itself is not checked.
	 */
	protected class DeleteWaterIntakeAsyncTask extends
			AsyncTask<String, Void, String> {

		boolean failed = false;

		@Override
		protected String doInBackground(String... params) {
			String token = PreferenceHelper.getStringPreference(
					AddWaterInTakeActivity.this,
					"UserPreferences",
					"uuid");
			// The delete button appears only once a non-empty list has set currentWaterInTakeId,
			// so this id normally names a loaded record.
			String waterIntakeId = params[0];
			String response = "";
			String webServiceUrl = APIConstants.API_ENDPOINT + "waterIntake/"
					+ waterIntakeId;
			try {
				response = WebServiceHelper.INSTANCE.deleteFromWebService(
						webServiceUrl, token);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception ex) {
			}

			// Any exception during the request shows the connection toast and keeps the screen
			// open.
			if (failed) {
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_CheckYOurInternet,
								getApplicationContext()),
						AddWaterInTakeActivity.this);
				return;
			}

			Funcs.showShortToast(
					Funcs.getValueFromString(
							R.string.Toast_deletedsuccessfullywaterintake,
							getApplicationContext()),
					AddWaterInTakeActivity.this);

			// Returns to the caller after any delete request that completed without an
			// exception, whatever the response.
			goToWaterGraphScreen();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Refreshes the data layer's water records from the server, then reads the current day's list
	 * from the local store on the UI thread.
	 */
	protected class GetWaterIntakeListAsyncTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {

			String token = PreferenceHelper.getStringPreference(
					AddWaterInTakeActivity.this,
					"UserPreferences",
					"uuid");

			// The refresh stores its results in the data layer; the returned string is not used.
			getDataLayer().updateWater(token);

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception ex) {
			}
			ArrayList<WaterInTake> waterInTakeList;
			try {
				// The day key is built from dateVar at completion time, so a day change made
				// during the refresh loads the newer day.
				waterInTakeList = getDataLayer().getWaterInTakeList(
						Funcs.convertToStringFromDateWeightTrackingDay(dateVar
								.getTime()));

				if (waterInTakeList != null)
					updateDataAfterFetchingValues(waterInTakeList);
				else
					Log.e("",
							"---> GetWaterIntakeListAsyncTask waterIntakeList is null");
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(AddWaterInTakeActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showActionBarProgress();
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Each item overwrites the field and currentWaterInTakeId, so the last item in the list is the
	 * one shown and edited. In liter mode 64 ounces shows as 1.893; in ounce mode Math.round on
	 * the int gives 64, which prints as "64.0".
	 */
	private void updateDataAfterFetchingValues(ArrayList<WaterInTake> newWaterInTakeList) {
		if (newWaterInTakeList != null) {
			completeWaterInTakeList = newWaterInTakeList;
			if (completeWaterInTakeList != null) {
				for (WaterInTake thisItem : completeWaterInTakeList) {

					double waterInTake = thisItem.watetInTakeInOunces;
					if (!usesOunces)
						waterInTake = convertOuncesToLiters(thisItem.watetInTakeInOunces);
					else
						waterInTake = Math.round(thisItem.watetInTakeInOunces);

					etNumber.setText("" + waterInTake);
					currentWaterInTakeId = thisItem.watetInTakeId;
				}
				// A day with a record switches the screen to Update mode and hides the last-intake
				// panel; delete appears only for tester or developer users.
				if (completeWaterInTakeList.size() > 0) {
					showLastUpdatedate = false;
					llLastWaterInTake.setVisibility(View.INVISIBLE);
					btnSubmit.setText("Update");
					if (userInfo.isTester() || userInfo.isDeveloper())
						btnDelete.setVisibility(View.VISIBLE);
				}
				else {
					// A day with no record switches to Submit mode, clears the field and shows the
					// most recent earlier intake as a hint.
					showLastUpdatedate = true;
					getLastWaterInTake();
					btnSubmit.setText("Submit");
					btnDelete.setVisibility(View.GONE);
					etNumber.setText("");
				}
			}
			else {
				etNumber.setText("");
				btnDelete.setVisibility(View.GONE);
			}
			// Keeps the cursor at the end so keypad input appends.
			int textLength = etNumber.getText().toString().length();
			etNumber.setSelection(textLength);
		}
	}
	/**
	 * Asks the data layer for the latest intake using today's date, not dateVar.
	 * lastWaterInTakeString keeps the shown number so tapping the panel can copy it into the
	 * field.
	 */
	private void getLastWaterInTake() {
		WaterInTake lastWaterIntake = getDataLayer().getLastWaterInTake(
				Funcs.convertToStringFromDateWeightTrackingDay(new Date()));

		if (lastWaterIntake != null) {
			lastWaterInTakeString = ""
					+ lastWaterIntake.watetInTakeInOunces;
			tvLastWaterInTake.setText(lastWaterInTakeString + " OUNCES");
			// The text set just above is replaced by one branch or the other; for 64 ounces,
			// isMetric true gives "64 OUNCES" and false gives "1.893 LITERS".
			if (isMetric) {
				lastWaterInTakeString = ""
						+ Math.round(lastWaterIntake.watetInTakeInOunces);
				tvLastWaterInTake.setText(lastWaterInTakeString + " OUNCES");
			}

			else {
				lastWaterInTakeString = ""
						+ convertOuncesToLiters(lastWaterIntake.watetInTakeInOunces);
				tvLastWaterInTake.setText(lastWaterInTakeString + " LITERS");
			}

			tvLastWaterInTakeDate.setText("on "
					+ Funcs.getMonthandDate(lastWaterIntake.recordedDate));
			llLastWaterInTake.setVisibility(View.VISIBLE);
		} else {
			llLastWaterInTake.setVisibility(View.INVISIBLE);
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

		etNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard so input comes only from the on-screen keypad; the
				// cursor is kept at the end.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
				int textLength = etNumber.getText().toString().length();
				etNumber.setSelection(textLength);
			}
		});

		tvLastWaterInTake.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the last-intake value, in the unit last chosen, into the field.
				etNumber.setText(lastWaterInTakeString);
				int textLength = etNumber.getText().toString().length();
				etNumber.setSelection(textLength);

			}
		});

		// Going back a day clears the field and reloads from the local data layer only; no server
		// refresh is made.
		ivLeftArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etNumber.setText("");
				dateVar.add(Calendar.DATE, -1);

				dateString = Funcs.convertStringFromDate(dateVar.getTime());
				tvDateHead.setText(getWeekAndDate(dateVar));

				ArrayList<WaterInTake> waterInTakeList = getDataLayer()
						.getWaterInTakeList(
								Funcs.convertToStringFromDateWeightTrackingDay(dateVar
										.getTime()));
				if (waterInTakeList != null) {
					updateDataAfterFetchingValues(waterInTakeList);
				}
				if (dateVar.getTime().before(Funcs.getCurrentDateInDate()))
					ivRightArrow.setVisibility(View.VISIBLE);
				else
					ivRightArrow.setVisibility(View.INVISIBLE);
			}
		});
		ivRightArrow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moves forward only for a day before the current date; the arrow's visibility is
				// then recomputed for the new day.
				if (dateVar.getTime().before(Funcs.getCurrentDateInDate())) {
					etNumber.setText("");
					dateVar.add(Calendar.DATE, 1);
					dateString = Funcs.convertStringFromDate(dateVar.getTime());
					tvDateHead.setText(getWeekAndDate(dateVar));

					ArrayList<WaterInTake> waterInTakeList = getDataLayer()
							.getWaterInTakeList(
									Funcs.convertToStringFromDateWeightTrackingDay(dateVar
											.getTime()));
					if (waterInTakeList != null) {
						updateDataAfterFetchingValues(waterInTakeList);
					}
				}
				if (dateVar.getTime().before(Funcs.getCurrentDateInDate()))
					ivRightArrow.setVisibility(View.VISIBLE);
				else
					ivRightArrow.setVisibility(View.INVISIBLE);
			}
		});
		btnDecimal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The point is ignored on an empty field and added at most once, so the text
				// always starts with a digit.
				String value = etNumber.getText().toString();

				if (value.length() == 0)
					;
				else {
					if (!value.contains("."))
						etNumber.setText(value + ".");
					int textLength = etNumber.getText().toString().length();
					etNumber.setSelection(textLength);
				}
			}
		});
		btBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Removes the last character; an empty field is left as it is.
				String value = etNumber.getText().toString();
				if (value.length() == 0)
					;
				else {
					int len = value.length();
					etNumber.setText((value.substring(0, len - 1)));
				}
				int textLength = etNumber.getText().toString().length();
				etNumber.setSelection(textLength);
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number;
				// Taps are ignored while the action bar helper reports progress, which the add and
				// edit tasks show while they run.
				if (!mActionBarHelper.isProgressShowing()) {
					if (etNumber.getText() == null)
						Funcs.showShortToast(
								Funcs.getValueFromString(
										R.string.Toast_Pleaseenterwater,
										getApplicationContext()),
								AddWaterInTakeActivity.this);

					else if (etNumber.getText().toString().equals(""))
						Funcs.showShortToast(
								Funcs.getValueFromString(
										R.string.Toast_Pleaseenterwater,
										getApplicationContext()),
								AddWaterInTakeActivity.this);
					else {
						number = etNumber.getText().toString();

						// A trailing point still parses, since "12." gives 12.0. Ounce entries are
						// rounded, so 12.6 is sent as 13.
						double lNumber = Double.parseDouble(number);
						int newNumber = (int) Math.round(lNumber);
						// Liters are converted to ounces, rounded to three decimals first
						if (!usesOunces)
							newNumber = (int) Math
									.round(Math.round(33.81399917602539 * lNumber * 1000.0) / 1000.0);
						// The mode comes from the button label set in
						// updateDataAfterFetchingValues; Update sends currentWaterInTakeId.
						if (btnSubmit.getText().toString().equals("Update")) {
							// Update waterintake values on server
							new EditWaterIntakeTask(newNumber,
									currentWaterInTakeId).execute();
						} else {
							// Send water intake values to server
							if (Build.VERSION.SDK_INT < 11) {
								new AddWaterIntakeTask(newNumber).execute();
							} else {
								new AddWaterIntakeTask(newNumber)
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}

				}

			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the record whose id was last loaded for the shown day.
				new DeleteWaterIntakeAsyncTask().execute(currentWaterInTakeId);
			}
		});

		// Converts the current entry between units and stores the choice under waterIntake in
		// displayPrefs. The *1000/1000 step does not round, so 64 ounces becomes about 1.8927
		// liters with every digit of the double shown.
		spUnits.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String value = etNumber.getText().toString();

				switch (position) {
				case 0:
					btnMinus5.setText("-8");
					btnPlus5.setText("+8");
					usesOunces = true;
					if (value.length() > 0) {
						double number = Double.valueOf(value);
						number = number * (33.81399917602539);
						number = (number * 1000) / 1000;
						etNumber.setText("" + number);
					}
					isMetric = true;
					// The last-intake panel is refreshed only while the shown day has no record,
					// so its unit follows the spinner.
					if (showLastUpdatedate)
						getLastWaterInTake();
					savePreferences("displayPrefs",
							"waterIntake", "Ounces");
					break;
				case 1:
					btnMinus5.setText("-0.5");
					btnPlus5.setText("+0.5");
					usesOunces = false;
					if (value.length() > 0) {
						double number = Double.valueOf(value);
						number = number / 33.81399917602539;
						number = (number * 1000) / 1000;
						etNumber.setText("" + number);
					}
					isMetric = false;
					if (showLastUpdatedate)
						getLastWaterInTake();
					savePreferences("displayPrefs",
							"waterIntake", "Liters");
					break;
				}
				int textLength = etNumber.getText().toString().length();
				etNumber.setSelection(textLength);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	// helper methods
	public static double convertOuncesToLiters(int givenOunces) {

		double finalLiters = Math.round((givenOunces / 33.814f) * 1000.0) / 1000.0;

		return finalLiters;

	}

	/**
	 * Appends the pressed button's label to the field, so a press on 7 turns "1" into "17"; the
	 * cursor then moves to the end.
	 */
	OnClickListener buttonListener = new OnClickListener() {
		public void onClick(View v) {
			String btnTxt = ((Button) v).getText().toString();
			String key = "";
			if (etNumber.getText().toString().length() > 0) {

				key = btnTxt;

				String currValue = etNumber.getText().toString();
				String newValue = currValue + key;

				double number = Double.parseDouble(newValue);

				etNumber.setText(etNumber.getText().toString() + key);
			} else {
				etNumber.setText(etNumber.getText().toString() + btnTxt);
			}
			int textLength = etNumber.getText().toString().length();
			etNumber.setSelection(textLength);
		}
	};

	/**
	 * Steps the entry by 1, or by 8 ounces or 0.5 liters depending on usesOunces. A decrease
	 * applies only when the value stays at or above zero, and the result is rounded to two
	 * decimals; an empty field is left untouched.
	 */
	OnClickListener buttonListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String value = etNumber.getText().toString();

			double number;

			if (value.length() > 0) {
				number = Double.parseDouble(value);
				if (v.equals(btnPlus1)) {
					number = number + 1;
				}
				if (v.equals(btnMinus1)) {
					if (number >= 1)
						number = number - 1;

				}
				if (v.equals(btnMinus5)) {

					if (usesOunces) {
						if (number >= 8)
							number = number - 8;
					} else {
						if (number >= 0.5)
							number = number - 0.5;
					}
				}
				if (v.equals(btnPlus5)) {

					if (usesOunces) {
						number = number + 8;
					} else {
						number = number + 0.5;
					}

				}

				double output;
				// For example, 1.893 + 0.5 = 2.393, which becomes 239 hundredths and prints as
				// 2.39.
				output = (double) (Math.round(number * 100)) / 100;
				etNumber.setText(String.valueOf(output));
			}

			int textLength = etNumber.getText().toString().length();
			etNumber.setSelection(textLength);

		}
	};

	/**
	 * Pulls the vendors string from a response shaped like {"rewards":{"vendors":...}}.
	 */
	private String parseVendorSequence(String response) {
		String sequences = null;
		try {

			// Returns null when the response is not JSON or lacks rewards.vendors, and that null
			// is not stored.
			JSONObject jResp = new JSONObject(response);
			JSONObject jResults = jResp.getJSONObject("rewards");
			sequences = jResults.getString("vendors");

		} catch (JSONException e) {
		} catch (Exception ex) {
		}

		return sequences;
	}

	/**
	 * Puts {"ounces": whole ounces, "recordedDate": dateString} to waterIntake/<id>. Any exception
	 * yields an empty response, which onPostExecute treats as failure.
	 */
	private class EditWaterIntakeTask extends AsyncTask<Void, Void, String> {

		int waterInTake = 0;
		String waterInTakeId = "";
		String response;

		public EditWaterIntakeTask(int waterInTake, String waterInTakeId) {

			this.waterInTake = waterInTake;
			this.waterInTakeId = waterInTakeId;

		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String webServiceUrl = APIConstants.API_ENDPOINT
						+ "waterIntake/" + waterInTakeId;

				JSONObject jsonParams = new JSONObject();

				jsonParams.put("ounces", waterInTake);

				// dateString is read when the task runs, not when it was created.
				jsonParams.put("recordedDate", dateString);

				String token = PreferenceHelper.getStringPreference(
						AddWaterInTakeActivity.this,
						"UserPreferences",
						"uuid");
				response = WebServiceHelper.INSTANCE.putOnWebService(
						webServiceUrl, token, jsonParams.toString());

			} catch (Exception ex) {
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
			} catch (Exception ex) {
			}

			// A non-empty response counts as saved and returns to the caller with RESULT_OK.
			if (!result.equals("")) {
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_Yourwaterintakeis,
								getApplicationContext()),
						AddWaterInTakeActivity.this);
				goToWaterGraphScreen();

			} else {
				// information not saved in server.
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_CheckYOurInternet,
								getApplicationContext()),
						AddWaterInTakeActivity.this);
			}

		}

		@Override
		protected void onPreExecute() {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Posts a new record with the same JSON body as the edit task, then fetches the reward vendor
	 * sequence and stores it under rewardVendorSequence in the zaltatoRewards preferences.
	 */
	private class AddWaterIntakeTask extends AsyncTask<Void, Void, String> {

		int waterInTake = 0;
		String response;

		public AddWaterIntakeTask(int waterInTake) {

			this.waterInTake = waterInTake;

		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String webServiceUrl = APIConstants.API_ENDPOINT
						+ "waterIntake";

				JSONObject jsonParams = new JSONObject();

				jsonParams.put("ounces", waterInTake);

				jsonParams.put("recordedDate", dateString);

				String token = PreferenceHelper.getStringPreference(
						AddWaterInTakeActivity.this,
						"UserPreferences",
						"uuid");
				response = WebServiceHelper.INSTANCE.postOnWebService(
						webServiceUrl, jsonParams.toString(), token);

				String vendorSequenceWebServiceUrl = Model
						.getWebserviceCallUrl("vendorSequence");

				String tokenForRewards = PreferenceHelper.getStringPreference(
						AddWaterInTakeActivity.this,
						"UserPreferences",
						"uuid");
				String vendorResponse = null;

				// Failures of the vendor request are swallowed here, so they do not clear the
				// response of the post.
				try {
					vendorResponse = WebServiceHelper.INSTANCE
							.getFromWebService(vendorSequenceWebServiceUrl,
									tokenForRewards);
				} catch (JSONException e) {
				} catch (ClientProtocolException e1) {
				} catch (IOException e1) {
				} catch (Exception ex) {
				}
				if (vendorResponse != null) {
					String resultResponse = parseVendorSequence(vendorResponse);
					if (resultResponse != null)
					saveStringPreference(
							"zaltatoRewards",
							"rewardVendorSequence",
							resultResponse);
				}
			} catch (Exception ex) {
				response = "";
			}

			Log.e("", "---> addweight response " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception ex) {
			}

			// On success the result intent carries showRewards and the ad-ready flag, so the
			// caller can decide whether to offer a reward.
			if (!result.equals("")) {
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_AddedSuccessfullyWaterIntake,
								getApplicationContext()),
						AddWaterInTakeActivity.this);
				Intent in = new Intent();
				in.putExtra("showRewards", true);
				in.putExtra("isMediaBrixLoaded", isMediabrixLoaded);
				setResult(Activity.RESULT_OK, in);

				finish();

			} else {
				// information not saved in server.
				Funcs.showShortToast(
						Funcs.getValueFromString(
								R.string.Toast_CheckYOurInternet,
								getApplicationContext()),
						AddWaterInTakeActivity.this);
			}

		}

		@Override
		protected void onPreExecute() {

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.showProgressbar();
				}
			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void onAdClosed(String arg0) {

	}

	@Override
	public void onAdReady(String trigger) {

		// Only the Android_Rewards trigger marks an ad as ready, while onAdUnavailable clears the
		// flag for any trigger.
		if ("Android_Rewards".equals(trigger)) {
			isMediabrixLoaded = true;
		}

	}

	@Override
	public void onAdRewardConfirmation(String arg0) {

	}

	@Override
	public void onAdUnavailable(String arg0) {
		isMediabrixLoaded = false;

	}

	@Override
	public void onStarted(String trigger) {

		HashMap<String, String> rewardsVars = createRewardsMbrixVars();
		MediabrixAPI.getInstance().load(this,
				"Android_Rewards", rewardsVars);

	}

	@Override
	public void onDestroy() {
		// These lifecycle calls run even when initialize was skipped, so any exception they raise
		// is swallowed.
		try {
			MediabrixAPI.getInstance().onDestroy(this);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			MediabrixAPI.getInstance().onPause(this);
		} catch (Exception ex) {
		}

		// Starts an UpdatePreferencesOnServer task with the current userInfo on every pause.
		new UpdatePreferencesOnServer(this, userInfo).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			MediabrixAPI.getInstance().onResume(this);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the ad's text variables: a bonus of 50 gives a rewardText of "50 XP", and a null
	 * bonus gives a fixed fallback text.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> mVars = new HashMap<String, String>();
		String rewards = ((ZaltatoApplication) this.getApplication())
				.getDataLayerInstance().getAppSettings().MediaBrixBonus;
		mVars.put("achievementText", MessagesConstants.MEDIABRIX_MESSAGE_WATER);
		if (rewards != null) {
			mVars.put("rewardText", rewards + " XP");

		} else {
			mVars.put("rewardText", "Zaltato Reward");
		}

		return mVars;
	}

}
