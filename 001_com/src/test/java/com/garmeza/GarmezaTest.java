/*
 * Each test starts its own stub web-app server and points the SDK at its index through the
 * "garmeza.index.url" system property. It then calls Garmeza.init and waits with AppHost.settle
 * before reading the stored preferences and the shadow web view's last loaded URL or last
 * evaluated JavaScript. Bridge tests fake the web app's "initialized" call by passing a
 * garmeza-bridge URL to the web view client, then answer each evaluateJavascript callback by hand.
 * The GarmezaManager singleton, the preferences and the system property are shared between tests,
 * so shutDown resets all three.
 */
package com.garmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.sdk.callbacks.IGetSessionTokens;
import com.garmeza.sdk.utils.GarmezaGlobals;
import com.garmeza.sdk.utils.Logs;
import com.garmeza.sdk.utils.PreferencesHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltato.client.android.AppHost;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.webapp.WebAppServer;

/**
 * Web-view SDK init: the web app's address is fetched from index.json, kept for 12 hours
 * and loaded into the SDK's web view; the index's error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmezaTest {

	private static final String KEY = "YOUR_GARMEZA_APP_KEY";
	private static final long HOUR = 60L * 60 * 1000;
	/**
	 * Expected whenever the index cannot be used: unreachable, missing this SDK's version key, or
	 * not valid JSON.
	 */
	private static final String DEFAULT_WEBAPP = "http://webapp.rewards.example/prod-default/index.html";

	private Application app;
	private WebAppServer webapp;
	private HttpServer index;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void ownWebApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 asks for any free port, so each test gets a server of its own.
		webapp = new WebAppServer(0, AppHost.rewards.getBaseUrl());
		webapp.start();
		System.setProperty("garmeza.index.url", webapp.getIndexUrl());
	}

	@After
	public void shutDown() throws Exception {
		Garmeza.onDestroy();
		// Setting the static singleton field to null by reflection makes the next init build a
		// fresh manager.
		if (GarmezaManager.getInstance() != null) {
			// onDestroy cannot end an engine whose web app never started (GarmezaEngine.terminate
			// uses its web view manager unchecked), so the next test would find it.
			Field manager = GarmezaManager.class.getDeclaredField("garmezaManager");
			manager.setAccessible(true);
			manager.set(null, null);
		}
		webapp.stop();
		if (index != null) {
			index.stop(0);
		}
		// Restores the index address that AppHost's shared web app serves, for tests that run
		// after this class.
		System.setProperty("garmeza.index.url", AppHost.webapp.getIndexUrl());
	}

	@Test
	public void initFetchesTheIndexKeepsItTwelveHoursAndLoadsTheWebApp() {
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		assertTrue(Garmeza.isRunning());
		// The address taken from the index is kept under this preference key.
		assertEquals(webapp.getWebAppUrl(), PreferencesHandler.getString("GarmezaIndexJsonURL", app));
		assertEquals(webapp.getWebAppUrl(), loadedWebApp());

		// Within 12 hours the kept address is used: it loads with the index server gone.
		Garmeza.onDestroy();
		webapp.stop();
		Garmeza.init(app, KEY, null);
		AppHost.settle(1000);
		assertEquals(webapp.getWebAppUrl(), loadedWebApp());

		// After 12 hours the index is asked again; unreachable, it gives the built-in address.
		Garmeza.onDestroy();
		// Backdating the last check by 13 hours puts it one hour past the 12-hour window. The stub
		// server is still stopped, so the index fetch fails.
		PreferencesHandler.saveLong("GarmezaIndexJsonLastCheckTime", System.currentTimeMillis() - 13 * HOUR, app);
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		assertEquals(DEFAULT_WEBAPP, loadedWebApp());
		assertEquals(DEFAULT_WEBAPP, PreferencesHandler.getString("GarmezaIndexJsonURL", app));
	}

	@Test
	public void anIndexWithoutThisSdkVersionGivesTheBuiltInWebApp() throws Exception {
		// The only key is "3.1", so no entry matches this SDK and the listed address is never
		// loaded.
		serveIndex("{\"3.1\":\"http://127.0.0.1:1/old\"}");
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		assertEquals(DEFAULT_WEBAPP, loadedWebApp());
	}

	@Test
	public void badIndexJsonGivesTheBuiltInWebApp() throws Exception {
		// Truncated JSON fails to parse. The built-in address is then also stored as the kept
		// address.
		serveIndex("{\"3.2\": ");
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		assertEquals(DEFAULT_WEBAPP, PreferencesHandler.getString("GarmezaIndexJsonURL", app));
		assertEquals(DEFAULT_WEBAPP, loadedWebApp());
	}

	@Test
	public void sessionTokensAskedBeforeTheWebAppStartsFail() {
		Garmeza.init(app, KEY, null);
		final AtomicBoolean failed = new AtomicBoolean();
		Garmeza.getSessionTokens(new IGetSessionTokens() {
			@Override
			public void onGarmezaGetSessionTokensSucess(String sessionTokens) {
			}

			@Override
			public void onGarmezaGetSessionTokensFailed() {
				failed.set(true);
			}
		});
		// Runs the callbacks posted to the main looper. No settle came before this, so the web app
		// has not started when tokens are asked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failed.get());
	}

	@Test
	public void sessionTokensAskedOffTheMainThreadFail() throws Exception {
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		final AtomicBoolean failed = new AtomicBoolean();
		final AtomicBoolean succeeded = new AtomicBoolean();
		// Nothing idles the main looper here. The asserts after join therefore need the failure to
		// be reported before the worker's run returns.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Garmeza.getSessionTokens(new IGetSessionTokens() {
					@Override
					public void onGarmezaGetSessionTokensSucess(String sessionTokens) {
						succeeded.set(true);
					}

					@Override
					public void onGarmezaGetSessionTokensFailed() {
						failed.set(true);
					}
				});
			}
		});
		worker.start();
		worker.join();
		assertTrue(failed.get());
		assertFalse(succeeded.get());
	}

	@Test
	public void sessionTokensWithAPercentSignReachTheCallerWithDebugLogsOn() throws Exception {
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		// The web app reports itself initialized and answers that the SDK is enabled.
		WebView web = GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview();
		// The bridge message is URL-encoded JSON in the path. It names the function and its
		// arguments.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://garmeza-bridge/" + Uri.encode("{\"function\":\"initialized\",\"args\":[true]}"));
		assertEquals("getAPISetting('sdk.enabled')", shadowOf(web).getLastEvaluatedJavascript());
		// evaluateJavascript hands back results JSON-encoded, so the string true arrives wrapped
		// in quotes.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");

		final AtomicReference<String> tokens = new AtomicReference<String>();
		// setLogLevel changes static levels that later tests share, so the old values are saved
		// here and restored in the finally block.
		int debugLevel = GarmezaGlobals.debugLevel;
		int logLevel = Logs.LOG_LEVEL;
		Garmeza.setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL.DEBUG);
		try {
			Garmeza.getSessionTokens(new IGetSessionTokens() {
				@Override
				public void onGarmezaGetSessionTokensSucess(String sessionTokens) {
					tokens.set(sessionTokens);
				}

				@Override
				public void onGarmezaGetSessionTokensFailed() {
					tokens.set("failed");
				}
			});
			AppHost.settle(2000);
			assertEquals("getSessionTokens({})", shadowOf(web).getLastEvaluatedJavascript());
			// The reply is a JSON string that holds the tokens' JSON. The "%2F" in it must reach
			// the caller unchanged while debug logging is on.
			shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
					"\"{\\\"apiSessionToken\\\":\\\"a1%2Fb2\\\",\\\"userSessionToken\\\":\\\"c3\\\"}\"");
		} finally {
			GarmezaGlobals.debugLevel = debugLevel;
			Logs.LOG_LEVEL = logLevel;
		}
		assertEquals("{\"apiSessionToken\":\"a1%2Fb2\",\"userSessionToken\":\"c3\"}", tokens.get());
	}

	@Test
	public void userAchievementsWithQuotesAndLineBreaksReachTheCallerAsTheWebAppWroteThem() {
		Garmeza.init(app, KEY, null);
		AppHost.settle(2000);
		WebView web = GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"https://garmeza-bridge/" + Uri.encode("{\"function\":\"initialized\",\"args\":[true]}"));
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");

		final AtomicReference<String> achievements = new AtomicReference<String>();
		GarmezaManager.getInstance().getUserAchievements(new IGarmezaWebappResponse() {
			@Override
			public void onResponse(String response) {
				achievements.set(response);
			}
		});
		AppHost.settle(2000);
		assertEquals("getUserAchievements({})", shadowOf(web).getLastEvaluatedJavascript());
		// The web app returns JSON.stringify of its achievements; the web view hands that back as a JSON string.
		String json = "[{\"name\":\"Run \\\"5k\\\"\",\"description\":\"Week 1\\nWeek 2\"}]";
		// JSONObject.quote escapes the inner quotes and the line break, as the web view would. The
		// caller must get the original text back after unescaping.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(json));
		assertEquals(json, achievements.get());
	}

	/** The address the SDK's web view was told to load. */
	private static String loadedWebApp() {
		return shadowOf(GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview()).getLastLoadedUrl();
	}

	/** Points the SDK at an index server that answers every request with the given text. */
	private void serveIndex(final String body) throws Exception {
		// Loopback address, any free port, and a backlog of 0 for the system default.
		index = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		index.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The exact byte length is sent, so the client reads the body to its end and no
			// further.
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		index.start();
		// Uses the port the server actually bound, because it was asked for port 0.
		System.setProperty("garmeza.index.url", "http://127.0.0.1:" + index.getAddress().getPort() + "/index.json");
	}
}
