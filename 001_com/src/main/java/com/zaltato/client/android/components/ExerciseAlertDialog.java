/*
 * Shows a title-less notice dialog with a close button and a checkbox. The constructor finds the
 * views, wires the listeners and then fills the notice text. That order matters because the
 * listeners and the text both use the views found first. On any dismissal the checkbox state is
 * saved under ShowAlert in the ExercisePreferences store: checked saves false and unchecked saves
 * true.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseDialog;
import com.zaltato.client.android.helpers.PreferenceHelper;
import com.zaltato.client.android.utils.Funcs;

public class ExerciseAlertDialog extends BaseDialog {

	TextView txtNotice;
	Button btnClose;
	CheckBox checkBox;

	public ExerciseAlertDialog(Context context, boolean canceledOnTouchOutside,
			int theme) {
		super(context, canceledOnTouchOutside, theme);

		// A window feature has to be requested before content is set, so this runs ahead of
		// setContentView in initComponents.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initComponents();
		setListeners();
		loadData();
	}

	@Override
	public void initComponents() {
		setContentView(R.layout.dialog_exercise_alert);
		txtNotice = (TextView) findViewById(R.id.txtNotice);
		btnClose = (Button) findViewById(R.id.btnClose);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
	}

	@Override
	public void loadData() {
		txtNotice.setText(Funcs.getValueFromString(R.string.EAD_Note, getContext()));
		
	}

	@Override
	public void setListeners() {
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExerciseAlertDialog.this.dismiss();
			}
		});
		
		// This runs on every dismissal, not only on the close button, so a back press or an
		// outside touch also saves the choice.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
				if(checkBox.isChecked()){
					PreferenceHelper.putBooleanPreference(getContext(), "ExercisePreferences", "ShowAlert", false);
				}
				else {
					PreferenceHelper.putBooleanPreference(getContext(), "ExercisePreferences", "ShowAlert", true);
				}
			}
			
		});
	}
}
