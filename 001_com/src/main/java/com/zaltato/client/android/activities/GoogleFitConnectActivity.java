/*
 * Shows a screen that asks for Google Fit access, reads the last seven days of activity segments
 * and two years of height data, and lists the exercise segments so the user can log them. On Sync,
 * `ConnectWithGoogleFit` reuses the static client if it is connected; otherwise it builds a new
 * client and connects, and `onConnected` starts `ReadGoogleFitData`. That task fills the
 * application-wide list in the background. Its `onPostExecute` then either switches the screen
 * into list mode through `ShowAlertForGoogleFitActivityLogging` or finishes. The
 * `connectedSuccessfully` flag decides what each button does, and authorisation prompts go out and
 * come back under request code 1.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.ActivityFeed;
import com.zaltato.client.android.googlefitdata.Fitobject;
import com.zaltato.client.android.googlefitdata.GoogleFitConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.utils.Funcs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoogleFitConnectActivity extends ActionBarActivity implements
		View.OnClickListener {

	Button btnSync, btnNotnow;
	/**
	 * Never assigned in the shown code.
	 */
	public double weight;
	/**
	 * Set by `readData` from the latest height data point; a boxed Double, so it stays null when
	 * no height was read.
	 */
	public Double height;
	String TAG = "Google Fit";
	TextView txtDescription, txtTitle;
	ProgressBar progress;
	/**
	 * The inflater is set on every onCreate, and FitAdapter uses it to inflate rows.
	 */
	LayoutInflater layoutInflater;
	ListView activityList;
	LinearLayout activityListLayout;

	/**
	 * Stops a second resolution from starting while one is pending; set in `onConnectionFailed`
	 * and cleared in `onActivityResult` for request code 1.
	 */
	private boolean authInProgress = false;
	/**
	 * Set only by `ShowAlertForGoogleFitActivityLogging`; before that the buttons mean connect and
	 * decline, after it they mean log now and remind later.
	 */
	private boolean connectedSuccessfully = false;
	private boolean showToastForWeight = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_fit_connect_layout);

		btnSync = (Button) findViewById(R.id.btnSync);
		btnNotnow = (Button) findViewById(R.id.btnNotnow);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		progress = (ProgressBar) findViewById(R.id.progress);

		activityListLayout = (LinearLayout) findViewById(R.id.activityListLayout);
		activityList = (ListView) findViewById(R.id.lstActivity);

		layoutInflater = LayoutInflater.from(this);

		// Tapping any row does the same as Log now: it stores the reminder preference and returns
		// RESULT_OK to the caller.
		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				savePreferences("displayPrefs",
						"googlefitreminder", true);
				launchSelfReportFromDialog();
			}
		});
		btnSync.setOnClickListener(this);
		btnNotnow.setOnClickListener(this);

		// A caller that already holds data can pass `hasPermission` and `size` to go straight to
		// list mode without connecting; with a size of 0 the layout's own text and buttons stay.
		boolean hasPermission = getIntent().getBooleanExtra("hasPermission",
				false);
		int count = getIntent().getIntExtra("size", 0);

		if (hasPermission && count > 0) {
			ShowAlertForGoogleFitActivityLogging(count);
		}
		// Runs on every creation, whichever path the screen takes next.
		PreferenceHelper.putBooleanPreference(getApplicationContext(),
				"zaltatoGoogleFitAccess", "alertgoogleaccess", true);
	}

	/**
	 * Ends in one of two ways: with a connected client it starts the read at once, otherwise it
	 * calls `connect()` and leaves the read to `onConnected`, or the failure handling to
	 * `onConnectionFailed`.
	 */
	private void ConnectWithGoogleFit() {

		// The client lives in the static GoogleFitConstants.mClient. A connected client is reused;
		// any other is dropped and rebuilt, so that its callbacks reach this activity instance.
		if (GoogleFitConstants.mClient == null || !GoogleFitConstants.mClient.isConnected()) {
			if (GoogleFitConstants.mClient != null) {
				GoogleFitConstants.mClient.disconnect();
			}
			GoogleFitConstants.mClient = new GoogleApiClient.Builder(this)
					.addApi(Fitness.API)
					.addScope(
							new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
					.addScope(
							new Scope(
									"https://www.googleapis.com/auth/fitness.location.read"))
					.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))

					.addConnectionCallbacks(
							new GoogleApiClient.ConnectionCallbacks() {

								@Override
								public void onConnected(Bundle connectionHint) {
									Log.i(TAG,
											"------>google fit Connected!!!");
									// `connect()` after a successful authorisation in
									// `onActivityResult` also arrives here, so a read starts after
									// each successful connection.
									new ReadGoogleFitData().execute("");
								}

								@Override
								public void onConnectionSuspended(int i) {
									if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
										Log.i(TAG,
												"------>google fit Connection lost.  Cause: Network Lost.");
									} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
										Log.i(TAG,
												"------>google fit Connection lost.  Reason: Service Disconnected");
									}
								}
							})
					.addOnConnectionFailedListener(
							new GoogleApiClient.OnConnectionFailedListener() {
								// Called whenever the API client fails to
								// connect.
								@Override
								public void onConnectionFailed(
										ConnectionResult result) {
									Log.i(TAG,
											"-------->google fit Connection failed. Cause: "
													+ result.toString());
									// The error dialog uses request code 0, which
									// `onActivityResult` ignores because it reacts only to code 1.
									if (!result.hasResolution()) {
										// Show the localized error dialog
										GooglePlayServicesUtil
												.getErrorDialog(
														result.getErrorCode(),
														GoogleFitConnectActivity.this,
														0).show();
										return;
									}
									// The failure has a resolution. Resolve it.
									// Called typically when the app is not yet
									// authorized, and an
									// authorization dialog is displayed to the
									// user.
									if (!authInProgress) {
										try {
											Log.i(TAG,
													"-------->Attempting to resolve failed connection");
											authInProgress = true;
											// Request code 1 is the one `onActivityResult` checks
											// to reconnect or restore the buttons.
											result.startResolutionForResult(
													GoogleFitConnectActivity.this,
													1);
										} catch (IntentSender.SendIntentException e) {
											Log.e(TAG,
													"----->Exception while starting resolution activity",
													e);
										}
									}
								}
							}).build();
		}
		// A freshly built client is not yet connected, so only a reused connected client takes the
		// immediate-read branch.
		if (GoogleFitConstants.mClient != null
				&& GoogleFitConstants.mClient.isConnected()) {
			new ReadGoogleFitData().execute("");
		} else {
			GoogleFitConstants.mClient.connect();
		}

	}

	/**
	 * Builds the message as string 1, then the count, then string 3 for a single activity or
	 * string 2 otherwise. For example, a count of 4 gives `GFC_GoogleFitAlertLogging1` + "4" +
	 * `GFC_GoogleFitAlertLogging2`. It then relabels the screen for logging and shows the list.
	 */
	private void ShowAlertForGoogleFitActivityLogging(int count) {
		String text = "";
		if (count == 1) {
			text = Funcs.getValueFromString(R.string.GFC_GoogleFitAlertLogging1,
					getApplicationContext())
					+ count
					+ Funcs.getValueFromString(
							R.string.GFC_GoogleFitAlertLogging3,
							getApplicationContext());
		} else {
			text = Funcs.getValueFromString(R.string.GFC_GoogleFitAlertLogging1,
					getApplicationContext())
					+ count
					+ Funcs.getValueFromString(
							R.string.GFC_GoogleFitAlertLogging2,
							getApplicationContext());
		}

		txtDescription.setText(text);
		txtTitle.setText(Funcs.getValueFromString(R.string.GFC_Header1,
				getApplicationContext()));
		btnSync.setText(Funcs.getValueFromString(R.string.GFC_LogNow,
				getApplicationContext()));
		btnNotnow.setText(Funcs.getValueFromString(R.string.GFC_RemindLater,
				getApplicationContext()));
		// Set before the list is shown, so any later click takes the list-mode branch of
		// `onClick`.
		connectedSuccessfully = true;
		showFitDetail();
		setProgress(false);
		btnSync.setEnabled(true);
		btnNotnow.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNotnow:

			// In list mode this closes through `SendActivityDetailsToServer`; before connecting it
			// stores that access was declined and closes at once.
			if (connectedSuccessfully) {
				new SendActivityDetailsToServer().execute("");
			} else {
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"zaltatoGoogleFitAccess",
						"reguestforaccessgooglefit", false);
				finish();
			}
			break;

		case R.id.btnSync:
			if (connectedSuccessfully) {
				savePreferences("displayPrefs",
						"googlefitreminder", true);
				// Logging needs the network; without it the user gets a toast and the screen stays
				// open with its buttons enabled.
				if (Funcs.isInternetReachable(this)) {
					setProgress(false);
					launchSelfReportFromDialog();
				} else {
					Funcs.showShortToast(Funcs.getValueFromString(
							R.string.Toast_InternetNotAvailabel,
							getApplicationContext()), this);

				}

			} else {
				PreferenceHelper.putBooleanPreference(getApplicationContext(),
						"zaltatoGoogleFitAccess",
						"reguestforaccessgooglefit", true);
				// Both buttons stay disabled until ShowAlertForGoogleFitActivityLogging re-enables
				// them, or the user cancels the access prompt. If the read finds nothing, the screen
				// finishes instead.
				setProgress(true);
				btnSync.setEnabled(false);
				btnNotnow.setEnabled(false);
				ConnectWithGoogleFit();
			}
			break;

		}

	}

	/**
	 * Uses GONE rather than INVISIBLE so the hidden bar takes no layout space.
	 */
	public void setProgress(boolean show) {
		if (show)
			progress.setVisibility(View.VISIBLE);
		else
			progress.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Clearing the flag lets a later connection failure start a new resolution.
		if (requestCode == 1) {
			authInProgress = false;

			if (resultCode == Activity.RESULT_OK) {
				// Make sure the app is not already connected or attempting to
				// connect
				if (!GoogleFitConstants.mClient.isConnecting()
						&& !GoogleFitConstants.mClient.isConnected()) {
					GoogleFitConstants.mClient.connect();
				}

			} else {
				setProgress(false);
				btnSync.setEnabled(true);
				btnNotnow.setEnabled(true);
			}

		}
	}

	/**
	 * `readData` blocks on `await()`, so it must run on this background thread. `onPreExecute` and
	 * `onPostExecute` run on the main thread, before and after it.
	 */
	class ReadGoogleFitData extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Each data point rewrites the `Field` and `Value` arrays, so the item keeps the arrays of
		 * the last point seen. Duration, steps and distance are set by whichever point holds them.
		 * For example, an activity-summary set supplies the duration and a step set supplies
		 * `stepCount` to the same item.
		 */
		private Fitobject dumpDataSet(DataSet dataSet, Fitobject item) {
			for (DataPoint dp : dataSet.getDataPoints()) {

				item.Field = new String[dp.getDataType().getFields().size()];
				item.Value = new Value[dp.getDataType().getFields().size()];

				int i = 0;
				for (Field field : dp.getDataType().getFields()) {
					item.Field[i] = field.getName();
					item.Value[i] = dp.getValue(field);
					try {
						if (field.getName().equals(Field.FIELD_DURATION.getName())) {
							item.exerciseDuartionMillis = item.Value[i]
									.asInt();
							Log.d(TAG,
									"------>exerciseDuartionMillis"
											+ item.exerciseDuartionMillis);
							// Integer division truncates, e.g. 125400 ms gives 125 seconds.
							item.secondsExercised = (int) (item.exerciseDuartionMillis / 1000L);
							Log.d(TAG, "------>secondsExercised"
									+ item.secondsExercised);
						}

						if (field.getName().equals(Field.FIELD_STEPS.getName())) {
							item.stepCount = item.Value[i].asInt();
						}
						if (field.getName().equals(Field.FIELD_DISTANCE.getName())) {
							item.distanceInMeters = item.Value[i].asInt();
						}

						Log.i(TAG, "----->\tType: " + item.Field[i] + ":values :" + item.Value[i]);

					} catch (Exception ee) {
						Log.d(TAG, "------>Error getting step" + ee.getMessage());
					}
					i++;
				}

			}
			return item;
		}

		/**
		 * Uses two windows ending now: seven days back for the activity aggregates and two years
		 * back for height.
		 */
		private void readData() {
			// get aggregate data

			try {
				Calendar cal = Calendar.getInstance();
				Calendar heightStartCal = Calendar.getInstance();
				cal.setTime(new Date());
				long endTime = cal.getTimeInMillis();
				// For example, if now is the 10th at 12:00, activities are read from the 3rd at
				// 12:00.
				cal.add(Calendar.DAY_OF_MONTH, -7);
				heightStartCal.add(Calendar.YEAR, -2);
				long startTime = cal.getTimeInMillis();
				long startTimeDate = heightStartCal.getTimeInMillis();

				DataReadRequest readRequest = new DataReadRequest.Builder()
						.aggregate(DataType.TYPE_ACTIVITY_SEGMENT,
								DataType.AGGREGATE_ACTIVITY_SUMMARY)
						.aggregate(DataType.TYPE_STEP_COUNT_DELTA,
								DataType.AGGREGATE_STEP_COUNT_DELTA)
						.aggregate(DataType.TYPE_DISTANCE_DELTA,
								DataType.AGGREGATE_DISTANCE_DELTA)
						.bucketByActivitySegment(2, TimeUnit.MINUTES)
						.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
						.build();

				DataReadRequest readRequestHeight = new DataReadRequest.Builder()
						.read(DataType.TYPE_HEIGHT)
						.setTimeRange(startTimeDate, endTime, TimeUnit.MILLISECONDS)
						.build();

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						GoogleFitConstants.DATE_FORMAT);
				// Invoke the History API to fetch the data with the query

				DataReadResult dataReadResult = Fitness.HistoryApi.readData(
						GoogleFitConstants.mClient, readRequest).await();

				DataReadResult dataReadResultHeight = Fitness.HistoryApi.readData(
						GoogleFitConstants.mClient, readRequestHeight).await();
				try {
					if (dataReadResultHeight.getDataSet(DataType.TYPE_HEIGHT) != null) {
						Log.i(TAG, "----> Height not null " + dataReadResultHeight.getDataSet(DataType.TYPE_HEIGHT));
						// The last data point is taken as the current height; an empty set gives
						// index -1, and the resulting exception is caught below.
						int lastIndex = dataReadResultHeight.getDataSet(DataType.TYPE_HEIGHT).getDataPoints().size() - 1;
						Log.i(TAG, "----> Height not null " + dataReadResultHeight.getDataSet(DataType.TYPE_HEIGHT).getDataPoints().get(lastIndex).getValue(Field.FIELD_HEIGHT));
						height = Double.valueOf(""
								+ dataReadResultHeight.getDataSet(DataType.TYPE_HEIGHT).getDataPoints().get(lastIndex).getValue(Field.FIELD_HEIGHT));
						savePreferences("displayPrefs", "googleFitDataHeight", "" + height);
						// Reads back the string just saved, e.g. "1.8", to turn it into a
						// feet-and-inches string under `googleFitDataHeightFtInches`.
						String heightInMeters = PreferenceHelper.getStringPreference(GoogleFitConnectActivity.this,
								"displayPrefs", "googleFitDataHeight",
								"");

						float meters = Float.parseFloat(heightInMeters + "");

						if (heightInMeters != null && !heightInMeters.equalsIgnoreCase("")) {

							String HeightinFeet = convertMetersToFeetInchesString(meters);

							savePreferences("displayPrefs", "googleFitDataHeightFtInches", HeightinFeet);

						}
					}
				} catch (Exception e) {

				}

				try {
					if (dataReadResult.getBuckets().size() > 0) {
						for (Bucket bucket : dataReadResult.getBuckets()) {
							Fitobject item = new Fitobject();
							item.ActivityCode = -1;

							try {

								item.Activityname = bucket.getActivity();

								Log.i(TAG, "---->\tgetActivity: " + bucket.getActivity());

							} catch (Exception ee) {
								ee.printStackTrace();
							}

							item.startTimeInMillis = bucket.getStartTime(TimeUnit.MILLISECONDS);
							item.endTimeInMillis = bucket.getEndTime(TimeUnit.MILLISECONDS);
							item.startTime = dateFormat.format(bucket.getStartTime(TimeUnit.MILLISECONDS));
							item.endTime = dateFormat.format(bucket.getEndTime(TimeUnit.MILLISECONDS));
							Log.i(TAG, "---->\tActivityName: " + item.Activityname);
							// skip segments that are not exercise
							if ("still".equals(item.Activityname)
									|| "unknown".equals(item.Activityname)
									|| "in_vehicle".equals(item.Activityname)) {
								continue;
							}
							for (DataSet dataSet : bucket.getDataSets()) {
								// Empty data sets are passed over, so they cannot reset values an
								// earlier set filled in.
								if (dataSet.getDataPoints().size() > 0) {

									item = dumpDataSet(dataSet, item);
								}
							}
							// The list belongs to ZaltatoApplication, so the entries outlive
							// this activity and are shared with every caller of
							// getGoogleFitActivityList().
							getGoogleFitActivityList().add(item);
						}
					}
				} catch (Exception ex0) {
					Log.e(TAG, "----->Error " + ex0.getMessage());
				}
			} catch (Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Sorry we cannot read your data", Toast.LENGTH_LONG)
								.show();
					}
				});
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {

			readData();

			// The result is not used; `onPostExecute` decides from the list's contents.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A non-empty list switches to list mode; an empty one closes the screen without
			// setting a result here.
			if (getGoogleFitActivityList() != null
					&& getGoogleFitActivityList().size() > 0) {

				int count = getGoogleFitActivityList().size();
				ShowAlertForGoogleFitActivityLogging(count);
				Log.i(TAG,
						"---->tActivityList size: "
								+ getGoogleFitActivityList().size());

			} else {
				finish();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Clearing on the main thread before `doInBackground` means the shared list holds only
			// this read's segments.
			getGoogleFitActivityList().clear();
			super.onPreExecute();
		}
	};

	/**
	 * Reverses the shared list in place, so the order every other holder of the list sees changes
	 * too.
	 */
	private void showFitDetail() {
		ArrayList<Fitobject> glist = getGoogleFitActivityList();
		Collections.reverse(glist);
		if (glist != null && glist.size() > 0) {
			FitAdapter activityAdapt = new FitAdapter(this,
					android.R.layout.simple_list_item_1, android.R.id.text1,
					glist);
			activityList.setAdapter(activityAdapt);
			activityListLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The superclass gets the simple built-in layout ids, but rows are inflated by `getView` from
	 * `item_googlefit_activity` through the activity's inflater.
	 */
	class FitAdapter extends ArrayAdapter<Fitobject> {

		List<Fitobject> lists;
		Context con;

		public FitAdapter(Activity context, int resource, int textViewResourceId,
				List<Fitobject> list) {
			super(context, resource, textViewResourceId, list);

			this.lists = list;
			this.con = context;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		/**
		 * Caches a row's views in its tag, so recycled rows skip `findViewById`.
		 */
		private class ViewHolder {
			ImageView Icon;
			TextView Title;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.item_googlefit_activity, parent, false);
				holder.Title = (TextView) convertView
						.findViewById(R.id.txtActivityName);
				holder.Icon = (ImageView) convertView
						.findViewById(R.id.imgActivityIcon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (lists != null) {

				try {
					Fitobject fitObject = lists.get(position);

					Calendar calDate = Calendar.getInstance();
					// Goes back through the formatted `startTime` string rather than
					// `startTimeInMillis`.
					calDate.setTime(Funcs.convertDateFromString(fitObject.startTime));
					SimpleDateFormat sdf_date = new SimpleDateFormat("E",
							Locale.US);
					String dayOfTheWeek = sdf_date.format(calDate.getTime());

					long currentTimeMillis = new Date().getTime();
					// Passes the time elapsed since the segment ended, along with its start time.
					String datetext = ActivityFeed.getTimeStringForFitDate(
							currentTimeMillis - fitObject.endTimeInMillis,
							fitObject.startTimeInMillis);
					Log.i(TAG, "---->\tdatetext: " + datetext + " ");

					// Minutes are truncated and the activity's first letter is upper-cased, e.g.
					// 1530 seconds of "walking" gives "25 mins of Walking, " followed by the date
					// text.
					String text = (fitObject.secondsExercised / 60) + " mins of "
							+ fitObject.Activityname.substring(0, 1).toUpperCase()
							+ fitObject.Activityname.substring(1) + ", " + datetext;

					holder.Title.setText(text);

					holder.Icon.setVisibility(View.GONE);

				} catch (Exception ex) {
					Log.d(TAG, "------->Error=" + ex.getMessage());
				}
			}

			return convertView;
		}
	}

	/**
	 * The list is owned by `ZaltatoApplication`, so each call returns that same shared instance.
	 */
	public ArrayList<Fitobject> getGoogleFitActivityList() {
		return ((ZaltatoApplication) getApplication())
				.getGoogleFitActivityList();
	}

	/**
	 * Started only by Not now in list mode; its `onPostExecute` shows the progress bar and closes
	 * the screen.
	 */
	class SendActivityDetailsToServer extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			return null;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			setProgress(true);
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	};

	/**
	 * The intent carries no data; the segments stay in the application-wide list.
	 */
	private void launchSelfReportFromDialog() {
		Intent intent = new Intent();

		setResult(RESULT_OK, intent);
		finish();
	}

	private String convertMetersToFeetInchesString(final float meters) {

		String result = "";

		try {
			// whole inches, split into feet and the remaining inches
			long totalInches = Math.round(3.2808 * 12 * meters);
			String inches = String.valueOf(totalInches % 12);

			result = (totalInches / 12) + "' ";

			// A zero remainder leaves out the inches part, e.g. 1.83 m gives 72 inches and just
			// "6' ".
			if (Integer.parseInt(inches) > 0) {
				result += inches + "\" ";

			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Stores strings such as the height values; the boolean overload below handles flags such as
	 * `googlefitreminder`.
	 */
	private void savePreferences(String prefsName, String key, String value) {

		PreferenceHelper.putStringPreference(this, prefsName, key, value);

	}


	private void savePreferences(String prefsName, String key, boolean value) {

		PreferenceHelper.putBooleanPreference(this, prefsName, key, value);

	}
}
