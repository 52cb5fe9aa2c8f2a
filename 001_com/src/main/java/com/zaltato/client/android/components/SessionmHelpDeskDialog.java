/*
 * Builds a dialog in code with a prompt, a multi-line text box, and Cancel and Send buttons side
 * by side. Send passes the typed text, with the caller's body appended straight after it, to
 * Funcs.openMailComposer. The mail is addressed to the issues address read from resources, and the
 * dialog then closes. Cancel, Back or a touch outside only close it.
 */
package com.zaltato.client.android.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltato.client.android.R;
import com.zaltato.client.android.utils.Funcs;

/**
 * Help request about mPoints rewards: the user writes the question, and Send opens the mail
 * composer to the issues address with the question followed by the body given by the caller
 * (the log header).
 */
public class SessionmHelpDeskDialog extends Dialog {

	public SessionmHelpDeskDialog(final Context context, final String body) {
		super(context);
		setTitle("mPoints Help");
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// 16dp converted to pixels with the screen density, e.g. 32px at density 2.0.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView prompt = new TextView(context);
		prompt.setText("Tell us what went wrong with your mPoints:");
		layout.addView(prompt);

		final EditText message = new EditText(context);
		message.setMinLines(4);
		layout.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		Button send = new Button(context);
		send.setText("Send");
		// Width 0 with weight 1 on each button, so the two split the row evenly.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		buttons.addView(cancel, half);
		// A copy of the same params gives Send its own object with the same width, height and
		// weight.
		buttons.addView(send, new LinearLayout.LayoutParams(half));
		layout.addView(buttons);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body is appended with no separator, so any gap between the question and the
				// body must come from the body itself.
				Funcs.openMailComposer(context,
						Funcs.getValueFromString(R.string.EmailC_ISSUES_EMAIL_ADDRESS, context),
						"mPoints Help", message.getText().toString() + body);
				dismiss();
			}
		});
		setContentView(layout);
	}
}
