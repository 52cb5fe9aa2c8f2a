/*
 * Checks that a Facebook sign-up the user cancels leaves the app signed out. Tapping the Facebook
 * sign-up button must start the SDK's LoginActivity for a result without showing a toast. A
 * cancelled result is then fed back to the sign-in screen, which must stay open with no uuid
 * stored in UserPreferences.
 */
package com.zaltato.client.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-up hands over to the Facebook SDK's login; here nobody signs in there. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	/** The Facebook SDK keeps its active session in a static: this test starts without one. */
	@Before
	public void device() {
		AppHost.device();
		Session.setActiveSession(null);
	}

	@Test
	public void cancelledFacebookLoginSignsNobodyUp() {
		AppHost.start(AppHost.launcher());
		Activity signIn = AppHost.next(10000);
		// The toast count is taken before the tap, so the check after it shows that the tap itself
		// raised no toast.
		int toasts = ShadowToast.shownToastCount();
		signIn.findViewById(R.id.btnFacebookSignUp).performClick();
		AppHost.settle(500);
		// The login is started for a result, which lets receiveResult hand a result back for the
		// same intent.
		Intent login = shadowOf(signIn).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// RESULT_CANCELED with no data is what comes back when the user leaves the Facebook login
		// without signing in.
		shadowOf(signIn).receiveResult(login, Activity.RESULT_CANCELED, null);
		AppHost.settle(1000);
		assertFalse(signIn.isFinishing());
		assertEquals("", PreferenceHelper.getStringPreference(RuntimeEnvironment.getApplication(), "UserPreferences", "uuid", ""));
	}
}
