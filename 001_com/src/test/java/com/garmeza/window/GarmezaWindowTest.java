package com.garmeza.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeza.Garmeza;
import com.garmeza.GarmezaManager;
import com.garmeza.render.AnimationSetting;
import com.garmeza.render.AnimationView;
import com.garmeza.render.AnimationViewSet;
import com.garmeza.sdk.callbacks.IAchievementReached;
import com.garmeza.webview.WebviewActivity;
import com.github.jknack.css.CSSTransformParam;
import com.github.jknack.css.types.CSSTransformEnumType;
import com.zaltato.client.android.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Web-view SDK achievement reached, native part: the notification HTML and CSS the web
 * app returns become a GarmezaWindow with its views, texts, colours and animation. Robolectric runs
 * no JavaScript, so the test answers in the web app's place: it sends the web app's
 * achievementConfirmed message over the bridge and returns the stand-in's view files as the
 * values of the getViewHTML and getViewCSS calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmezaWindowTest {

	private static final String VIEW = "{\"id\":\"notification\",\"location\":\"default\",\"orientation\":\"%s\"}";

	private final List<String> events = new ArrayList<String>();
	private Activity host;
	private WebView web;

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void achievementReached() {
		Garmeza.init(RuntimeEnvironment.getApplication(), "YOUR_GARMEZA_APP_KEY", null);
		AppHost.settle(2000);
		web = GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Garmeza.AchievementReached(host, "Zaltato", Garmeza.DEFAULT_POSITION, new IAchievementReached() {
			@Override
			public void onGarmezaBarExpanded() {
				events.add("expanded");
			}

			@Override
			public void onGarmezaSuccess() {
				events.add("success");
			}

			@Override
			public void onGarmezaFailed() {
				events.add("failed");
			}

			@Override
			public void onGarmezaBarClosed() {
				events.add("closed");
			}

			@Override
			public void onNotificationData(String data) {
			}
		});
		AppHost.settle(100);
		// The web app confirms the achievement over its bridge.
		send("{\"function\":\"achievementConfirmed\",\"args\":[{\"lp\":100}]}");
	}

	/** A message of the web app over its bridge. */
	private void send(String message) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://garmeza-bridge/" + Uri.encode(message));
	}

	@After
	public void shutDown() {
		// Closing the window, as leaving the host screen does, stops its animation threads.
		Dialog window = ShadowDialog.getLatestDialog();
		if (window != null) {
			window.dismiss();
		}
		Garmeza.onDestroy();
	}

	@Test
	public void theWebAppsNotificationIsRenderedAndClosesWhenItsAnimationEnds() throws Exception {
		assertEquals("[success]", events.toString());
		showNotification(get("views/notification.css?orientation=portrait&location=default"),
				get("views/notification.css?orientation=landscape&location=default"));

		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window instanceof GarmezaWindow);
		assertTrue(window.isShowing());
		// body: 90% of the 320 px screen, 72 px high, 5% of its width from the left, 16 px from the
		// top, #222222 at opacity 0.92
		WindowManager.LayoutParams at = window.getWindow().getAttributes();
		assertEquals(288, at.width);
		assertEquals(72, at.height);
		assertEquals(Gravity.TOP | Gravity.LEFT, at.gravity);
		assertEquals(14, at.x);
		View decor = window.getWindow().getDecorView();
		assertEquals(0xEB222222, ((ColorDrawable) decor.findViewWithTag(0).getBackground()).getColor());

		// #icon at the left with the web app's images/icon.png, #message beside it with the texts
		ViewGroup icon = (ViewGroup) decor.findViewWithTag(100);
		assertEquals(72, icon.getLayoutParams().width);
		assertTrue(((ImageView) icon.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		ViewGroup message = (ViewGroup) decor.findViewWithTag(200);
		assertEquals(72, ((ViewGroup.MarginLayoutParams) message.getLayoutParams()).leftMargin);
		assertEquals(201, message.getLayoutParams().width);
		TextView title = (TextView) message.getChildAt(0);
		TextView text = (TextView) message.getChildAt(1);
		assertEquals("Zaltato", title.getText().toString());
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		assertEquals(16f, title.getTextSize(), 0.01f);
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals("You've earned 100 points", text.getText().toString());
		assertEquals(0xFFDDDDDD, text.getCurrentTextColor());
		assertEquals(13f, text.getTextSize(), 0.01f);

		// The body's animation: garmeza-slide, 4 s from 0 s, once, moving the window by translateY.
		AnimationView body = GarmezaManager.getInstance().getNativeRenderManager().getNativeRender().getAnimationDictionary().get(0);
		AnimationViewSet slide = body.animationViewSetList.get(0);
		assertEquals("garmeza-slide", slide.animationName);
		assertEquals(4f, slide.duration, 0.001f);
		assertEquals(0f, slide.delay, 0.001f);
		assertEquals(1, slide.iterationCount);
		StringBuilder keyframes = new StringBuilder();
		for (AnimationSetting keyframe : slide.keyframes) {
			keyframes.append(String.format("%.0f%%:", keyframe.percentage));
			for (CSSTransformParam move : keyframe.cssParam.transforms) {
				keyframes.append(move.transformType == CSSTransformEnumType.TRANSLATE_Y ? move.translateY : move);
			}
			keyframes.append(' ');
		}
		assertEquals("0%:-88px 2%:88px 10%: 90%:-88px 100%: ", keyframes.toString());

		// It runs for four seconds from when the icon has loaded: the window is in at 16 px, then
		// slides out by 88 px and closes.
		AppHost.settle(1500);
		assertTrue(window.isShowing());
		assertEquals(16, window.getWindow().getAttributes().y);
		AppHost.settle(5000);
		assertFalse(window.isShowing());
		assertEquals(-72, window.getWindow().getAttributes().y);
	}

	@Test
	public void tappingTheNotificationExpandsItAndRunsItsOnClick() throws Exception {
		String css = get("views/notification.css?orientation=portrait&location=default");
		showNotification(css, css);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0).performClick();
		assertEquals("[success, expanded]", events.toString());
		assertEquals("showRewards({})", shadowOf(web).getLastEvaluatedJavascript());

		// The web app opens its rewards page, and its exit closes the page; the SDK keeps running.
		send("{\"function\":\"showWebView\",\"args\":[]}");
		Activity page = AppHost.next(3000);
		assertTrue(page instanceof WebviewActivity);
		send("{\"function\":\"exit\",\"args\":[]}");
		AppHost.settle(200);
		assertTrue(page.isFinishing());
		assertTrue(GarmezaManager.isRunning());
	}

	@Test
	public void anEmptyAnswerFromTheWebAppShowsNoWindow() {
		answer("getViewHTML(" + String.format(VIEW, "portrait") + ")", "");
		AppHost.settle(300);
		assertEquals("getViewHTML(" + String.format(VIEW, "portrait") + ")", shadowOf(web).getLastEvaluatedJavascript());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aStepsAnimationOfTheWindowKeepsItsSections() throws Exception {
		// steps(4) adds frames between the first and last keyframe, which hold only a transform.
		String css = get("views/notification.css?orientation=portrait&location=default")
				.replace("garmeza-slide 4s linear", "garmeza-slide 4s steps(4)");
		showNotification(css, css);
		ViewGroup message = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(200);
		assertNotNull(message);
		assertEquals("Zaltato", ((TextView) message.getChildAt(0)).getText().toString());
	}

	@Test
	public void aSectionsScaleAnimationLetsTheWindowCloseWhenItsAnimationEnds() throws Exception {
		String css = get("views/notification.css?orientation=portrait&location=default")
				.replace("url(images/icon.png);", "url(images/icon.png); -webkit-animation: garmeza-pulse 1s linear 0s 1;")
				.replace("</style>", "@-webkit-keyframes garmeza-pulse { 0% { -webkit-transform: scale(1.2); } 100% { } }\n</style>");
		showNotification(css, css);
		Dialog window = ShadowDialog.getLatestDialog();
		assertTrue(window.isShowing());
		AppHost.settle(6500);
		assertFalse(window.isShowing());
	}

	/** Answers the SDK's four view calls with the stand-in's notification, as its script fills it. */
	private void showNotification(String portraitCss, String landscapeCss) throws Exception {
		String html = get("views/notification.html").replace("{{title}}", "Zaltato").replace("{{text}}", "You've earned 100 points");
		answer("getViewHTML(" + String.format(VIEW, "portrait") + ")", html);
		answer("getViewHTML(" + String.format(VIEW, "landscape") + ")", html);
		answer("getViewCSS(" + String.format(VIEW, "portrait") + ")", portraitCss);
		answer("getViewCSS(" + String.format(VIEW, "landscape") + ")", landscapeCss);
		AppHost.settle(1000);
	}

	/**
	 * Checks the web app call the SDK made last and returns the value as the web view hands it
	 * back: a JSON string with < and > escaped.
	 */
	private void answer(String call, String value) {
		assertEquals(call, shadowOf(web).getLastEvaluatedJavascript());
		String json = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("<", "\\u003C").replace(">", "\\u003E") + "\"";
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
	}

	/** A file of the stand-in web app, as its script reads it. */
	private static String get(String path) throws Exception {
		String base = AppHost.webapp.getWebAppUrl();
		InputStream in = new URL(base.substring(0, base.length() - "index.html".length()) + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
