/*
 * Checks two SDK pieces without any server: that the SDK's R ids find the app name, the
 * notification layout and its text view, and how the log buffer drops lines.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.garmeza.sdk.utils.CircularFifoBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's checked-in R numbers resolve to its resources in the app, and its log buffer keeps the newest lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkResourcesTest {

	@Test
	public void sdkIdsResolveToTheirResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("Zaltato", app.getString(R.string.app_name));
		View notification = LayoutInflater.from(app).inflate(R.layout.com_garmeza_notification, null);
		assertNotNull(notification.findViewById(R.id.text));
	}

	@Test
	public void logBufferDropsTheOldestLineWhenFull() {
		// With capacity 4 and four lines enqueued, the test expects only three kept, with a
		// dropped; the dump puts a newline before each kept line, giving \nb\nc\nd.
		CircularFifoBuffer buffer = new CircularFifoBuffer(4);
		for (String line : new String[] { "a", "b", "c", "d" }) {
			buffer.enqueue(line);
		}
		assertEquals(3, buffer.size());
		assertEquals("\nb\nc\nd", buffer.getBufferDump());
	}
}
