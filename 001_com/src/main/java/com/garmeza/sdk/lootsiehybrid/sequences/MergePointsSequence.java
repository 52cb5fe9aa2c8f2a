/*
 * Registers a guest user by email and then reloads the account from the server. start caches the
 * account manager and, for a guest, passes the address to registerUser, which checks it, stores it
 * on DataModel.user and posts it. The post's callback saves the user and on success fetches the
 * account; that callback parses it into DataModel.user, records it with the cached manager and
 * refreshes the visible screens. Each request runs asynchronously, so every step continues in the
 * callback of the step before, and each outcome the user sees is a short Toast on the engine's
 * activity context.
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
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;


public class MergePointsSequence {

	private static final String TAG = "Garmeza MergePointsSequence";

	/**
	 * Set only in start and read in GetUserAccountResult, so the account fetch must not be reached
	 * before start has run.
	 */
	private static GarmezaAccountManager garmezaAccountManager = null;

	static Pattern emailPattern = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	private static void DebugLog(String format, Object... args) {
		// String.format runs only when debugLevel is positive, so logging that is switched off
		// does no formatting.
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}

	public static void GetUserAccount() {

		DebugLog("MergePointsSequence: GetUserAccount");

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
		// Any status other than 200 is dropped without a toast or a model change.
		if (result.status == 200) {
			// parse user acct
			try {

				JSONObject userObject = new JSONObject(result.content);

				// Creates the user model when none exists, so the parse always has a target.
				if (DataModel.user == null) {
					DataModel.user = new User();
				}
				DataModel.user.parseFromJSONUserAccountInfo(userObject);
				DebugLog("UserAccount: %s", DataModel.user.getDisplayName());
				// Records the freshly parsed user with the current session token, through the
				// manager that start cached.
				garmezaAccountManager.createUser(DataModel.user,
						DataModel.userSessionToken);
				if (GarmezaGlobals.debugLevel > 0) {
					DataModel.user.print();
				}

				Context c = GarmezaEngine.getInstance()
						.getActivityContext();
				Toast toast = Toast.makeText(c,
						"Register Email Success", Toast.LENGTH_SHORT);
				toast.show();

				GarmezaEngine.getInstance()
						.updateCurrentActivitiesAndFragments();

			} catch (JSONException ex) {

				Logs.e(TAG, "GetUserAccountResult: exception: " + ex.getMessage());
			}
		}
	}

	public static void PostUserSessionEmailOnlyResult(RestResult result) {
		// A 409 is handled the same as 200 and 204, so in all three cases the user is saved and
		// the account is fetched.
		if (result.status == 200
				|| result.status == 204
				|| result.status == 409) {
			if (result.content != null) {
				DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult: %s",
						result.content);
			} else {
				DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult: null response");
			}

			// Saves DataModel.user, whose email registerUser has already set, before the account
			// fetch parses into it.
			GarmezaEngine.getInstance().getGarmezaAccountManager()
					.saveUserInfo(DataModel.user);

			GetUserAccount();

		} else {

			if (result.content != null) {
				DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult[%d]: %s",
						result.status, result.content);

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Register Email Failure" + result.content,
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				DebugLog("MergePointsSequence: PostUserSessionEmailOnlyResult["
						+ result.status + "]: null response");

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Register Email Failure", Toast.LENGTH_SHORT);
				toast.show();

			}
		}
	}

	private static boolean isEmailValid(String email) {
		// Pattern.matcher throws on null, so the email must not be null.
		return emailPattern.matcher(email).matches();
	}

	public static void registerUser(String email) {

		if (isEmailValid(email)) {

			DataModel.user.email = email;
			// Built by plain concatenation; the pattern admits no quote or backslash, so an
			// address that passed it keeps this JSON well formed.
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

	public static void start(String email) {

		DebugLog("MergePointsSequence: start - email: %s", email);

		garmezaAccountManager = GarmezaEngine.getInstance()
				.getGarmezaAccountManager();

		// Only a guest is registered, and DataModel.user must not be null here; a registered user
		// just sees a notice and no request is sent.
		if (DataModel.user.isGuest) {
			registerUser(email);
		} else {
			Context c = GarmezaEngine.getInstance().getActivityContext();
			Toast toast = Toast.makeText(c, "User is already registered.",
					Toast.LENGTH_SHORT);
			toast.show();

		}
	}

}
