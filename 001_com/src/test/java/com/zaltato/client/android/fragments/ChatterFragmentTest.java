/*
 * Checks the chatter page. Topics are seeded in the social routes, then shown in the drawer's
 * Chatter page grouped by company, with view and comment counts. Opening a topic leads to
 * CommentActivity, where a comment is posted. A pull-to-refresh on the chatter list then shows the
 * counts raised to one view and one comment.
 */
package com.zaltato.client.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.zaltato.client.android.AppHost;
import com.zaltato.client.android.R;
import com.zaltato.client.android.SocialUi;
import com.zaltato.client.android.activities.ContainerActivity;
import com.lorlanix.ui.comment.CommentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.SocialRoutes;

/** Chatter topics from the server, grouped, each taking comments in the social SDK's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ChatterFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppHost.startServers();
	}

	@Before
	public void device() {
		AppHost.device();
	}

	@Test
	public void aTopicTakesAComment() {
		AppHost.signedInUser("Alex", "Walker");
		SocialRoutes social = AppHost.backend.getSocial();
		// The nanoTime suffix keeps topic ids distinct across tests that share servers started
		// once for the class.
		long topic = System.nanoTime();
		social.addChatterTopic("Morning runs", "Who is out before work?", "morning-runs-" + topic, 2, "");
		// The last argument groups the topic: "Acme" lists it under Acme, and "" under Everyone.
		social.addChatterTopic("Lunch walks", "Acme walkers meet at noon", "lunch-walks-" + topic, 1, "Acme");
		ContainerActivity home = SocialUi.home();
		SocialUi.drawer(home, "Chatter");
		String shown = AppHost.texts(home);
		// The expected text fixes the order: the Acme group comes before Everyone, and each topic
		// starts at 0 views and 0 comments.
		assertTrue(shown, shown.contains("Acme\nLunch walks\nAcme walkers meet at noon\n0\nviews\n0\ncomments\n"
				+ "Everyone\nMorning runs\nWho is out before work?\n0\nviews\n0\ncomments"));

		SocialUi.tap(home, "Morning runs");
		Activity comments = AppHost.next(5000);
		assertEquals(CommentActivity.class, comments.getClass());
		assertTrue(AppHost.texts(comments).contains("No comments yet. Be the first!"));
		SocialUi.first(comments.getWindow().getDecorView(), EditText.class).setText("Six o'clock at the park gate");
		SocialUi.tap(comments, "Post comment");
		// The posted comment is shown after a ": " prefix.
		assertTrue(AppHost.texts(comments).contains(": Six o'clock at the park gate"));
		comments.finish();

		// The counts only change after the list is pulled to refresh.
		SocialUi.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.swipe_container_chatter));
		shown = AppHost.texts(home);
		assertTrue(shown, shown.contains("Morning runs\nWho is out before work?\n1\nviews\n1\ncomments"));
	}
}
