/*
 * Provides a screen for recording, updating or deleting one day's body weight. The weight is typed
 * on an on-screen keypad in kilograms or pounds and sent to the server in grams. loadData
 * refreshes the local weight store in GetWeightListAsyncTask, then fills the form for the selected
 * day. A day with entries switches the submit button to "Update", and that label later decides
 * whether submit runs EditWeightTask (PUT) or AddWeightTask (POST). Both tasks can send a stored
 * height, parse the ideal-weight range from the reply, cache it in displayPrefs and close the
 * screen. initComponents must run before loadData and the listeners because they read the views it
 * binds.
 */
package com.zaltato.client.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.entities.Weight;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.DataLayer;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.task.UpdatePreferencesOnServer;
import com.zaltato.client.android.utils.Funcs;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWeightActivity extends BaseActivity implements IAdEventsListener {

	/**
	 * Converts grams to kilograms rounded to two decimals by scaling by 100, calling Math.round
	 * and scaling back. 70500 g gives 70.5, and 72340 g gives 72.34. The division is done in float
	 * before widening, so the value carries float precision until it is rounded.
	 */
	private double convertGramsToKg(int gramValue) {
		double result = (double) ((float) gramValue / 1000);
		result = Math.round(result * 100.0) / 100.0;
		return result;
	}

	PopupWindow keyBoard;
	Button btnSubmit, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8,
			btn9, btnPlus1, btnMinus1, btnPlus5, btnMinus5, btnDecimal,
			btnDelete;
	EditText etNumber;
	TextView tvLastWeight, tvLastWghtDate, tvIdealWeight1, tvHeight;
	/**
	 * Holds the id of the entry shown for the selected day, taken from the last item of that day's
	 * list. It stays empty until a day with entries is loaded. The edit and delete tasks target
	 * this id.
	 */
	String currentWeightId = "";
	ImageButton btBack;
	/**
	 * dateString is the selected day formatted by Funcs for the request's recordedDate field, and
	 * it is recomputed whenever dateVar moves. The two ideal-weight strings are read from
	 * displayPrefs once the list refresh finishes.
	 */
	String dateString, txtIdealWgtKG, txtIdealWgtPounds;
	/**
	 * Set by the ad callbacks and copied into the result intent when an add succeeds.
	 */
	boolean isMediabrixLoaded = false;
	ArrayList<Weight> completeWeightList;
	String lastWeightString;
	private NxrActionBarMenuHelper mActionBarHelper;
	ImageView ivLeftArrow, ivRightArrow;
	TextView tvDateHead;
	/**
	 * Holds the day being edited. The arrow listeners move it one day at a time and never past the
	 * current date.
	 */
	Calendar dateVar;
	/**
	 * Caches the unit, where true means kilograms. It is filled from displayPrefs in loadData and
	 * flipped by the unit spinner. It decides both how the text in etNumber is read and how stored
	 * grams are shown.
	 */
	boolean isMetric;
	boolean isWired = false;
	/**
	 * True while the selected day has no entry. In that state the last-weight row is shown, and a
	 * unit switch must rewrite that row in the new unit.
	 */
	boolean showLastUpdatedate = true;
	private boolean sendHeightDetails = false;
	String ftInchesString = "";
	float heightGFinFloat;
	UserInfo userInfo;
	String[] weightUnits;
	Spinner spUnits;
	LinearLayout llLastWeight, llIdealWeight;

	/**
	 * Uses the same two-decimal rounding as convertGramsToKg with 453.592 grams per pound. 45359 g
	 * gives 99.9996, which scales to 9999.96, rounds to 10000 and is returned as 100.0.
	 */
	private double convertGramsToPounds(int gramValue) {
		double result = (double) ((float) gramValue / 453.592f);
		result = Math.round(result * 100.0) / 100.0;
		return result;
	}

	/**
	 * Creates a new entry on a background thread, then reports on the UI thread. The fields hold
	 * the request inputs and the ideal-weight range parsed from the reply.
	 */
	private class AddWeightTask extends AsyncTask<Void, Void, String> {
		String response;
		int weight = 0;
		float height;
		boolean idealWeightAvailable = false;
		String idealWeightInKGString, idealWeightInPounds;
		double idealWeightInKGMin, idealWeightInKGMax,
				idealWeightInPoundsMin, idealWeightInPoundsMax;

		double weightKG, weightPounds;

		/**
		 * wgt is grams as computed by the submit handler. hght is meters, and 0 leaves the height
		 * out of the request.
		 */
		public AddWeightTask(int wgt, float hght) {
			weight = wgt;
			height = hght;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String url = APIConstants.API_ENDPOINT + "weight";
				Log.e("", "---> AddWeightTask url " + url);

				// The body holds grams, an optional height in centimeters and the selected day.
				// For example, 1.83 m is sent as 183.
				JSONObject json = new JSONObject();
				json.put("grams", weight);
				if (height != 0.0f)
					json.put("height", convertMetersToCm(height));
				json.put("recordedDate", dateString);
				Log.e("", "---> AddWeightTask json " + json.toString());

				String uuid = PreferenceHelper.getStringPreference(
						AddWeightActivity.this, "UserPreferences", "uuid");
				// An exception here, or in any later step inside the outer try, sets response to
				// the empty string. onPostExecute reads an empty response as a network failure.
				response = WebServiceHelper.INSTANCE.postOnWebService(url,
						json.toString(), uuid);

				String url1 = Model.getWebserviceCallUrl("vendorSequence");
				String uuid1 = PreferenceHelper.getStringPreference(
						AddWeightActivity.this, "UserPreferences", "uuid");
				String sequenceResponse = null;
				// The vendor sequence GET has its own catch blocks, so a failure of that request
				// alone does not turn a saved weight into a reported failure.
				try {
					sequenceResponse = WebServiceHelper.INSTANCE
							.getFromWebService(url1, uuid1);
				} catch (JSONException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
				Log.e("", "---> AddWeightTask response " + response);

				// Only a parsed, non-null sequence overwrites rewardVendorSequence, so a bad reply
				// keeps the previously stored value.
				if (sequenceResponse != null) {
					String vendorSequence = parseVendorSequence(sequenceResponse);
					if (vendorSequence != null)
					saveStringPreference("zaltatoRewards",
							"rewardVendorSequence", vendorSequence);
				}

			} catch (Exception e) {
				response = "";
			}

			// Runs after the try, so the local data layer is refreshed whether or not the post
			// succeeded.
			String uuid = PreferenceHelper.getStringPreference(
					AddWeightActivity.this, "UserPreferences", "uuid");
			getDataLayer().updateWeight(uuid);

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

			try {
				// Reads weight.idealWeightInGrams and weight.idealWeightInPounds as two-element
				// [min, max] arrays. A missing key or element throws and leaves
				// idealWeightAvailable false. For example, [60000, 75000] grams becomes "60.0 -
				// 75.0 KG".
				if (!result.equals("")) {
					JSONObject responseJson = new JSONObject(result);
					JSONObject weightObj = responseJson.getJSONObject("weight");
					JSONArray array = weightObj
							.getJSONArray("idealWeightInGrams");
					Log.i("idealweight", "arr length =  " + array.length());
					idealWeightInKGMin = (convertGramsToKg(array.getInt(0)));
					idealWeightInKGMax = (convertGramsToKg(array.getInt(1)));
					idealWeightInKGString = idealWeightInKGMin + " - "
							+ idealWeightInKGMax + " KG";
					// These cached strings are what GetWeightListAsyncTask and the unit spinner
					// later show in tvIdealWeight1.
					savePreferences("displayPrefs", "idealWeightStringKG",
							idealWeightInKGString);

					JSONArray array1 = weightObj
							.getJSONArray("idealWeightInPounds");
					Log.i("idealweight",
							"idealWeightInPounds arr length =  "
									+ array1.length());
					// The pound bounds are taken as whole numbers without conversion and stored in
					// doubles, so the string reads like "132.0 - 165.0 Pounds".
					idealWeightInPoundsMin = (array1.getInt(0));
					idealWeightInPoundsMax = (array1.getInt(1));
					idealWeightInPounds = idealWeightInPoundsMin + " - "
							+ idealWeightInPoundsMax + " Pounds";
					savePreferences("displayPrefs", "idealWeightStringPounds",
							idealWeightInPounds);

					idealWeightAvailable = true;
				}
			} catch (Exception e) {
				idealWeightAvailable = false;
			}

			// There are three outcomes. A reply without usable ideal data toasts, sets RESULT_OK
			// with the reward extras and finishes at once. A reply with ideal data shows a dialog
			// whose OK button finishes the same way. An empty reply only toasts about connectivity
			// and keeps the screen open for another try.
			if (!result.equals("") && !idealWeightAvailable) {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_AddedSuccessfully,
						getApplicationContext()), AddWeightActivity.this);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("showRewards", true);
				// Mediabrix Loaded indicator
				returnIntent.putExtra("isMediaBrixLoaded", isMediabrixLoaded);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else if (idealWeightAvailable) {

				// Converts the submitted grams with the same rounding as the bounds, so equal
				// values compare as equal.
				weightKG = convertGramsToKg(weight);
				weightPounds = convertGramsToPounds(weight);

				String message = "";
				if (isMetric()) {
					// Tests the range inclusively with less-than-or-equal pairs. With bounds 60.0
					// and 75.0, a weight of 70.5 or exactly 75.0 gets the second message line,
					// while 75.01 gets only the range.
					if ((((weightKG < idealWeightInKGMax) || (weightKG == idealWeightInKGMax)) && ((weightKG > idealWeightInKGMin) || (weightKG == idealWeightInKGMin)))) {
						message = ((Funcs
								.getValueFromString(R.string.your_ideal_weight,
										getApplicationContext()) + " " + idealWeightInKGString)
								+ "\n" + Funcs
								.getValueFromString(R.string.your_weight_ideal_weight,
										getApplicationContext()));

					} else {
						message = Funcs.getValueFromString(
								R.string.your_ideal_weight,
								getApplicationContext())
								+ " " + idealWeightInKGString;
					}
				} else {
					if ((((weightPounds < idealWeightInPoundsMax) || (weightPounds == idealWeightInPoundsMax)) && ((weightPounds > idealWeightInPoundsMin) || (weightPounds == idealWeightInPoundsMin)))) {

						message = ((Funcs
								.getValueFromString(R.string.your_ideal_weight,
										getApplicationContext()) + " " + idealWeightInPounds)
								+ "\n" + Funcs
								.getValueFromString(R.string.your_weight_ideal_weight,
										getApplicationContext()));
					} else {
						message = Funcs.getValueFromString(
								R.string.your_ideal_weight,
								getApplicationContext())
								+ " " + idealWeightInPounds;
					}
				}

				AlertDialog alertDialog = new AlertDialog.Builder(
						AddWeightActivity.this)
						.setMessage(message)
						.setPositiveButton(
								R.string.MSGCons_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										Funcs.showShortToast(
												Funcs.getValueFromString(
														R.string.Toast_AddedSuccessfully,
														getApplicationContext()),
												AddWeightActivity.this);
										Intent returnIntent = new Intent();
										returnIntent.putExtra("showRewards",
												true);
										// Mediabrix Loaded indicator
										returnIntent.putExtra(
												"isMediaBrixLoaded",
												isMediabrixLoaded);
										setResult(RESULT_OK, returnIntent);
										finish();

									}
								}).create();
				// The dialog cannot be cancelled, so OK is the only way out, and the result is
				// always set before finish.
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_CheckYOurInternet,
						getApplicationContext()), AddWeightActivity.this);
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
	 * Deletes the entry whose id is passed as the first parameter. The server result is not
	 * inspected here. The toast and the exit happen only when the request did not throw.
	 */
	protected class DeleteWeightAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Set only when deleteFromWebService returns without throwing. The reply body itself is
		 * never examined.
		 */
		boolean deleted = false;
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

		@Override
		protected String doInBackground(String... params) {
			String uuid = PreferenceHelper.getStringPreference(
					AddWeightActivity.this, "UserPreferences", "uuid");
			// params[0] is the id of the entry to remove; the delete button passes
			// currentWeightId.
			String weightId = params[0];
			String result = "";
			String url = APIConstants.API_ENDPOINT + "weight/" + weightId;
			try {
				result = WebServiceHelper.INSTANCE.deleteFromWebService(url,
						uuid);
				deleted = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideProgressBar();
				}
			} catch (Exception e) {
			}
			if (!deleted) {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_CheckYOurInternet, getApplicationContext()), AddWeightActivity.this);
				return;
			}
			Funcs.showShortToast(Funcs.getValueFromString(
					R.string.Toast_deletedsuccessfully, getApplicationContext()), AddWeightActivity.this);
			goToWeightGraphScreen();
		}

	}

	/**
	 * Fetched from the application object on each call instead of being kept in a field of this
	 * activity.
	 */
	private DataLayer getDataLayer() {
		return getZaltatoApplication().getDataLayerInstance();
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) getApplication();
	}

	// Convert meters to cm.
	private double convertMetersToCm(float heightGF) {
		// Math.round returns a long, which is widened back to double, so 1.83f yields 183.0 and
		// any fraction of a centimeter is dropped.
		double result = Math.round(heightGF * 100.0);
		return result;
	}

	/**
	 * Handles the digit keys by appending a digit only if the resulting number stays below 400.01
	 * in kilograms or 1000.01 in pounds. "40" plus "1" is refused in kilograms because it gives
	 * 401, but accepted in pounds. An empty field always takes the digit.
	 */
	Button.OnClickListener buttonListener = new Button.OnClickListener() {
		public void onClick(View v) {

			String numString = ((Button) v).getText().toString();
			if (etNumber.getText().toString().length() > 0) {

				// Parsing the combined text also accepts a trailing decimal point, so "70." plus
				// "5" is checked as 70.5.
				double weight = Double.parseDouble(etNumber.getText()
						.toString() + numString);

				if (isMetric()) {
					// Kilograms
					if (weight < 400.01)
						etNumber.setText(etNumber.getText().toString()
								+ numString);
				} else {
					// Pounds
					if (weight < 1000.01)
						etNumber.setText(etNumber.getText().toString()
								+ numString);
				}

			} else {
				etNumber.setText(etNumber.getText().toString() + numString);
			}
			// Moves the cursor to the end after every press so the next digit is appended.
			int length = etNumber.getText().toString().length();
			etNumber.setSelection(length);
		}
	};

	/**
	 * Handles the step keys. btnPlus1 and btnMinus1 move the value by 1, while btnPlus5 and
	 * btnMinus5 move it by 0.5. A subtraction is skipped when it would go below zero. For example,
	 * 70.25 minus 0.5 gives 69.75. An empty field is left alone.
	 */
	Button.OnClickListener buttonListener2 = new Button.OnClickListener() {
		public void onClick(View v) {

			String weight = etNumber.getText().toString();
			if (weight.length() > 0) {

				double dwt = 0;
				dwt = Double.parseDouble(weight);

				if (v.equals(btnPlus1))
					dwt = dwt + 1;
				if (v.equals(btnMinus1))
					if (dwt >= 1)
						dwt = dwt - 1;
				if (v.equals(btnMinus5))
					if (dwt >= 0.5)
						dwt = dwt - 0.5;
				if (v.equals(btnPlus5))
					dwt = dwt + 0.5;

				// Rounds to two decimals so repeated 0.5 steps do not accumulate binary drift. A
				// result at or past the unit limit leaves the text unchanged.
				dwt = Math.round(dwt * 100.0) / 100.0;

				if (isMetric()) {
					// Kilograms
					if (dwt < 400.01)
						etNumber.setText(String.valueOf(dwt));
				} else {
					// Pounds
					if (dwt < 1000.01)
						etNumber.setText(String.valueOf(dwt));
				}
			}

			etNumber.setSelection(etNumber.getText().toString().length());
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * @param item
	 *            The currently selected menu item
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the screen without setting a result. Every other item is handled by
		// the base class.
		boolean ret = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			ret = true;
			break;
		default: {
			ret = super.onOptionsItemSelected(item);
		}
		}
		return ret;
	}

	@Override
	public void initComponents() {
		// Binds every view first, because loadData and setListeners read these fields and would
		// hit null otherwise.
		setContentView(R.layout.add_weight);

		llLastWeight = (LinearLayout) findViewById(R.id.last_weight_layout);
		llIdealWeight = (LinearLayout) findViewById(R.id.ideal_weight_layout);
		tvLastWeight = (TextView) findViewById(R.id.tv_add_weight_last_weight);
		tvLastWghtDate = (TextView) findViewById(R.id.tv_add_weight_last_weight_date);
		tvIdealWeight1 = (TextView) findViewById(R.id.tv_ideal_weight1);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		weightUnits = getResources().getStringArray(R.array.weight_units);

		int year, month, day;

		dateVar = Calendar.getInstance();
		year = dateVar.get(Calendar.YEAR);
		month = dateVar.get(Calendar.MONTH);
		day = dateVar.get(Calendar.DAY_OF_MONTH);

		// Each extra overrides one part of today's date. The month is passed straight to
		// Calendar.set, so it follows Calendar's zero-based numbering.
		if (getIntent().hasExtra("year"))
			year = getIntent().getIntExtra("year", dateVar.get(Calendar.YEAR));
		if (getIntent().hasExtra("month"))
			month = getIntent().getIntExtra("month",
					dateVar.get(Calendar.MONTH));
		if (getIntent().hasExtra("day"))
			day = getIntent().getIntExtra("day", dateVar.get(Calendar.DAY_OF_MONTH));

		if (getIntent().hasExtra("isWired")) {
			isWired = getIntent().getBooleanExtra("isWired", false);
		}

		// Replaces only year, month and day, so dateVar keeps the current time of day.
		dateVar.set(year, month, day);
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
		// The array order matters, because loadData and the spinner listener treat position 0 as
		// kilograms and position 1 as pounds.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_layout,weightUnits);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spUnits.setAdapter(adapter);

		tvDateHead.setText(getWeekAndDate(dateVar));

		mActionBarHelper = new NxrActionBarMenuHelper(this,
				MessagesConstants.NAVIGATION_RECORD_WEIGHT, true, false);

		// Hides the forward arrow when the selected day is not before the date from
		// Funcs.getCurrentDateInDate. Every arrow tap repeats this test.
		if (!dateVar.getTime().before(Funcs.getCurrentDateInDate()))
			ivRightArrow.setVisibility(View.INVISIBLE);
		else
			ivRightArrow.setVisibility(View.VISIBLE);

		// Starts the reward ad SDK only when the kippRewards preference is on, with this activity
		// as the event listener. Startup errors are swallowed, and the screen works without ads.
		if (isInstantRewardsOn()) {
			try {
				MediabrixAPI
						.getInstance()
						.initialize(
								this,
								"http://mobile15.mediabrix.com/manifest",
								"YOUR_MEDIABRIX_APP_ID", this);

			} catch (Exception e) {
			}

		}
	}

	@Override
	public void fetchData() {

	}

	@Override
	public void loadData() {
		// Sets the spinner position from the stored unit before setIsMetric fills the cached flag
		// from the same preference.
		if (isMetricFromPreference()) {
			spUnits.setSelection(0);
		} else {
			spUnits.setSelection(1);
		}

		userInfo = getDataLayer().getUserInfo();

		setIsMetric();

		// From Honeycomb on, execute runs tasks one after another, so the thread pool executor is
		// used to let this refresh run alongside other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			new GetWeightListAsyncTask().execute();
		else
			new GetWeightListAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Refreshes the local weight store from the server in the background. Then, on the UI thread,
	 * it shows the cached ideal weight and height and fills the form for the selected day.
	 */
	protected class GetWeightListAsyncTask extends AsyncTask<Void, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			try {
				if (mActionBarHelper != null) {
					mActionBarHelper.hideActionBarProgress();
				}
			} catch (Exception e) {

			}

			// Get Ideal Weight.

			txtIdealWgtKG = PreferenceHelper.getStringPreference(
					AddWeightActivity.this, "displayPrefs",
					"idealWeightStringKG", "");
			txtIdealWgtPounds = PreferenceHelper.getStringPreference(
					AddWeightActivity.this, "displayPrefs",
					"idealWeightStringPounds", "");

			// In metric the stored googleFitDataHeight value is shown with " mtrs". In pounds the
			// feet-and-inches string written by heightConfirmationDialog is shown. With no stored
			// height, only the ideal weight is set and tvHeight keeps its existing text.
			if (isMetric()) {
				String heightGF1 = PreferenceHelper.getStringPreference(
						AddWeightActivity.this, "displayPrefs", "googleFitDataHeight", "");
				if (heightGF1.equals("")) {
					tvIdealWeight1.setText(txtIdealWgtKG);
				} else {
					String heightTxt = Funcs
							.getValueFromString(R.string.GF_HeightInfo,
									getApplicationContext()) + heightGF1 + " mtrs";
					tvIdealWeight1.setText(txtIdealWgtKG);
					tvHeight.setText(heightTxt);

				}
			} else {
				String heightGF1 = PreferenceHelper.getStringPreference(
						AddWeightActivity.this, "displayPrefs",
						"googleFitDataHeightFtInches", "");
				if (heightGF1.equals("")) {
					tvIdealWeight1.setText(txtIdealWgtPounds);
				} else {
					String heightTxt = Funcs
							.getValueFromString(R.string.GF_HeightInfo,
									getApplicationContext()) + heightGF1;
					tvIdealWeight1.setText(txtIdealWgtPounds);
					tvHeight.setText(heightTxt);
				}
			}

			// Reads from the local store that doInBackground just refreshed. This local variable
			// shadows the field, which updateDataAfterFetchingValues sets instead.
			try {
				ArrayList<Weight> completeWeightList = getDataLayer()
						.getWeightList(
								Funcs.convertToStringFromDateWeightTrackingDay(dateVar
										.getTime()));
				if (completeWeightList != null) {
					updateDataAfterFetchingValues(completeWeightList);
				}
			} catch (Exception e) {
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(AddWeightActivity.this);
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

		@Override
		protected String doInBackground(Void... arg0) {

			String uuid = PreferenceHelper.getStringPreference(
					AddWeightActivity.this, "UserPreferences", "uuid");
			getDataLayer().updateWeight(uuid);

			return "";
		}
	}

	/**
	 * Fills the form from the selected day's entries and switches the screen between add and
	 * update mode. Each entry overwrites the text and currentWeightId, so with several entries the
	 * last one in the list is shown, edited or deleted.
	 */
	private void updateDataAfterFetchingValues(
			ArrayList<Weight> completeWeightLis) {

		if (completeWeightLis != null) {
			completeWeightList = completeWeightLis;
			if (completeWeightList != null) {

				for (Weight weight : completeWeightList) {
					double weightValue = 0.0;

					if (isMetric()) {
						weightValue = convertGramsToKg(weight.weightInGrams);
					} else {
						weightValue = convertGramsToPounds(weight.weightInGrams);
					}

					etNumber.setText("" + weightValue);
					currentWeightId = weight.weightId;
				}

				// The button label doubles as mode state, because the submit handler and the
				// height dialog compare it with "Update" to choose EditWeightTask over
				// AddWeightTask.
				if (completeWeightList.size() > 0) {
					showLastUpdatedate = false;
					llLastWeight.setVisibility(View.INVISIBLE);

					// Shows the ideal-weight row only when a kilogram string is cached, whatever
					// the current unit.
					if (txtIdealWgtKG != null && !txtIdealWgtKG.equalsIgnoreCase(""))
						llIdealWeight.setVisibility(View.VISIBLE);
					else
						llIdealWeight.setVisibility(View.GONE);

					btnSubmit.setText("Update");
					// Offers delete only to tester or developer accounts. userInfo must have been
					// loaded by loadData before this line runs.
					if (userInfo.isTester() || userInfo.isDeveloper())
						btnDelete.setVisibility(View.VISIBLE);
				} else {
					// An empty day falls back to the most recent recorded weight, so the user can
					// tap it to reuse the value.
					showLastUpdatedate = true;
					getLastWeight();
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
	 * Looks up the latest entry relative to today, not the selected day, and shows it in the
	 * current unit. The bare number is kept in lastWeightString for the tap-to-fill listener. A
	 * null row hides the row.
	 */
	private void getLastWeight() {
		Weight weightListRow = getDataLayer().getLastWeight(
				Funcs.convertToStringFromDateWeightTrackingDay(new Date()));

		if (weightListRow != null) {
			double weightValue = 0.0;
			if (isMetric()) {
				weightValue = convertGramsToKg(weightListRow.weightInGrams);
				lastWeightString = weightValue + "";
				tvLastWeight.setText(weightValue + " KG");
			} else {
				weightValue = convertGramsToPounds(weightListRow.weightInGrams);
				lastWeightString = weightValue + "";
				tvLastWeight.setText(weightValue + " Pounds");
			}

			tvLastWghtDate.setText("on "
					+ Funcs.getMonthandDate(weightListRow.recordedDate));
			llLastWeight.setVisibility(View.VISIBLE);
		} else {
			llLastWeight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A missing preference defaults to "Pounds", and any stored value other than "Pounds" counts
	 * as kilograms.
	 */
	private void setIsMetric() {
		if (PreferenceHelper.getStringPreference(AddWeightActivity.this, "displayPrefs",
				"weight", "Pounds").equals("Pounds"))
			// Pounds Selected
			isMetric = false;
		else
			// Kilograms Selected
			isMetric = true;
	}

	/**
	 * Returns the cached flag rather than reading preferences. Until setIsMetric or the spinner
	 * sets it, the flag is false and values are treated as pounds.
	 */
	private boolean isMetric() {
		return isMetric;
	}

	/**
	 * Applies the same rule as setIsMetric but reads the preference directly, which loadData needs
	 * before the cached flag is set.
	 */
	private boolean isMetricFromPreference() {
		if (PreferenceHelper.getStringPreference(AddWeightActivity.this, "displayPrefs",
				"weight", "Pounds").equals("Pounds"))
			return false;
		else
			return true;
	}

	@Override
	public void setListeners() {
		// All digit keys share one listener that reads the pressed button's own label, so each
		// button's text must be the digit it enters.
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

		// Tapping the field hides the soft keyboard, which keeps entry on the on-screen keypad and
		// its range checks.
		etNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);

				etNumber.setSelection(etNumber.getText().toString().length());
			}
		});

		// Copies the last recorded weight, already formatted in the current unit, into the field.
		tvLastWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etNumber.setText(lastWeightString);
				etNumber.setSelection(etNumber.getText().toString().length());
			}
		});

		// Steps back one day. It clears the field, recomputes dateString and the header, and
		// reloads that day's entries from the local store on the UI thread without a network call.
		ivLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etNumber.setText("");
				dateVar.add(Calendar.DAY_OF_MONTH, -1);
				dateString = Funcs.convertStringFromDate(dateVar.getTime());
				tvDateHead.setText(getWeekAndDate(dateVar));

				ArrayList<Weight> completeWeightList = getDataLayer()
						.getWeightList(
								Funcs.convertToStringFromDateWeightTrackingDay(dateVar
										.getTime()));

				if (completeWeightList != null) {
					updateDataAfterFetchingValues(completeWeightList);
				}

				if (!dateVar.getTime().before(Funcs.getCurrentDateInDate()))
					ivRightArrow.setVisibility(View.INVISIBLE);
				else
					ivRightArrow.setVisibility(View.VISIBLE);
			}
		});

		// Moves forward only while the selected day is before the current date. Arrow visibility
		// is checked again afterwards either way.
		ivRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateVar.getTime().before(Funcs.getCurrentDateInDate())) {
					etNumber.setText("");
					dateVar.add(Calendar.DAY_OF_MONTH, 1);
					dateString = Funcs.convertStringFromDate(dateVar.getTime());
					tvDateHead.setText(getWeekAndDate(dateVar));

					ArrayList<Weight> completeWeightList = getDataLayer()
							.getWeightList(
									Funcs.convertToStringFromDateWeightTrackingDay(dateVar
											.getTime()));

					if (completeWeightList != null) {
						updateDataAfterFetchingValues(completeWeightList);
					}
				}
				if (!dateVar.getTime().before(Funcs.getCurrentDateInDate()))
					ivRightArrow.setVisibility(View.INVISIBLE);
				else
					ivRightArrow.setVisibility(View.VISIBLE);
			}
		});

		// Allows a single decimal point and never as the first character, so the text stays
		// parseable by Double.parseDouble.
		btnDecimal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editStr = etNumber.getText().toString();
				if (editStr.length() != 0) {
					if (!editStr.contains(".")) {
						etNumber.setText(editStr + ".");
					}
					etNumber.setSelection(etNumber.getText().toString()
							.length());
				}
			}
		});

		// Acts as backspace by removing the last character. An empty field is left as it is.
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String editStr = etNumber.getText().toString();
				if (editStr.length() != 0) {
					int len = editStr.length();
					etNumber.setText(editStr.substring(0, len - 1));
				}

				etNumber.setSelection(etNumber.getText().toString().length());

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while the action bar helper reports progress, which the add and
				// edit tasks show while they run, so the same weight is not sent twice.
				if (!mActionBarHelper.isProgressShowing()) {
					if (etNumber.getText() == null) {
						Funcs.showShortToast(Funcs
								.getValueFromString(R.string.Toast_Pleaseenterweight,
										getApplicationContext()), AddWeightActivity.this);
					} else if (etNumber.getText().toString().equals("")) {
						Funcs.showShortToast(Funcs
								.getValueFromString(R.string.Toast_Pleaseenterweight,
										getApplicationContext()), AddWeightActivity.this);
					} else {

						// Converts the typed value to whole grams. 70.5 kg becomes 70500. 100 lb
						// becomes round(45359.201...) = 45359, which convertGramsToPounds turns
						// back into 100.0.
						double weightValue = Double.parseDouble(etNumber
								.getText().toString());

						int wt = 0;
						if (isMetric()) {
							// KG
							wt = (int) Math.round(1000 * weightValue);
						} else {
							// Pounds
							wt = (int) Math.round(453.5920104980469 * weightValue);
						}

						final int value = wt;
						// Captures these values in finals so the dialog callbacks and tasks use
						// the values from the moment of the tap.
						final String wId = currentWeightId;

						// Height from Google Fit, if any
						String heightGF1 = PreferenceHelper.getStringPreference(
								AddWeightActivity.this, "displayPrefs",
								"googleFitDataHeight", "");

						// Ask for height confirmation only when there is a height
						// but no ideal weight yet
						if (txtIdealWgtKG != null && !txtIdealWgtKG.equalsIgnoreCase("")
								|| heightGF1 == null || heightGF1.equalsIgnoreCase("")) {
							// Reached when an ideal-weight string is cached or no height is
							// stored. A stored height is then parsed as meters and sent without
							// asking.
							if (heightGF1 != null
									&& !heightGF1.equalsIgnoreCase("")) {
								Log.e("", "---> btnSubmit else if");

								float ht = Float.parseFloat(heightGF1);
								sendHeightDetails = true;
								// "Update" means the day already has an entry, so that entry is
								// changed by id. Otherwise a new entry is created.
								if (btnSubmit.getText().toString().equals("Update")) {
									new EditWeightTask(value, wId, ht)
											.execute();
								} else {
									// create new weight
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
										new AddWeightTask(value, ht).execute();
									else
										new AddWeightTask(value, ht)
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}

							} else {
								Log.e("", "---> btnSubmit else");

								if (btnSubmit.getText().toString().equals("Update")) {
									new EditWeightTask(value, wId, 0.0f).execute();
								} else {
									// create new weight
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
										new AddWeightTask(value, 0.0f).execute();
									else
										new AddWeightTask(value, 0.0f)
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}

							}
						} else {
							// A height is stored but no ideal weight is cached yet, so the user is
							// asked to confirm the height first.
							Log.e("", "---> btnSubmit if");
							heightConfirmationDialog(value);
						}
					}
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the entry for the selected day held in currentWeightId.
				new DeleteWeightAsyncTask().execute(currentWeightId);
			}
		});

		// Switching units rewrites the typed value in the new unit, saves the choice to
		// displayPrefs and swaps the ideal-weight and height text.
		spUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> ayView, View view,
					int position, long id) {
				String weight = etNumber.getText().toString();

				switch (position) {
				case 0:
					// Kilograms
					if (weight.length() > 0) {
						// Treats the current text as pounds. 100 becomes 100 × 453.592... / 1000 =
						// 45.3592, which rounds to 45.36.
						double gram = 0;
						double dwt = 0;
						gram = Double.parseDouble(weight);

						gram = gram * 453.5920104980469;
						gram = gram / 1000;
						dwt = Math.round(gram * 100) / 100.0;

						etNumber.setText(dwt + "");
					}
					isMetric = true;
					// Refreshes the last-weight row in the new unit, but only when the selected
					// day has no entry.
					if (showLastUpdatedate)
						getLastWeight();

					savePreferences("displayPrefs", "weight", "Kilograms");

					String heightGF1 = PreferenceHelper.getStringPreference(
							AddWeightActivity.this, "displayPrefs",
							"googleFitDataHeight", "");

					if (heightGF1.equalsIgnoreCase(""))
						tvIdealWeight1.setText(txtIdealWgtKG);
					else {
						String heightTxt = Funcs
								.getValueFromString(R.string.GF_HeightInfo,
										getApplicationContext()) + heightGF1 + " mtrs";
						tvIdealWeight1.setText(txtIdealWgtKG);
						tvHeight.setText(heightTxt);

					}
					break;

				case 1:
					// Pounds
					if (weight.length() > 0) {
						// Treats the current text as kilograms. 45.36 × 1000 / 453.592... ≈
						// 100.0017, which rounds to 100.0.
						double gram = 0.0;
						double dwt = 0;
						gram = Double.parseDouble(weight);

						gram = gram * 1000;
						gram = gram / 453.5920104980469;
						dwt = Math.round(gram * 100) / 100.0;

						etNumber.setText(dwt + "");
					}
					isMetric = false;
					if (showLastUpdatedate)
						getLastWeight();

					savePreferences("displayPrefs", "weight", "Pounds");

					heightGF1 = PreferenceHelper.getStringPreference(
							AddWeightActivity.this, "displayPrefs",
							"googleFitDataHeightFtInches", "");
					if (heightGF1.equalsIgnoreCase(""))
						tvIdealWeight1.setText(txtIdealWgtPounds);
					else {
						String heightTxt = Funcs
								.getValueFromString(R.string.GF_HeightInfo,
										getApplicationContext()) + heightGF1;
						tvIdealWeight1.setText(txtIdealWgtPounds);
						tvHeight.setText(heightTxt);

					}

					break;

				}
				etNumber.setSelection(etNumber.getText().toString().length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	private void savePreferences(String preferenceName, String key,
			String value) {
		PreferenceHelper.putStringPreference(AddWeightActivity.this,
				preferenceName, key, value);
	}

	/**
	 * Past days get a full date from the "MMMM dd, yyyy" pattern. A date not before the one from
	 * Funcs.getCurrentDateInDate shows the localized today label.
	 */
	private String getWeekAndDate(Calendar vardate) {

		String weekDate = "";
		if (vardate.getTime().before(Funcs.getCurrentDateInDate())) {
			weekDate = Funcs
					.getFormatedDate(vardate.getTime(),
							"MMMM dd, yyyy", null);
		} else {
			weekDate = Funcs.getValueFromString(R.string.text_today,
					getApplicationContext());
		}
		return weekDate;

	}

	/**
	 * Updates an existing entry by id with the same body as AddWeightTask. It reports through the
	 * same ideal-weight parsing and dialog but exits differently.
	 */
	private class EditWeightTask extends AsyncTask<Void, Void, String> {
		String response;
		int weight = 0;
		float height;
		String weightId = "";
		boolean idealWeightAvailable = false;
		String idealWeightInKGString, idealWeightInPounds;
		double idealWeightInKGMin, idealWeightInKGMax,
				idealWeightInPoundsMin, idealWeightInPoundsMax;
		double weightKG, weightPounds;

		public EditWeightTask(int wgt, String weightId2, float hight) {
			weight = wgt;
			weightId = weightId2;
			height = hight;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Sends a PUT to weight/{id}, where weightId is the currentWeightId captured at
				// submit time.
				String url = APIConstants.API_ENDPOINT + "weight/" + weightId;
				Log.e("", "---> EditWeightTask url " + url);

				JSONObject json = new JSONObject();
				json.put("grams", weight);
				if (height != 0.0f)
					json.put("height", convertMetersToCm(height));
				json.put("recordedDate", dateString);
				Log.e("", "---> EditWeightTask json " + json.toString());

				String uuid = PreferenceHelper.getStringPreference(
						AddWeightActivity.this, "UserPreferences", "uuid");

				response = WebServiceHelper.INSTANCE.putOnWebService(url, uuid,
						json.toString());

				// Unlike AddWeightTask, the local refresh runs only when the PUT did not throw.
				getDataLayer().updateWeight(uuid);

				Log.e("", "---> EditWeightTask response " + response);

			} catch (Exception e) {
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

			try {
				if (!result.equals("")) {
					JSONObject responseJson = new JSONObject(result);
					JSONObject weightObj = responseJson.getJSONObject("weight");
					JSONArray array = weightObj
							.getJSONArray("idealWeightInGrams");
					Log.i("idealweight", "arr length =  " + array.length());
					idealWeightInKGMin = (convertGramsToKg(array.getInt(0)));
					idealWeightInKGMax = (convertGramsToKg(array.getInt(1)));
					idealWeightInKGString = idealWeightInKGMin + " - "
							+ idealWeightInKGMax + " KG";
					savePreferences("displayPrefs", "idealWeightStringKG",
							idealWeightInKGString);

					JSONArray array1 = weightObj
							.getJSONArray("idealWeightInPounds");
					Log.i("idealweight",
							"idealWeightInPounds arr length =  "
									+ array1.length());
					idealWeightInPoundsMin = (array1.getInt(0));
					idealWeightInPoundsMax = (array1.getInt(1));
					idealWeightInPounds = idealWeightInPoundsMin + " - "
							+ idealWeightInPoundsMax + " Pounds";
					savePreferences("displayPrefs", "idealWeightStringPounds",
							idealWeightInPounds);

					idealWeightAvailable = true;
				}
			} catch (Exception e) {
				idealWeightAvailable = false;
				e.printStackTrace();
			}

			// Success leaves through goToWeightGraphScreen, which sets RESULT_CANCELED and adds no
			// reward extras, unlike the add path.
			if (!result.equals("") && !idealWeightAvailable) {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_Yourweightis, getApplicationContext()),
						AddWeightActivity.this);
				goToWeightGraphScreen();
			} else if (idealWeightAvailable) {

				weightKG = convertGramsToKg(weight);
				weightPounds = convertGramsToPounds(weight);

				String message = "";
				if (isMetric()) {
					if ((((weightKG < idealWeightInKGMax) || (weightKG == idealWeightInKGMax)) && ((weightKG > idealWeightInKGMin) || (weightKG == idealWeightInKGMin)))) {
						message = ((Funcs
								.getValueFromString(R.string.your_ideal_weight,
										getApplicationContext()) + " " + idealWeightInKGString)
								+ "\n" + Funcs
								.getValueFromString(R.string.your_weight_ideal_weight,
										getApplicationContext()));

					} else {
						message = Funcs.getValueFromString(
								R.string.your_ideal_weight,
								getApplicationContext())
								+ " " + idealWeightInKGString;
					}
				} else {
					if ((((weightPounds < idealWeightInPoundsMax) || (weightPounds == idealWeightInPoundsMax)) && ((weightPounds > idealWeightInPoundsMin) || (weightPounds == idealWeightInPoundsMin)))) {
						message = ((Funcs
								.getValueFromString(R.string.your_ideal_weight,
										getApplicationContext()) + " " + idealWeightInPounds)
								+ "\n" + Funcs
								.getValueFromString(R.string.your_weight_ideal_weight,
										getApplicationContext()));

					} else {
						message = Funcs.getValueFromString(
								R.string.your_ideal_weight,
								getApplicationContext())
								+ " " + idealWeightInPounds;
					}
				}

				AlertDialog alertDialog = new AlertDialog.Builder(
						AddWeightActivity.this)
						.setMessage(message)
						.setPositiveButton(
								R.string.MSGCons_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Funcs.showShortToast(
												Funcs.getValueFromString(
														R.string.Toast_Yourweightis,
														getApplicationContext()),
												AddWeightActivity.this);
										goToWeightGraphScreen();

									}
								}).create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			} else {
				Funcs.showShortToast(Funcs.getValueFromString(
						R.string.Toast_CheckYOurInternet,
						getApplicationContext()), AddWeightActivity.this);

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
	 * Closes with RESULT_CANCELED and no intent, so the caller gets no data back after an edit or
	 * delete.
	 */
	private void goToWeightGraphScreen() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Converts meters to feet, then shows whole feet and the rest as rounded inches. For example,
	 * 1.83 m gives 6.0039, which becomes "6' ". Any exception yields an empty
	 * string.
	 */
	private String convertMetersToFeetInchesString(float heghtInM) {
		String convertedval = "";
		try {

			Double factor = 3.2808;
			double res = 0.0;
			res = heghtInM * factor;
			int feet = (int) Math.floor(res);
			int inches = (int) Math.round((res - feet) * 12);
			// Rounding the remainder can reach 12. For example, 5.97 feet gives 11.64, which
			// rounds to 12 inches and is carried into the next foot, so the result reads 6'
			// instead of 5' 12".
			if (inches == 12) {
				feet++;
				inches = 0;
			}

			convertedval = feet + "' ";

			// Zero inches are left out, which leaves only the feet part with its trailing space.
			if (inches > 0) {
				convertedval += inches + "\" ";
			}

		} catch (Exception e) {
		}
		return convertedval;
	}

	/**
	 * Asks whether to send the stored height with the weight. The feet-and-inches text is computed
	 * and cached first, so the pounds height display can use it later. Yes submits with the height
	 * in meters. Not now submits with 0, which leaves height out of the body. Backing out of the
	 * dialog submits nothing.
	 */
	private void heightConfirmationDialog(final int value) {

		String heightGF1 = PreferenceHelper.getStringPreference(
				AddWeightActivity.this, "displayPrefs", "googleFitDataHeight","");

		final float heightinFloat = Float.parseFloat(heightGF1);

		if (heightGF1 == null || heightGF1.equalsIgnoreCase(""))
			return;

		ftInchesString = convertMetersToFeetInchesString(heightinFloat);

		savePreferences("displayPrefs", "googleFitDataHeightFtInches",ftInchesString);

		String strDialogMsg = "";
		// Metric users, and pounds users whose conversion came back empty, see the value in
		// meters. Everyone else sees feet and inches.
		if (isMetric())
			strDialogMsg = Funcs.getValueFromString(R.string.GF_AlertHeight,
					getApplicationContext()) + heightGF1 + " mtrs" + Funcs.getValueFromString(
					R.string.GF_AlertHeight1, getApplicationContext());
		else if (ftInchesString.equalsIgnoreCase(""))
			strDialogMsg = Funcs.getValueFromString(R.string.GF_AlertHeight,
					getApplicationContext()) + heightGF1 + " mtrs" + Funcs.getValueFromString(
					R.string.GF_AlertHeight1, getApplicationContext());
		else
			strDialogMsg = Funcs.getValueFromString(R.string.GF_AlertHeight,
					getApplicationContext()) + ftInchesString + Funcs.getValueFromString(
					R.string.GF_AlertHeight1, getApplicationContext());

		AlertDialog alertDialog = new AlertDialog.Builder(AddWeightActivity.this)
				.setMessage(strDialogMsg)
				.setPositiveButton(R.string.MSGCons_YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {

								sendHeightDetails = true;
								if (btnSubmit.getText().toString().equals("Update"))
									new EditWeightTask(value,currentWeightId,heightinFloat).execute();
								else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
									new AddWeightTask(value, heightinFloat).execute();
								else
									new AddWeightTask(value, heightinFloat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

							}
						})
				.setNegativeButton(R.string.GFC_NotNow,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Submit without the height
								if (btnSubmit.getText().toString().equals("Update"))
									new EditWeightTask(value, currentWeightId, 0).execute();
								else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
									new AddWeightTask(value, 0).execute();
								else
									new AddWeightTask(value, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}).create();
		alertDialog.show();

	}

	// Rewards Mediabrix

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAdClosed(String placement) {

	}

	/**
	 * Only the "Android_Rewards" placement sets the flag, while any unavailable placement clears
	 * it.
	 */
	@Override
	public void onAdReady(String placement) {
		if (("Android_Rewards").equals(placement)) {
			isMediabrixLoaded = true;
		}
	}

	@Override
	public void onAdUnavailable(String placement) {
		isMediabrixLoaded = false;
	}

	@Override
	public void onAdRewardConfirmation(String string) {

	}

	@Override
	public void onDestroy() {
		// Wraps each SDK lifecycle call so an SDK that fails or was never initialized does not
		// stop the activity's own lifecycle.
		try {
			MediabrixAPI.getInstance().onDestroy(this);

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			MediabrixAPI.getInstance().onPause(this);

		} catch (Exception e) {
		}

		// Every pause also starts UpdatePreferencesOnServer with the userInfo loaded in loadData.
		new UpdatePreferencesOnServer(this, userInfo).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			MediabrixAPI.getInstance().onResume(this);

		} catch (Exception e) {
		}
	}

	/**
	 * When the SDK reports it has started, the reward placement is loaded with the text
	 * substitutions built below.
	 */
	@Override
	public void onStarted(String string) {
		HashMap<String, String> substitutions = createRewardsMbrixVars();

		MediabrixAPI.getInstance().load(this, "Android_Rewards",
				substitutions);
	}

	/**
	 * Sets rewardText to the MediaBrixBonus app setting with " XP" appended, for example "50 XP".
	 * A null setting falls back to a fixed label.
	 */
	private HashMap<String, String> createRewardsMbrixVars() {
		HashMap<String, String> substitutions = new HashMap<String, String>();

		String weightBonus = ((ZaltatoApplication) getApplication())
				.getDataLayerInstance().getAppSettings().MediaBrixBonus;

		substitutions.put("achievementText",
				MessagesConstants.MEDIABRIX_MESSAGE_WEIGHT);
		if (weightBonus != null) {
			substitutions.put("rewardText", weightBonus + " XP");
		} else {
			substitutions.put("rewardText", "Zaltato Reward");
		}
		return substitutions;
	}

	/**
	 * Reads the kippRewards flag that gates the ad SDK startup in initComponents.
	 */
	private boolean isInstantRewardsOn() {
		return PreferenceHelper.getBooleanPreference(AddWeightActivity.this,
				"displayPrefs", "kippRewards");
	}

	/**
	 * Splits a number into decimal digits, least significant first, so 123 gives [3, 2, 1]. An
	 * input of 0 or a negative number gives an empty list.
	 */
	List<Integer> digits(int i) {
		List<Integer> digits = new ArrayList<Integer>();

		while (i > 0) {
			digits.add(i % 10);
			i /= 10;
		}
		return digits;
	}

	/**
	 * Reads rewards.vendors from the reply. Any parse error or missing key returns null, so the
	 * caller keeps the stored value.
	 */
	private String parseVendorSequence(String sequenceResponse) {
		String vendorSequence = null;
		try {
			JSONObject rewardObject = new JSONObject(sequenceResponse);
			JSONObject rewardsObj = rewardObject.getJSONObject("rewards");
			vendorSequence = rewardsObj.getString("vendors");
		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return vendorSequence;
	}

	private void saveStringPreference(String preference, String key, String value) {

		PreferenceHelper.putStringPreference(AddWeightActivity.this, preference,
				key, value);
	}

}
