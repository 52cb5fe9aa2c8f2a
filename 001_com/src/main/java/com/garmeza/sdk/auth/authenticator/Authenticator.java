package com.garmeza.sdk.auth.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garmeza.sdk.lootsiehybrid.GarmezaEngine;
import com.garmeza.sdk.utils.GarmezaGlobals;

/**
 * Account authenticator for the SDK account type. It only hands back a token already stored as
 * user data on the account; it never creates or refreshes one.
 */
class Authenticator extends AbstractAccountAuthenticator {
	private final Context mContext;
	private final static String TAG = "Authenticator";

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		// An empty bundle carries no intent and no account result, so this authenticator adds no
		// account itself.
		return new Bundle();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Callers get UnsupportedOperationException here instead of a result bundle.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {

		Log.v(TAG, "getAuthToken()");

		// If the caller requested an authToken type we don't support, then return an error
		if (!authTokenType.equals("com.garmeza.sdk")) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
			return result;
		}

		AccountManager am = AccountManager.get(mContext);

		// Determine whether we already have a token for this account
        final String uniqueKey =  "com.garmeza.sdk.auth.token:" + GarmezaEngine.getInstance().getAppId();
		// The token key includes the app id, so apps sharing one account each read their own
		// token; app id "abc" reads "com.garmeza.sdk.auth.token:abc".
		String authToken = am.getUserData(account, uniqueKey);
        if (GarmezaGlobals.debugLevel > 0) {
            Log.v(TAG, "get uniqueKeyAuthToken: " + uniqueKey);
        }

		// A null or empty stored value both count as no token and fall through to the error
		// result.
		if (!TextUtils.isEmpty(authToken)) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			// The reported account type is this fixed string, not the type of the account passed
			// in.
			final String accountType = "com.garmeza.sdk.ACCOUNT_SDK";
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}

		// If we get here, then we don't have a token stored, so return an error
		final Bundle result = new Bundle();
		// This message and error code differ from the unsupported token type result, so callers
		// can tell the two cases apart.
		result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
		result.putString(AccountManager.KEY_ERROR_MESSAGE, "no auth token stored");
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.v(TAG, "getAuthTokenLabel()");

		// We don't support multiple auth token types, so return null
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Log.v(TAG, "hasFeatures()");

		// This call is used to query whether the Authenticator supports specific features.
		// We always return false (no) for any queries.
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		Log.v(TAG, "updateCredentials()");

		// Updating the cached credentials is not supported, so we just return an
		// error here for all authTokenType queries.
		final Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
		return result;
	}
}
