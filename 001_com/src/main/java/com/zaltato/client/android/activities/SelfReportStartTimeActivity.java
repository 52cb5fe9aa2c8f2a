/*
 * Lets the user pick a start time on three pickers (hour 1–12, minute, am/pm) and returns it as
 * epoch millis in the "date" extra of the result. onCreate seeds the pickers from the incoming
 * "date" extra and reads a duration from the "hours" and "mins" extras. Preset labels jump the
 * pickers to fixed times, or to now minus that duration. Touch and scroll listeners raise two
 * static flags, and the value-change listener re-highlights the matching preset label only while
 * one of them is raised. Confirming rebuilds a Calendar from the original date, so only the time
 * of day changes.
 */
package com.zaltato.client.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.components.NumberPicker;
import com.zaltato.client.android.helpers.FlurryHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelfReportStartTimeActivity extends Activity {
	NumberPicker hourScroller;

	NumberPicker minuteScroller;

	NumberPicker amPmScroller;

	public static final String HOURS = "hours";
	public static final String MINS = "mins";
	/**
	 * Set on finger-down by privateTouchListenr and cleared by the first value change it lets
	 * through; static, so every instance of this activity shares it.
	 */
	public static boolean touchTimer = false;
	/**
	 * Mirrors whether any picker is mid-scroll, as reported by privateScrollListener; also static.
	 */
	public static boolean PickerIsScrolling = false;
	/**
	 * Duration read from the "hours" and "mins" extras, which the "Now" preset subtracts from the
	 * clock; both default to 0.
	 */
	int hour = 0;
	int min = 0;
	boolean isToday = false;

	/**
	 * Preset labels in a fixed order that onValueChange relies on: 0 early, 1 morning, 2 noon, 3
	 * afternoon, 4 evening, 5 night, 6 now.
	 */
	TextView[] TVTimetype = new TextView[7];

	/**
	 * Must run after setContentView, since it looks up the labels in the inflated layout; each
	 * label gets its own listener over the shared array.
	 */
	private void InitiTimetype() {
		TVTimetype[0] = (TextView) findViewById(R.id.start_time_early);
		TVTimetype[1] = (TextView) findViewById(R.id.start_time_morn);
		TVTimetype[2] = (TextView) findViewById(R.id.start_time_noon);
		TVTimetype[3] = (TextView) findViewById(R.id.start_time_after);
		TVTimetype[4] = (TextView) findViewById(R.id.start_time_eve);
		TVTimetype[5] = (TextView) findViewById(R.id.start_time_night);
		TVTimetype[6] = (TextView) findViewById(R.id.start_time_now);
		for (int i = 0; i < TVTimetype.length; i++) {

			TVTimetype[i].setOnClickListener(new TimetypeClicker(TVTimetype));

		}
	}

	class TimetypeClicker implements View.OnClickListener {
		TextView[] TVTimetype;

		public TimetypeClicker(TextView[] TVTimetype) {
			this.TVTimetype = TVTimetype;
		}

		/**
		 * Bolds only the tapped label, then sets the pickers; for the am/pm picker, 0 is am and 1
		 * is pm, matching the displayed values set in onCreate.
		 */
		public void onClick(View view) {

			removeBoldToAll();
			TextView textView = (TextView) view;
			textView.setTypeface(null, Typeface.BOLD);

			switch (view.getId()) {

			case R.id.start_time_early:
				hourScroller.setValue(5);
				minuteScroller.setValue(0);
				amPmScroller.setValue(0);
				break;
			case R.id.start_time_morn:
				hourScroller.setValue(9);
				minuteScroller.setValue(0);
				amPmScroller.setValue(0);
				break;
			case R.id.start_time_noon:
				hourScroller.setValue(12);
				minuteScroller.setValue(0);
				amPmScroller.setValue(1);
				break;
			case R.id.start_time_after:
				hourScroller.setValue(3);
				minuteScroller.setValue(0);
				amPmScroller.setValue(1);
				break;
			case R.id.start_time_eve:
				hourScroller.setValue(7);
				minuteScroller.setValue(0);
				amPmScroller.setValue(1);
				break;
			case R.id.start_time_night:
				hourScroller.setValue(10);
				minuteScroller.setValue(0);
				amPmScroller.setValue(1);
				break;
			case R.id.start_time_now:

				// Current time minus the given duration
				java.util.Calendar calendar = java.util.Calendar.getInstance();

				// Calendar.HOUR runs 0–11, so 12 o'clock reads as 0 here.
				int hourtemp = calendar.get(Calendar.HOUR);
				int minutestemp = calendar.get(Calendar.MINUTE);
				int ampmtemp = calendar.get(Calendar.AM_PM);

				int hours = hourtemp;
				int minutes = minutestemp;
				int ampm = ampmtemp;

				// Borrows an hour when the duration's minutes exceed the current minutes: at 3:10
				// pm with a 1 h 20 min duration, hourtemp becomes 2 and minutes 60 - 10 = 50.
				if ((minutestemp - min) < 0) {
					hourtemp = hourtemp - 1;
					minutes = 60 - (min - minutestemp);
				} else {
					minutes = minutestemp - min;
				}

				// Going below zero flips am/pm and wraps the hour: 1 am minus 2 h gives 12 - 1 =
				// 11 pm. In the first example, 2 - 1 = 1, so the pickers show 1:50 pm; a
				// difference of zero shows as 12.
				if ((hourtemp - hour) < 0) {
					if (ampmtemp == Calendar.AM) {
						ampm = 1;
					} else {
						ampm = 0;
					}
					hours = 12 - (hour - hourtemp);
				} else {
					hours = (hourtemp - hour) == 0 ? 12 : hourtemp - hour;
				}

				hourScroller.setValue(hours);
				minuteScroller.setValue(minutes);
				amPmScroller.setValue(ampm);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Called before each new highlight, so at most one label stays bold.
	 */
	private void removeBoldToAll() {
		for (int i = 0; i < TVTimetype.length; i++) {
			TVTimetype[i].setTypeface(null, Typeface.NORMAL);
		}
	}

	class onValueChangeListener implements NumberPicker.OnValueChangeListener {

		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reacts only once a touch or scroll has raised a flag. touchTimer is cleared here, so
			// one tap allows one recompute, while PickerIsScrolling stays raised until the scroll
			// listener sees state 0.
			if (touchTimer == true || PickerIsScrolling == true) {
				touchTimer = false;
				int hour = hourScroller.getValue();
				int min = minuteScroller.getValue();
				int ampm = amPmScroller.getValue();
				removeBoldToAll();

				// Night covers 9–11 pm, 12:01–12:59 am and 1–2 am. Exactly 12:00 am matches none
				// of the branches, so no label ends up bold.
				if ((hour >= 9 && ampm == 1 && hour <= 11 && min <= 59 && ampm == 1)
						|| (hour == 12 && min >= 1 && ampm == 0)
						|| (hour <= 2 && min <= 59 && ampm == 0)) {
					TVTimetype[5].setTypeface(null, Typeface.BOLD);
				} else if (hour >= 3 && ampm == 0 && hour <= 5 && min <= 59
						&& ampm == 0) {
					// Early covers 3–5 am.
					TVTimetype[0].setTypeface(null, Typeface.BOLD);
				} else if (hour >= 6 && ampm == 0 && hour <= 11 && min <= 59
						&& ampm == 0) {
					// Morning covers 6–11 am.
					TVTimetype[1].setTypeface(null, Typeface.BOLD);
				} else if (hour == 12 && min == 0 && ampm == 1) {
					// Noon matches only 12:00 pm; 12:01–12:59 pm falls to afternoon below.
					TVTimetype[2].setTypeface(null, Typeface.BOLD);
				} else if ((hour >= 1 && ampm == 1 && hour <= 4 && min <= 59 && ampm == 1)
						|| (hour >= 12 && min > 0 && ampm == 1)) {
					// Afternoon covers 1–4 pm plus 12:01–12:59 pm.
					TVTimetype[3].setTypeface(null, Typeface.BOLD);
				} else if (hour >= 5 && ampm == 1 && hour <= 8 && min <= 59
						&& ampm == 1) {
					// Evening covers 5–8 pm.
					TVTimetype[4].setTypeface(null, Typeface.BOLD);
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_self_report_start_time);

		// Labels are wired before the pickers are looked up; their click handlers touch the
		// pickers only later, on user taps.
		InitiTimetype();

		this.hour = getIntent().getIntExtra(HOURS, 0);
		this.min = getIntent().getIntExtra(MINS, 0);

		// The hour picker runs 1–12 to pair with the am/pm picker, unlike Calendar.HOUR's 0–11.
		this.hourScroller = ((NumberPicker) findViewById(R.id.hourScroller));
		this.hourScroller.setMaxValue(12);
		this.hourScroller.setMinValue(1);
		this.hourScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		this.hourScroller.setFocusable(true);
		this.hourScroller.setFocusableInTouchMode(true);

		this.minuteScroller = ((NumberPicker) findViewById(R.id.minuteScroller));
		this.minuteScroller.setMaxValue(59);
		this.minuteScroller.setMinValue(0);
		this.minuteScroller.setFormatter(NumberPicker.getTwoDigitFormatter());
		this.minuteScroller.setFocusable(true);
		this.minuteScroller.setFocusableInTouchMode(true);

		this.amPmScroller = ((NumberPicker) findViewById(R.id.amPmScroller));
		this.amPmScroller.setMaxValue(1);
		this.amPmScroller.setMinValue(0);
		this.amPmScroller.setFocusable(true);
		this.amPmScroller.setFocusableInTouchMode(true);

		String[] values = new String[2];
		values[0] = "am";
		values[1] = "pm";
		this.amPmScroller.setDisplayedValues(values);
		// Must follow the picker setup above, since it attaches listeners to all three pickers.
		setListeners();

		java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.US);

		// The incoming "date" supplies the time shown at start.
		long dateMillis = getIntent().getLongExtra("date", -1);
		Date date = new Date();
		date.setTime(dateMillis);
		java.util.Calendar cal = java.util.Calendar.getInstance(Locale.US);
		cal.setTime(date);

		// Calendar.HOUR 0 (midnight or noon) is shown as 12.
		this.hourScroller.setValue(cal.get(Calendar.HOUR) == 0 ? 12 : cal
				.get(Calendar.HOUR));
		this.minuteScroller.setValue(cal.get(Calendar.MINUTE));
		this.amPmScroller.setValue(cal.get(Calendar.AM_PM));

		Calendar calD = Calendar.getInstance(Locale.US);

		if (cal.get(Calendar.DAY_OF_YEAR) == calD.get(Calendar.DAY_OF_YEAR)) {
			isToday = true;
		}

	}

	@Override
	public void onResume() {
		// A Flurry session is opened on each resume and closed in onStop.
		FlurryHelper.startSession(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		FlurryHelper.endSession(this);
		super.onStop();
	}

	public void returnResultAndFinish() {
		// Opens a session first if none is active, then logs the set-start event.
		if (!FlurryHelper.isSessionActive())
			FlurryHelper.startSession(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("via", "triangle");
		FlurryHelper.logEvent("A:SelfReport.SetStart", params);
		// Starting from the original date keeps its day and its seconds, since only AM_PM, HOUR,
		// MINUTE and MILLISECOND are overwritten below.
		Calendar cal = Calendar.getInstance(Locale.US);
		long dateMillis = getIntent().getLongExtra("date", -1);
		Date date = new Date();
		date.setTime(dateMillis);

		cal.setTime(date);

		Intent data = new Intent();
		cal.set(Calendar.AM_PM, this.amPmScroller.getValue());
		// Picker value 12 maps back to Calendar.HOUR 0: 12:30 pm becomes AM_PM 1, HOUR 0, which is
		// 12:30 in the afternoon.
		cal.set(Calendar.HOUR,
				this.hourScroller.getValue() == 12 ? 0 : this.hourScroller
						.getValue());

		cal.set(Calendar.MINUTE, this.minuteScroller.getValue());
		cal.set(Calendar.MILLISECOND, 0);
		data.putExtra("date", cal.getTimeInMillis());
		this.setResult(Activity.RESULT_OK, data);
		Log.d("calendar", "-----> some minutes" + minuteScroller.getValue());
		finish();
	}

	/**
	 * Set returns the chosen time with RESULT_OK; cancel finishes without setting a result.
	 */
	public void setListeners() {
		((Button) findViewById(R.id.setPicker))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						SelfReportStartTimeActivity.this
								.returnResultAndFinish();
					}
				});
		((Button) findViewById(R.id.cancelPicker))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						SelfReportStartTimeActivity.this.finish();
					}
				});

		((LinearLayout) findViewById(R.id.innerLayout))
				.setOnClickListener(new View.OnClickListener() {

					// Empty handlers still make both layouts clickable, so taps on them are
					// consumed rather than reaching views beneath.
					public void onClick(View view) {

					}
				});

		((LinearLayout) findViewById(R.id.outerLayout))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {

					}
				});
		// All three pickers get the same three listener kinds, so any of them can raise the flags
		// and trigger a re-highlight.
		this.hourScroller.setOnValueChangedListener(new onValueChangeListener());
		this.hourScroller.setOnTouchListener(new privateTouchListenr());
		this.hourScroller.setOnScrollListener(new privateScrollListener());
		this.minuteScroller
				.setOnValueChangedListener(new onValueChangeListener());
		this.minuteScroller.setOnTouchListener(new privateTouchListenr());
		this.minuteScroller.setOnScrollListener(new privateScrollListener());
		this.amPmScroller.setOnValueChangedListener(new onValueChangeListener());
		this.amPmScroller.setOnTouchListener(new privateTouchListenr());
		this.amPmScroller.setOnScrollListener(new privateScrollListener());
	}

	class privateTouchListenr implements View.OnTouchListener {

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchTimer = true;
			}
			// Returning false leaves the touch for the picker to handle normally.
			return false;
		}

	}

	class privateScrollListener implements NumberPicker.OnScrollListener {

		public void onScrollStateChange(NumberPicker view, int scrollState) {
			// State 0 is taken as idle; any other state counts as scrolling.
			if (scrollState == 0) {
				PickerIsScrolling = false;
			} else {
				PickerIsScrolling = true;
			}
		}

	}

}
