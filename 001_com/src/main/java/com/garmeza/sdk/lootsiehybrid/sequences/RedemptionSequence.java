/*
 * Redeems one reward by email and first registers a guest's address when needed. start stores the
 * reward in a static field. A guest goes through registerUser, whose email-only post saves the
 * user on success and then calls emailReward; a registered user goes straight to emailReward.
 * emailReward posts the reward id with DataModel.user.email, and its callback parses the
 * redemption result, shows the redeemed lp, updates the stored and in-memory totals and refreshes
 * the UI. A failure at either request ends the sequence with a Toast.
 */
package com.garmeza.sdk.lootsiehybrid.sequences;

import android.content.Context;
import android.widget.Toast;

import com.garmeza.sdk.callbacks.IRESTCallback;
import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.model.DataModel;
import com.garmeza.sdk.model.RedemptionResult;
import com.garmeza.sdk.model.Reward;
import com.garmeza.sdk.netutil.RESTPostUserRewardEmailRedemptionTask;
import com.garmeza.sdk.netutil.RESTPostUserSessionEmailOnlyTask;
import com.garmeza.sdk.netutil.RestResult;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.GarmezaGlobals;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionSequence {

	private static final String TAG = "Garmeza RedemptionSequence";

	/**
	 * Set by start and read by emailReward, perhaps only after an asynchronous registration, so
	 * start must run first; calling start again before the first run ends changes which reward is
	 * sent.
	 */
	private static Reward reward = null;

	static Pattern emailPattern = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	private static void DebugLog(String format, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(format, args));
		}
	}

	public static void PostUserRewardEmailRedemptionResult(RestResult result) {
		// Only 200 counts as success, and a 200 with no content is only logged, with no toast and
		// no lp change.
		if (result.status == 200) {

			if (result.content != null) {

				DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult: %s",
						result.content);

				// parse the result - it contains the total lp and the lp
				// redeemed; notify user via toast how much was redeemed
				RedemptionResult rr = new RedemptionResult();

				try {

					JSONObject jObject = new JSONObject(result.content);
					rr.parseFromJSON(jObject);
					if (GarmezaGlobals.debugLevel > 0) {
						rr.print();
					}

					Context c = GarmezaEngine.getInstance()
							.getActivityContext();
					Toast toast = Toast.makeText(c, "Redeem Success" + "\n"
							+ "lp " + String.valueOf(rr.lp), Toast.LENGTH_SHORT);
					toast.show();

					// The account manager receives the new total and the previous one before oldLp
					// is overwritten; for example, totalLp 100 and a result totalLp of 70 leave
					// oldLp at 100 and totalLp at 70.
					GarmezaEngine.getInstance().getGarmezaAccountManager()
							.updateUsersLp(rr.totalLp, DataModel.user.totalLp);
					DataModel.user.oldLp = DataModel.user.totalLp;
					DataModel.user.totalLp = rr.totalLp;
					// start a UI update.
					GarmezaEngine.getInstance()
							.updateCurrentActivitiesAndFragments();

				} catch (JSONException ex) {

					// A body that fails to parse still shows "Redeem Success", but the lp totals
					// and the UI are left untouched.
					Logs.e(TAG,
							"RedemptionSequence: PostUserRewardEmailRedemptionResult: exception: "
									+ ex.getMessage());

					Context c = GarmezaEngine.getInstance()
							.getActivityContext();
					Toast toast = Toast.makeText(c, "Redeem Success",
							Toast.LENGTH_SHORT);
					toast.show();
				}

			} else {

				DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult: null response");
			}
		} else {

			if (result.content != null) {
				DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult:[%d] %s",
						result.status, result.content);

			} else {
				DebugLog("RedemptionSequence: PostUserRewardEmailRedemptionResult:["
						+ result.status + "]" + " null response");
			}
			Context c = GarmezaEngine.getInstance().getActivityContext();
			Toast toast = Toast.makeText(c,
					"Redeem Failure", Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	public static void PostUserSessionEmailOnlyResult(RestResult result) {
		// A 409 is treated like 200 and 204, so the reward is still emailed in all three cases.
		if (result.status == 200
				|| result.status == 204
				|| result.status == 409) {
			if (result.content != null) {
				DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult: %s",
						result.content);
			} else {
				DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult: null response");
			}

			// Saves DataModel.user with the email that registerUser just set; emailReward then
			// reads it back from there.
			GarmezaEngine.getInstance().getGarmezaAccountManager()
					.saveUserInfo(DataModel.user);

			emailReward();

		} else {

			if (result.content != null) {
				DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult[%d]: %s",
						result.status, result.content);

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Redeem Register Email Failure" + result.content,
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				DebugLog("RedemptionSequence: PostUserSessionEmailOnlyResult["
						+ result.status + "]: null response");

				Context c = GarmezaEngine.getInstance().getActivityContext();
				Toast toast = Toast.makeText(c,
						"Redeem Register Email Failure", Toast.LENGTH_SHORT);
				toast.show();

			}
		}
	}

	public static void emailReward() {
		// The address comes from the user model, not from the start argument, so on the registered
		// path it is whatever email is already stored.
		String email = DataModel.user.email;
		// Produces {"reward_ids":["<id>"], "email": "<email>"} from the static reward, so reward
		// must have been set by start.
		String postData = "{" + "\"reward_ids\":" + "[" + "\""
				+ reward.id + "\"" + "]" + ", \"email\": " + "\"" + email
				+ "\"" + "}";

		IRESTCallback cb = new IRESTCallback() {
			@Override
			public void restResult(RestResult result) {
				PostUserRewardEmailRedemptionResult(result);
			}
		};
		RESTPostUserRewardEmailRedemptionTask task = new RESTPostUserRewardEmailRedemptionTask(
				cb);
		task.execute(postData);
	}

	private static boolean isEmailValid(String email) {
		// Pattern.matcher throws on null, so the email must not be null.
		return emailPattern.matcher(email).matches();
	}

	public static void registerUser(String email) {

		if (isEmailValid(email)) {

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

	public static void start(String email, Reward reward) {
		// Stored before any request because the later callbacks reach the reward only through this
		// field; reward must not be null, since its id is logged at once.
		RedemptionSequence.reward = reward;
		DebugLog("RedemptionSequence: start - rewardId: %s",
				RedemptionSequence.reward.id);

		// For a registered user the email argument is ignored, and emailReward uses
		// DataModel.user.email instead.
		if (DataModel.user.isGuest) {
			registerUser(email);
		} else {

			// User is already registered.
			emailReward();
		}
	}

}
