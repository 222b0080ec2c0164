/*
 * Robolectric tests of actions on MainActivity's topic list. A guest's new-topic button and menu
 * lead to sign-in, and posting then follows. They also cover a topic row opening its web address,
 * forum rows opening browse pages or topic lists, and the row context menu toggling a subscription
 * and sharing. browse returns the list view of the ForumBrowseFragment in forum_browse_root_frame,
 * and menu scrolls a position into view and long-presses it.
 */
package com.wellaren.fragment.forum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.khalid.android.tech.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.core.constants.Constants.ForumDisplayMode;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumTopic;
import forumstub.ForumStubServer;

public class TopicActionsTest extends ForumTestBase {
	@Test
	public void newTopicSignsInFirstThenPostsAndReloads() {
		ForumTopicFragment f = main(ForumDisplayMode.Browse, "2");
		MainActivity main = (MainActivity) f.getActivity();
		// As a guest, both the button and the menu item start ForumSignInActivity instead of the
		// post form.
		f.fab.performClick();
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSignInActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getLongExtra("ARG_MODULE_ID", 0));
		shadowOf(main).clickMenuItem(R.id.menu_new_thread);
		assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The same sign-in intent is submitted three times: with an empty password, a wrong one
		// and alice123; only the last signs in and finishes the screen.
		form(ForumSignInActivity.class, in, "alice", "");
		assertEquals(app.getString(R.string.fields_required), ShadowToast.getTextOfLatestToast());
		form(ForumSignInActivity.class, in, "alice", "wrong");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(f.forumModule.isSignedIn());
		Activity signIn = form(ForumSignInActivity.class, in, "alice", "alice123");
		assertTrue(f.forumModule.isSignedIn());
		assertTrue(signIn.isFinishing());

		f.fab.performClick();
		ShadowActivity.IntentForResult post = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ForumNewTopicActivity.class.getName(), post.intent.getComponent().getClassName());
		// Only the low 16 bits hold the request code, because a fragment-started request carries
		// the fragment index in the high bits.
		assertEquals(4, post.requestCode & 0xffff);
		Activity form = form(ForumNewTopicActivity.class, post.intent, "", "My topic", "Hello");
		assertEquals(1, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		// Delivering result code 1 by hand makes the list reload, after which the new topic 141 is
		// among its rows.
		shadowOf(main).receiveResult(post.intent, 1, null);
		idle();
		assertTrue(ids(f).contains("141"));
	}

	@Test
	public void topicRowOpensItsAddress() {
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		// List position 1 is adapter item 0, because the list has a header row at position 0.
		f.listView.performItemClick(null, 1, 0);
		assertSame(f.adapter.getItem(0), app.forumState.selectedItem);
		Intent view = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(f.forumModule.url + "forums/2/topics/109-phone-makers-drop-the-charger", view.getDataString());
	}

	@Test
	public void forumRowsOpenBrowsePagesOrTopics() throws Exception {
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Subscribed, null);
		MainActivity main = (MainActivity) f.getActivity();
		assertEquals("f4", ids(f).get(1));
		// Position 2 is the forum row f4, and tapping it replaces the topic frame's list with
		// forum 4's topics in Browse mode.
		f.listView.performItemClick(null, 2, 0);
		idle();
		ForumTopicFragment t = list(main, R.id.forum_topic_root_frame);
		assertEquals("4", t.forumId);
		assertEquals(ForumDisplayMode.Browse, t.displayMode);
		assertEquals(3, ids(t).size());
		// A browse page for forum 5 has no rows, while forum 1's page lists three child forums.
		t.openForumOrBrowse(1L, "5", "-1");
		idle();
		assertEquals(0, browse(main).getCount());
		t.openForumOrBrowse(1L, "1", "-1");
		idle();
		ListView b = browse(main);
		assertEquals(3, b.getCount());
		// Position 1 is the second child, forum 3, which opens as its topic list inside the browse
		// frame.
		b.performItemClick(null, 1, 0);
		idle();
		ForumTopicFragment g = list(main, R.id.forum_browse_root_frame);
		assertEquals("3", g.forumId);
		assertEquals(ForumDisplayMode.Browse, g.displayMode);
		assertEquals(3, ids(g).size());
	}

	static ListView browse(MainActivity main) {
		Fragment b = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager()
				.findFragmentById(R.id.forum_browse_root_frame);
		assertTrue(b instanceof ForumBrowseFragment);
		// The browse fragment's view is the ListView it builds itself.
		return (ListView) b.getView();
	}

	// The context menu for list position p, as a long press shows it.
	static AlertDialog menu(ForumTopicFragment f, int p) {
		f.listView.setSelection(p);
		idle();
		// getChildAt counts only laid-out rows, so the position is made relative to the first
		// visible one.
		f.listView.showContextMenuForChild(f.listView.getChildAt(p - f.listView.getFirstVisiblePosition()));
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void contextMenuTogglesAndSharesTheRowUnderTheHeader() throws Exception {
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Browse, "3");
		// With the header at position 0, list position last shows adapter item last - 1.
		int last = f.adapter.getCount();
		ForumListItem item = f.adapter.getItem(last - 1);
		// The first round toggles the subscription and the second toggles it back; each is checked
		// on the row's icon and on the server's subscribed list.
		for (int i = 0; i < 2; i++) {
			boolean was = item.subscribed;
			AlertDialog d = menu(f, last);
			assertEquals(item.title, shadowOf(d).getTitle());
			d.getListView().performItemClick(null, 0, 0);
			idle();
			assertEquals(!was, item.subscribed);
			View row = f.listView.getChildAt(last - f.listView.getFirstVisiblePosition());
			assertEquals(was ? View.GONE : View.VISIBLE, row.findViewById(R.id.subscribe_icon).getVisibility());
			boolean onServer = false;
			for (ForumTopic t : app.forumManager.getSubscribedTopics(1, 0, 20))
				onServer |= item.topicId.equals(t.topicId);
			assertEquals(!was, onServer);
		}

		// Menu item 1 shares the topic at position 1 through a chooser whose text is the title, a
		// blank line and the topic address.
		menu(f, 1).getListView().performItemClick(null, 1, 0);
		Intent share = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("Best budget earbuds\n\n" + f.forumModule.url + "forums/3/topics/130-best-budget-earbuds",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// A server that lost the session (restarted) refuses with its message.
		int port = server.getPort();
		server.stop();
		// A fresh stub on the same port keeps the module address valid but has no signed-in
		// session.
		server = new ForumStubServer(port, "stubs/forum-data.json");
		menu(f, last).getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals("You are not signed in", ShadowToast.getTextOfLatestToast());

		// The same refusal, arriving after the list was left.
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Queuing the task instead of running it lets the fragment be removed before the refusal
		// comes back; running it late must leave the detached fragment as it is, without throwing.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		menu(f, last).getListView().performItemClick(null, 0, 0);
		f.getFragmentManager().beginTransaction().remove(f).commitNow();
		tasks.remove(0).run();
		idle();
		assertFalse(f.isAdded());
	}
}
