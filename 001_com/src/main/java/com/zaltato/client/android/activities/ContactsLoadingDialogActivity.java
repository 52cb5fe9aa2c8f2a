/*
 * Shows a yes/no dialog after contacts finish loading and, on yes, opens the screen named by the
 * "should_go" extra. Each of four recognised names opens a different invite screen with its own
 * extras; an unrecognised name leaves the dialog open. No closes the dialog.
 */
package com.zaltato.client.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltato.client.android.R;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.helpers.PreferenceHelper;

public class ContactsLoadingDialogActivity extends ActionBarActivity {

    Button btnYes, btnNo;
    /**
     * Holds the "should_go" extra; it stays null when the extra is absent.
     */
    String shouldGo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading_complete);

        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);
        try {
            if (getIntent().hasExtra("should_go")) {
                shouldGo = getIntent().getStringExtra("should_go");
            }
        } catch (Exception e) {
        }

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If shouldGo is null, this call throws and the empty catch swallows it, so
                    // pressing yes does nothing.
                    if (shouldGo.equalsIgnoreCase("InviteContactFriendsInappActivity")) {
                        final Intent inviteContactsIntent = new Intent(ContactsLoadingDialogActivity.this, InviteContactFriendsInappActivity.class);
                        startActivity(inviteContactsIntent);
                        finish();
                    } else if (shouldGo.equalsIgnoreCase("InviteCoworkersActivity")) {
                        final Intent inviteCoworkers = new Intent(ContactsLoadingDialogActivity.this, InviteCoworkersActivity.class);
                        inviteCoworkers.putExtra("entered_from", "CoworkersActivity");
                        startActivity(inviteCoworkers);
                        finish();
                    } else if (shouldGo.equalsIgnoreCase("InviteCoworkersActivityCVPA")) {
                        // This route reads the address and from_connect flag from saved display
                        // preferences instead of from this activity's intent.
                        String mailId = PreferenceHelper.getStringPreference(ContactsLoadingDialogActivity.this, "displayPrefs", "confirm_email");
                        boolean fromConnect = PreferenceHelper.getBooleanPreference(ContactsLoadingDialogActivity.this, "displayPrefs", "from_connect");
                        final Intent inviteCoworkers = new Intent(ContactsLoadingDialogActivity.this, InviteCoworkersActivity.class);
                        inviteCoworkers.putExtra("mail_id", mailId);
                        inviteCoworkers.putExtra("from_connect", fromConnect);
                        startActivity(inviteCoworkers);
                        finish();
                    } else if (shouldGo.equalsIgnoreCase("InviteFriendsActivitySDFA")) {
                        final Intent inviteContactsIntent = new Intent(ContactsLoadingDialogActivity.this, InviteFriendsActivity.class);
                        // Passes the shared contact list from DisplayConstants as the "contacts"
                        // extra.
                        inviteContactsIntent.putExtra("contacts", DisplayConstants.contactList);
                        startActivity(inviteContactsIntent);
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
