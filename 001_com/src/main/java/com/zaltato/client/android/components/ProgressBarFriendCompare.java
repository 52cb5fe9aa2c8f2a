/*
 * Compound view for a you-versus-friend comparison. It inflates the comparison layout and exposes
 * setters for the bar, the two score buttons, and click handlers on the left area and the right
 * arrow. setScores writes comma-grouped scores and the title and sets the bar to the left score's
 * share. When given an activity, it labels the subtitle as this month, or as this week plus the
 * week label from app settings. The mission overload may swap the two values and then overwrites
 * both buttons with plain numbers. Its context must be an Activity, since it is cast for data
 * layer access.
 */
package com.zaltato.client.android.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltato.client.android.ZaltatoApplication;
import com.zaltato.client.android.R;
import com.zaltato.client.android.entities.UserInfo;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.model.DataLayer;

public class ProgressBarFriendCompare extends RelativeLayout {
	ProgressBar progressBar;
	TextView txtTitle, txtSubTitle;
	Button btnOtherScore, btnYouScore;
	View btnRightArrow;
	View leftView;
	Activity mActivity;

	public ProgressBarFriendCompare(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_freind_vs, this);
		initComponents();
		setListeners();
		// Assigned after inflation and read by getDataLayer. The cast fails for a non-Activity
		// context.
		mActivity = (Activity) context;
	}

	private ZaltatoApplication getZaltatoApplication() {
		return (ZaltatoApplication) mActivity.getApplication();
	}

	private void initComponents() {
		progressBar = (ProgressBar) this.findViewById(R.id.progressCompare);
		btnYouScore = (Button) this.findViewById(R.id.btnYouScore);
		btnOtherScore = (Button) this.findViewById(R.id.btnOtherScore);
		btnRightArrow = this.findViewById(R.id.rightView);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
		leftView = this.findViewById(R.id.leftView);
		progressBar.setMax(100);
	}

	private void setListeners() {
	}

	protected DataLayer getDataLayer() {
		return ((ZaltatoApplication) mActivity.getApplication())
				.getDataLayerInstance();
	}

	public void setListenerForOtherScore(OnClickListener listener) {
		btnRightArrow.setOnClickListener(listener);
	}

	public void setListenerForYouScore(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setOtherScoreText(String text) {
		btnOtherScore.setText(text);
	}

	public void setProgress(int value) {
		progressBar.setProgress(value);

	}

	public void setYouScoreText(String text) {
		btnYouScore.setText(text);
	}

	public void setScores(int leftValue, int rightValue, String TitleText,
			Activity mActivity) {
		btnYouScore.setText(""
				+ UserInfo.getNumberInCommaSepratedFormat(leftValue));
		btnOtherScore.setText(""
				+ UserInfo.getNumberInCommaSepratedFormat(rightValue));
		txtTitle.setText(TitleText);
		// Percent of the total held by the left value, truncated: 45 and 55 give 45. With 0 and 0,
		// the result is NaN, which casts to 0.
		float percent = (((float) leftValue) / (leftValue + rightValue)) * 100;
		int finalPercent = (int) percent;
		progressBar.setProgress(finalPercent);

		if (mActivity != null) {
			// xpRankBy defaults to Weekly when no value is stored, so only an exact "Monthly"
			// picks the month label.
			if (PreferenceHelper.getStringPreference(mActivity,
					"displayPrefs", "xpRankBy", "Weekly").equals("Monthly")) {
				txtSubTitle.setText("This Month ");
			} else {
				String weekLabel = getDataLayer().getAppSettings().WeekLabel;
				txtSubTitle.setText("This Week " + weekLabel);
			}
		}
	}

	/**
	 * set score to show how much you completed and friend completed
	 * 
	 * @param leftValue
	 *            - your value
	 * @param rightValue
	 *            - friend value
	 * @param TitleText
	 *            - Title for this action
	 * @param isfromMission
	 *            -if this function is calling from mission screen isfromMission
	 *            var will have true value.
	 */
	public void setScores(int leftValue, int rightValue, String TitleText,
			boolean isfromMission) {
		int finalPercent;
		if (isfromMission) {
			// Mission scores go in swapped, so the bar fills with the right value's share. With
			// right 0, the bar is set to 100 and only the title changes.
			if (rightValue != 0) {
				setScores(rightValue, leftValue, TitleText, null);
			} else {
				finalPercent = 100;
				progressBar.setProgress(finalPercent);
				txtTitle.setText(TitleText);

			}
		} else {
			setScores(leftValue, rightValue, TitleText, null);

		}
		// Overwrites any formatted text from the calls above with the raw, unswapped values.
		btnYouScore.setText("" + leftValue);
		btnOtherScore.setText("" + rightValue);
	}
}
