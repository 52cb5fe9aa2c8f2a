/*
 * Pushes a given user's profile fields to the server, and registers a guest's email first. start
 * keeps the user in a static field and caches the account manager. A guest with a non-empty email
 * is registered by an email-only post whose success leads to updateUserAccount; a registered user
 * goes there directly. updateUserAccount sends a PUT of name, email, city and zipcode from the
 * stored user, and a successful PUT triggers an account fetch that parses into DataModel.user,
 * records it with the account manager and refreshes the UI. Each failure ends in a Toast.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.content.Context;
import android.widget.Toast;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaAccountManager;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.User;
import com.garmeza.sdk.netutil.RESTGetUserAccountTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionEmailOnlyTask;
import com.garmeza.sdk.netutil.RESTPutUserAccountTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserAccountSequence {

	private static final String TAG = "Garmeza UpdateUserAccountSequence";

	static Pattern emailPattern = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	/**
	 * Both fields are set in start and read later by asynchronous callbacks, so start must come
	 * first.
	 */
	private static GarmezaAccountManager garmezaAccountManager = null;
	private static User user = null;

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}

	public static void GetUserAccount() {

		DebugLog("UpdateUserAccountSequence: GetUserAccount");

		IRESTCallback cb = new IRESTCallback() {
			@Override
			public void restResult(RestResult result) {
				GetUserAccountResult(result);
			}
		};
		RESTGetUserAccountTask task = new RESTGetUserAccountTask(cb);
		task.execute("test");
	}

	public static void GetUserAccountResult(RestResult result) {
		// Only 200 updates the model; any other status is ignored without a message.
		if (result.status == 200) {

			// parse user acct
			try {
				JSONObject userObject = new JSONObject(result.content);
				if (DataModel.user == null) {
					DataModel.user = new User();
				}
				// The parse goes into DataModel.user, not into the static user that was passed to
				// start.
				DataModel.user.parseFromJSONUserAccountInfo(userObject);
				DebugLog("UserAccount: %s", DataModel.user.getDisplayName());
				// Uses the manager cached by start together with the current session token.
				garmezaAccountManager.createUser(DataModel.user,
						DataModel.userSessionToken);
				if (GarmezaGlobals.debugLevel > 0) {
					DataModel.user.print();
				}

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Update User Account Success", Toast.LENGTH_SHORT);
				toast.show();

				GarmezaEngine.getInstance()
						.updateCurrentActivitiesAndFragments();

			} catch (JSONException ex) {

				Logs.e(TAG, "GetUserAccountResult: exception: " + ex.getMessage());
			}
		}
	}

	public static void PostUserSessionEmailOnlyResult(RestResult result) {
		// A 409 is treated like 200 and 204, so the PUT goes ahead in all three cases.
		if (result.status == 200
				|| result.status == 204
				|| result.status == 409) {
			if (result.content != null) {
				DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult: %s",
						result.content);
			} else {
				DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult: null response");
			}

			// The PUT reads the static user's fields, while registerUser wrote the email to
			// DataModel.user.
			updateUserAccount();
		} else {

			if (result.content != null) {
				DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult[%d]: %s",
						result.status, result.content);

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Register Email Failure" + result.content,
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				DebugLog("UpdateUserAccountSequence: PostUserSessionEmailOnlyResult["
						+ result.status + "]: null response");

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Register Email Failure", Toast.LENGTH_SHORT);
				toast.show();

			}
		}
	}

	public static void PutUserAccountResult(RestResult result) {
		// 200, 204 and 409 all lead to an account fetch, so the local model is reparsed from the
		// server's answer.
		if (result.status == 200
				|| result.status == 204
				|| result.status == 409) {
			if (result.content != null) {
				DebugLog("UpdateUserAccountSequence: PutUserAccountResult: %s",
						result.content);
			} else {
				DebugLog("UpdateUserAccountSequence: PutUserAccountResult: null response");
			}

			GetUserAccount();
		} else {

			if (result.content != null) {
				DebugLog("UpdateUserAccountSequence: PutUserAccountResult[%d]: %s",
						result.status, result.content);

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"PutUserAccount Failure" + result.content,
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				DebugLog("UpdateUserAccountSequence: PutUserAccountResult["
						+ result.status + "]: null response");

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"PutUserAccount Failure", Toast.LENGTH_SHORT);
				toast.show();

			}

		}

	}

	private static boolean isEmailValid(String email) {
		// Pattern.matcher throws on null; start only calls this with a non-empty email.
		return emailPattern.matcher(email).matches();
	}

	public static void registerUser(String email) {

		if (isEmailValid(email)) {
			// update user model with email
			DataModel.user.email = email;
			// The pattern admits no quote or backslash, so a validated address keeps this
			// concatenated JSON well formed.
			String postData = "{" + "\"email\": " + "\"" + email + "\"" + "}";

			IRESTCallback cb = new IRESTCallback() {
				@Override
				public void restResult(RestResult result) {
					PostUserSessionEmailOnlyResult(result);
				}
			};
			RESTPostUserSessionEmailOnlyTask task = new RESTPostUserSessionEmailOnlyTask(
					cb);
			task.execute(postData);

		} else {
			Context c = GarmezaEngine.getInstance().getActivityContext();
			Toast toast = Toast.makeText(c,
					"Invalid Email Address", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * userAccount must not be null, because its email and isGuest are read at once.
	 */
	public static void start(User userAccount) {

		// Stored first because later callbacks reach the user only through this field; replacing
		// it while a sequence is still running changes what the PUT sends.
		UpdateUserAccountSequence.user = userAccount;

		DebugLog("UpdateUserAccountSequence: start - email: %s", UpdateUserAccountSequence.user.email);

		garmezaAccountManager = GarmezaEngine.getInstance()
				.getGarmezaAccountManager();

		// if user is a guest, then need to register
		if (UpdateUserAccountSequence.user.isGuest) {
			// A null or empty email stops a guest with an error toast, and a non-empty one still
			// has to pass the pattern in registerUser.
			if (UpdateUserAccountSequence.user.email != null && UpdateUserAccountSequence.user.email.length() > 0) {
				registerUser(UpdateUserAccountSequence.user.email);
			} else {
				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Error: Need an email address to register guests!", Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			updateUserAccount();
		}
	}

	/**
	 * String.valueOf turns a null field into the text null, so a null city is sent as "city":
	 * "null", while zipcode is an int written unquoted; for example, 12345 becomes
	 * "zipcode":12345.
	 */
	public static void updateUserAccount() {

		// string values are escaped so that quotes in user input keep the JSON intact
		String postData = "{" + "\"first_name\": " + JSONObject.quote(String.valueOf(user.firstName))
				+ "," + "\"last_name\": " + JSONObject.quote(String.valueOf(user.lastName))
				+ "," + "\"email\": " + JSONObject.quote(String.valueOf(user.email)) + "," + "\"city\": " 
				+ JSONObject.quote(String.valueOf(user.city)) + "," + "\"zipcode\":" + Integer.toString(user.zipcode)+ "}";

		// The PUT's result goes to PutUserAccountResult, which fetches the account again on
		// success.
		IRESTCallback cb = new IRESTCallback() {
			@Override
			public void restResult(RestResult result) {
				PutUserAccountResult(result);
			}
		};
		RESTPutUserAccountTask task = new RESTPutUserAccountTask(cb);
		task.execute(postData);
	}
}
