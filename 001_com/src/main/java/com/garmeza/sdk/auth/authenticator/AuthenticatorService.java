package com.garmeza.sdk.auth.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the SDK's account authenticator. GarmezaAccountManager keeps the user in an account
 * of type com.garmeza.sdk.ACCOUNT_SDK, and the system lets the app add such an account only when the
 * app declares the authenticator of that type (res/xml/authenticator.xml) through this service.
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
