/*
 * Restores an existing account from an email and password, and can also email a temporary password
 * for that address. The send-password button runs SendOneTimePasswordTask, which posts a
 * restoreUser request and shows a dialog for the result. The restore button runs
 * RestoreAccountusingMD5, which sends an MD5 signature to the model and, on success, builds an
 * Intent to SplashActivity that carries the returned UUID. When Google Play services are present,
 * restore also connects a PlusClient for the typed account at the same time. The shared fields in,
 * saveUserConnection, connected, failWronguser and ResultionforRequest then decide whether the
 * Google+ image URL is posted to the server before that intent starts, or whether it starts
 * directly.
 */
package com.zaltato.client.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.zaltato.client.android.R;
import com.zaltato.client.android.base.BaseActivity;
import com.zaltato.client.android.constants.APIConstants;
import com.zaltato.client.android.constants.ApplicationConstants;
import com.zaltato.client.android.constants.DisplayConstants;
import com.zaltato.client.android.constants.MessagesConstants;
import com.zaltato.client.android.exceptions.UserAlreadyExistsException;
import com.zaltato.client.android.helpers.MD5Creator;
import com.zaltato.client.android.helpers.NxrActionBarMenuHelper;
import com.zaltato.client.android.helpers.WebServiceHelper;
import com.zaltato.client.android.model.Model;
import com.zaltato.client.android.utils.Funcs;
import com.zaltato.client.android.utils.Logger;
import com.zaltato.client.android.utils.TextViewWatcher;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class RestoreAccountActivity extends BaseActivity implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{

    EditText				edtEmail;
    EditText				edtPassword;
    Button					btnSendPassword;
    Button					btnrestore;
    /**
     * Pending SplashActivity intent, set by RestoreAccountusingMD5 after a successful lookup and
     * null until then; the Google+ callbacks start it once they finish or fail.
     */
    Intent					in;
    /**
     * Set true by onConnected when a profile is available before any restore reply has arrived;
     * CheckgooglePlusAndMovetoNext then uploads the image at once instead of waiting for another
     * callback.
     */
    boolean					connected				= false;
    String					email;
    String					password;
    private NxrActionBarMenuHelper	mActionBarHelper;
    /**
     * True when the screen was opened with an emailToRestore extra; back then only returns to the
     * caller instead of opening the sign-up screen.
     */
    private boolean			goBackToSettings		= false;
    private PlusClient		mPlusClient;
    /**
     * Last failure reported by onConnectionFailed, kept so CheckgooglePlusAndMovetoNext can start
     * its resolution if the failure came before the restore reply.
     */
    private ConnectionResult	mConnectionResult;
    /**
     * Set once in initComponents from the Play services check; when false, restore skips Google+
     * entirely and starts the splash intent straight away.
     */
    boolean					googleplusAvailable		= false;
    private static final int	DIALOG_GET_GOOGLE_PLAY_SERVICES	= 1;
    /**
     * True from a successful restore reply until the splash intent is started; the connection
     * callbacks only move on to SplashActivity while it is set.
     */
    private boolean			saveUserConnection		= false;
    private static final int	REQUEST_CODE_SIGN_IN				= 1;
    private static final int	REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES	= 2;
    /**
     * Guards the sign-in resolution: it is set before startResolutionForResult and never reset
     * here, so at most one resolution is started per activity instance.
     */
    boolean					ResultionforRequest		= false;
    @Override
    public void onClick(View view)
    {
        // Both buttons check connectivity first and show an error dialog instead of calling the
        // server when offline.
        switch (view.getId())
        {
            case R.id.temp_password_btn:
                if (Funcs.isInternetReachable(this.getApplicationContext()))
                    sendPassword();
                else{
                    Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
                }
                break;
            case R.id.restoreaccount_btn:
                if (Funcs.isInternetReachable(this.getApplicationContext()))
                    restoreAccount();
                else{
                    Funcs.showAlertDialog(MessagesConstants.ERROR_INTERNET_NOT_FOUND, "Error", this);
                }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed already finishes this screen; unless it was opened with an email to
        // restore, the existing-user sign-up screen is opened in its place.
        super.onBackPressed();
        if (! goBackToSettings)
        {
            startActivity(new Intent(this, SignUpExistingUserActivity.class));
            finish();
        }
    }

    /**
     * Set by onConnectionFailed when a failure arrives before the restore reply and cannot be
     * resolved, so CheckgooglePlusAndMovetoNext starts the splash intent without Google+ data.
     */
    boolean	failWronguser	= false;

    /**
     * Called from the restore task's onPostExecute once the intent is stored. If the client
     * already connected, it uploads the image and the upload task moves on. If a resolvable
     * failure arrived first, it starts the sign-in resolution once and onActivityResult continues
     * from there. If the failure could not be resolved, it starts the intent now. Otherwise it
     * returns and leaves the hand-off to onConnected or onConnectionFailed, which see
     * saveUserConnection set.
     */
    private void CheckgooglePlusAndMovetoNext(Intent in)
    {

        if (connected == true)
        {

            final String imgUrl = mPlusClient.getCurrentPerson().getImage().getUrl();
            new updateGplusImageinServer().execute(imgUrl);

        }
        else
        {

            if (mConnectionResult != null && mConnectionResult.hasResolution() && ! ResultionforRequest)
            {
                ResultionforRequest = true;
                try
                {
                    mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
                }
                catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                if (failWronguser)
                {
                    startActivity(in);
                    finish();
                }

            }
        }

    }

    /**
     * Posts the Google+ image URL off the main thread, then starts the pending splash intent on
     * the main thread and finishes. doInBackground always returns true, so this happens whether or
     * not the post worked.
     */
    class updateGplusImageinServer extends AsyncTask<String, String, Boolean>
    {

        protected Boolean doInBackground(String... values)
        {
            // POST DATA TO SERVER;
            UpdateImageURlToServer(values[0]);
            return true;
        }

        protected void onPostExecute(Boolean valuesPassed)
        {
            saveUserConnection = false;
            startActivity(in);
            finish();
            super.onPostExecute(valuesPassed);
        }

    }

    /**
     * Sends a JSON body with a single googleImageUrl field to the user URL for UserID, which the
     * restore task sets from the returned UUID. An empty UserID skips the call, and any exception
     * is swallowed so the hand-off to the splash screen still happens.
     */
    private void UpdateImageURlToServer(String googleUrl)
    {

        try
        {
            if (UserID != null && UserID.equals(""))
            {
                return;
            }

            String url = APIConstants.USER_URL + UserID;
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("googleImageUrl", googleUrl);
            String json = jsonobj.toString();
            WebServiceHelper.INSTANCE.postOnWebService(url, json, UserID);
        }
        catch (Exception e)
        {
        }

    }

    @Override
    public void fetchData()
    {
        // does nothing for now

    }

    @Override
    public void initComponents()
    {

        Logger.activityStatusChanged(getLocalClassName(), Logger.ACTIVITY_STATUS.STARTED);
        Logger.context = getApplicationContext();
        setContentView(R.layout.restore_account_activity);
        edtEmail = (EditText) findViewById(R.id.email_edt);
        edtPassword = (EditText) findViewById(R.id.password_edt);
        btnSendPassword = (Button) findViewById(R.id.temp_password_btn);
        btnrestore = (Button) findViewById(R.id.restoreaccount_btn);
        mActionBarHelper = new NxrActionBarMenuHelper(this, DisplayConstants.RESTORE_ACCOUNT_HEADING, true, true);

        // Google+ linking is attempted only when Play services report SUCCESS; any other status
        // leaves restore working without it.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());
        if (resp == ConnectionResult.SUCCESS)
        {
            googleplusAvailable = true;
        }
        else
        {
            googleplusAvailable = false;
        }

    }

    @Override
    public void loadData()
    {
        final Intent in = getIntent();

        if (in.hasExtra("emailToRestore"))
        {
            goBackToSettings = true;
            edtEmail.setText(in.getStringExtra("emailToRestore"));

            // Opened with a known email, the screen requests a temporary password at once by
            // simulating a tap, which runs the same validation and connectivity checks.
            // performClick only reaches onClick if setListeners has already attached the listener.
            btnSendPassword.performClick();
        }
    }

    /**
     * UUID from the last successful restore reply; UpdateImageURlToServer reads it on a background
     * thread.
     */
    String	UserID;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if ((requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES))
        {
            // A successful resolution means the user signed in or picked the account, so the
            // client reconnects and onConnected carries on. A cancelled or failed one skips
            // Google+ and starts the pending intent if a restore is waiting.
            if (resultCode == RESULT_OK && ! mPlusClient.isConnected() &&! mPlusClient.isConnecting())
            {
                // This time, connect should succeed.
                mPlusClient.connect();
            }
            else
            {
                if (saveUserConnection && in != null)
                {
                    saveUserConnection = false;
                    startActivity(in);
                    finish();
                }

            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Unlike onBackPressed, the Up button opens the sign-up screen even when the screen
            // was opened with an email to restore.
            case android.R.id.home:
                startActivity(new Intent(this, SignUpExistingUserActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setListeners()
    {
        btnSendPassword.setOnClickListener(this);
        btnrestore.setOnClickListener(this);
    }

    /**
     * 
     * restores the account
     */
    private void restoreAccount()
    {
        // Needs a valid email, then both fields longer than one character; shorter input is
        // ignored with no error shown.
        if (verifyEmail())
        {

            if (edtEmail.getText().toString() != null && edtPassword.getText().toString() != null)
            {
                if (edtEmail.getText().toString().length() > 1 && edtPassword.getText().toString().length() > 1)
                {
                    email = edtEmail.getText().toString();
                    password = edtPassword.getText().toString();
                    final String clientActionUrl = Funcs.concactString(APIConstants.API_ENDPOINT, "clientAction");

                    // Any earlier client is disconnected so the new one is bound to the email now
                    // typed. Its connection runs alongside the restore request, and the shared
                    // flags handle whichever finishes first.
                    if (googleplusAvailable)
                    {
                        if (mPlusClient != null)
                        {
                            mPlusClient.disconnect();
                        }
                        mPlusClient = new PlusClient.Builder(this, this, this).setAccountName(edtEmail.getText().toString().trim()).build();
                        mPlusClient.connect();
                    }
                    new RestoreAccountusingMD5(this).execute(clientActionUrl);

                }
            }
        }
    }
    /**
     * 
     * Async task which processes the restore account request
     */
    public class RestoreAccountusingMD5 extends AsyncTask<String, Void, String>
    {
        Context	context;
        /**
         * Title and message copied from the server error when statusCode is 555, shown by
         * onPostExecute.
         */
        String	error_key_title		= "";
        String	error_key_message	= "";

        /**
         * The progress bar is shown from the constructor, so the task is created on the main
         * thread; onPostExecute hides it.
         */
        public RestoreAccountusingMD5(Context context)
        {
            this.context = context;
            try
            {
                if (mActionBarHelper != null)
                {
                    mActionBarHelper.showProgressbar();

                }
            }
            catch (Exception ex)
            {
            }
        }

        /**
         * Returns one of three kinds of value: "555" when the server reports statusCode 555, the
         * reply's action string when it has one, or an empty string for any other error code, a
         * missing action or an exception. For example, a reply {"action":"id=abc"} returns
         * "id=abc".
         */
        @Override
        protected String doInBackground(String... params)
        {
            String action = "";
            try
            {
                // The signature is MD5 of the lowercased email, the password as typed and a fixed
                // suffix, so only the hash is passed to the model.
                String emailIDPass = edtEmail.getText().toString().toLowerCase(Locale.getDefault()) + edtPassword.getText().toString() + "YOUR_RESTORE_SALT";

                String signature = MD5Creator.MD5(emailIDPass);
                Model model = new Model();
                action = model.getUserID(signature);
                try
                {
                    JSONObject json = new JSONObject(action);

                    if (json.has("error"))
                    {
                        int statuscode = json.getJSONObject("error").getInt("statusCode");

                        if (statuscode == 555)
                        {

                            error_key_message = json.getJSONObject("error").getString("errorMessage");
                            error_key_title = json.getJSONObject("error").getString("title");
                            // The exception only jumps to the handler that turns this case into
                            // "555"; any other error code gives an empty action.
                            throw new UserAlreadyExistsException("User could not be found");
                        }
                        action = "";

                    }
                    else
                    {
                        if (json.has("action"))
                        {
                            action = json.getString("action");
                        }
                        else
                        {
                            action = "";
                        }

                    }

                }

                catch (UserAlreadyExistsException ex)
                {
                    action = "555";

                }

                catch (Exception ex)
                {
                    action = "";
                }
            }
            catch (Exception e)
            {

                action = "";
            }
            return action;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                if (mActionBarHelper != null)
                {
                    mActionBarHelper.hideProgressBar();
                }

            }
            catch (Exception ex)
            {
            }

            // For 555, the server's own title and message are shown rather than a local text.
            if (result.contentEquals("555"))
            {
                Funcs.showAlertDialog(error_key_message, error_key_title, context);
            }
            else
            {
                if (! result.equals(""))
                {
                    // The action holds key=value with the UUID after the first '='; for "id=abc",
                    // parts[1] is "abc".
                    final String[] parts = result.split("=");
                    final String uuid = parts[1];

                    final Intent in = new Intent(RestoreAccountActivity.this, SplashActivity.class);
                    in.putExtra(SplashActivity.STATE, SplashActivity.STATE_RESTORE_FROM_NXR_SCHEME);
                    UserID = uuid;
                    in.putExtra("UUID", uuid);
                    in.putExtra("RESTORE", "yes");
                    in.putExtra("EMAIL", edtEmail.getText().toString().trim());
                    in.putExtra("SHOWTUTORIAL", "yes");

                    // Stored in activity fields so the Google+ callbacks, which may fire later,
                    // can start this same intent.
                    RestoreAccountActivity.this.in = in;
                    RestoreAccountActivity.this.saveUserConnection = true;
                    // Without Play services there is nothing to wait for, so the intent starts at
                    // once.
                    if (! googleplusAvailable)
                    {
                        saveUserConnection = false;
                        startActivity(in);
                        finish();
                    }
                    else
                    {
                        CheckgooglePlusAndMovetoNext(in);
                    }
                }
                else
                {
                    Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_RESTORED, MessagesConstants.ERROR_RESTORE_TITLE, context);
                }
            }
        }
    }

    /**
     * The client follows the visible lifetime, connecting in onStart and disconnecting in onStop,
     * but only after restoreAccount has created it.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (mPlusClient != null)
        {
            mPlusClient.connect();
        }
    }

    @Override
    public void onStop()
    {
        if (mPlusClient != null)
        {
            mPlusClient.disconnect();
        }
        super.onStop();
    }

    /**
     * With a restore waiting and a profile present, it uploads the image and the upload task moves
     * on. With a restore waiting but no profile, it moves on now. With nothing waiting, it only
     * records that a profile is ready for CheckgooglePlusAndMovetoNext. Any exception while
     * reading the profile falls back to starting the pending intent.
     */
    @Override
    public void onConnected(Bundle connectionHint)
    {
        try
        {
            if (mPlusClient.getCurrentPerson() != null && saveUserConnection)
            {
                connected = false;
                final String imgUrl = mPlusClient.getCurrentPerson().getImage().getUrl();
                new updateGplusImageinServer().execute(imgUrl);

            }
            else
            {
                if (saveUserConnection && in != null)
                {
                    saveUserConnection = false;
                    startActivity(in);
                    finish();
                }
                else
                {
                    if (mPlusClient.getCurrentPerson() != null)
                    {
                        connected = true;
                    }
                }

            }
        }
        catch (Exception ex)
        {
            if (saveUserConnection && in != null)
            {
                saveUserConnection = false;
                startActivity(in);
                finish();
            }
        }

    }

    /**
     * Reconnects when the connection is lost, so a pending restore can still reach onConnected.
     */
    @Override
    public void onDisconnected()
    {
        if (mPlusClient != null)
        {
            mPlusClient.connect();
        }
    }

    /**
     * The result is kept for CheckgooglePlusAndMovetoNext. With a restore waiting, a resolvable
     * failure starts one sign-in resolution, and otherwise the intent starts. With no restore
     * waiting yet, an unresolvable failure sets failWronguser so the later reply starts the intent
     * directly. If the resolution intent cannot be sent, the pending intent starts instead.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        mConnectionResult = result;
        try
        {
            if (mConnectionResult != null && mConnectionResult.hasResolution() && saveUserConnection && ! ResultionforRequest)
            {
                ResultionforRequest = true;
                mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
            }
            else
            {
                if (in != null && saveUserConnection)
                {
                    startActivity(in);
                    finish();
                }
                else
                {
                    if (mConnectionResult == null || ! mConnectionResult.hasResolution())
                    {
                        failWronguser = true;
                    }
                }
            }
        }
        catch (IntentSender.SendIntentException e)
        {
            startActivity(in);
            finish();
        }
    }

    /**
     * Marks the email field with an error and focuses it when TextViewWatcher rejects the address;
     * both buttons call this before any network request.
     */
    private boolean verifyEmail()
    {

        boolean valid = true;
        if (! TextViewWatcher.isValidEmail(edtEmail.getText().toString()))
        {

            setError(edtEmail, R.string.msg_error_invalid_email);
            valid = false;

        }
        return valid;
    }

    private void setError(TextView view, int errorID)
    {
        view.setError(getString(errorID));
        view.requestFocus();
    }

    private void sendPassword()
    {
        if (verifyEmail())
        {
            if (edtEmail.getText().toString() != null)
            {
                if (edtEmail.getText().toString().length() > 1)
                {
                    // SendOneTimePasswordTask reads this field on its background thread, so it is
                    // set before the task runs.
                    email = edtEmail.getText().toString();

                    final String clientActionUrl = Funcs.concactString(APIConstants.API_ENDPOINT, "clientAction");

                    new SendOneTimePasswordTask(this).execute(clientActionUrl);
                }
            }
        }
    }
    /**
     * 
     * Used Async Task for class for sending the temp password.
     * 
     */
    public class SendOneTimePasswordTask extends AsyncTask<String, Void, String>
    {
        Context	context;

        public SendOneTimePasswordTask(Context context)
        {

            this.context = context;

            try
            {
                if (mActionBarHelper != null)
                {
                    mActionBarHelper.showProgressbar();

                }
            }
            catch (Exception ex)
            {
            }

        }

        /**
         * Builds a restoreUser request with client and device details and the lowercased email,
         * then maps the reply. Error statusCode 555 gives "555", a reply with a message gives
         * "200", and exceptions give an empty string; any other reply is returned as raw text.
         */
        @Override
        protected String doInBackground(String... params)
        {

            String action = "";
            try
            {
                final HashMap<String, Object> apiRequest = new HashMap<String, Object>();

                apiRequest.put(APIConstants.APIJsonKeys.CLIENT_APPLICATION_SETTINGS.getValue(), "n");
                apiRequest.put(APIConstants.APIJsonKeys.REWARD_OPTIONS.getValue(), "n");
                apiRequest.put(APIConstants.APIJsonKeys.CLIENT_VERSION.getValue(), ApplicationConstants.APP_VERSION);
                apiRequest.put(APIConstants.APIJsonKeys.OS_VERSION.getValue(), Funcs.getOSVersion());
                apiRequest.put(APIConstants.APIJsonKeys.DEVICE_MODEL.getValue(), Funcs.getDeviceName());
                apiRequest.put(APIConstants.APIJsonKeys.LOCALE.getValue(), Funcs.getLocale());

                apiRequest.put(APIConstants.APIJsonKeys.EMAIL_ADDRESS.getValue(), email.toLowerCase(Locale.getDefault()));
                apiRequest.put(APIConstants.APIJsonKeys.ACTION.getValue(), "restoreUser");

                Model model = new Model();
                action = model.getTempPassword(apiRequest);

                try
                {
                    JSONObject json = new JSONObject(action);
                    if (json.has("error"))
                    {
                        int statuscode = json.getJSONObject("error").getInt("statusCode");

                        if (statuscode == 555)
                        {
                            throw new UserAlreadyExistsException("User email already exists");
                        }
                    }

                    if (json.has("message"))
                    {
                        action = "200";
                    }

                }
                catch (UserAlreadyExistsException ex)
                {
                    action = "555";

                }

                catch (Exception ex)
                {
                    action    = "";
                }
            }
            catch (Exception e)
            {

                action = "";
            }

            return action;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                if (mActionBarHelper != null)
                {
                    mActionBarHelper.hideProgressBar();
                }

            }
            catch (Exception ex)
            {
            }

            // Only an exact "200" counts as success and moves focus to the password field for the
            // emailed code; any other value, including a raw reply, shows the generic error.
            if (result.contentEquals("555"))
            {
                Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_FOUND, MessagesConstants.ERROR_USER_NOT_FOUND_TITLE, context);

            }
            else
            {
                if (result.contentEquals("200"))
                {
                    Funcs.showAlertDialog(MessagesConstants.MAIL_VARIFYIED, MessagesConstants.MAIL_VARIFYIED_TITLE, context);
                    edtPassword.requestFocus();

                }
                else
                {
                    Funcs.showAlertDialog(MessagesConstants.ERROR_USER_NOT_CREATED_DESCRIPTION, MessagesConstants.ERROR_USER_NOT_FOUND_TITLE, context);

                }

            }
        }
    }

}
