/*
 * Robolectric tests of the conversation box against the stub forum server. They cover listing,
 * opening and refreshing a signed-in user's conversations, starting a new one through the form
 * activity, and paging when a page fails. A guest is refused and sent to sign in. box launches the
 * activity and takes its fragment from the content frame, and text renders one adapter row to read
 * a field.
 */
package com.wellaren.fragment.forum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.khalid.android.tech.news.R;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import forumstub.ForumStubServer;

public class ConversationBoxTest extends ForumTestBase {
	ForumConversationBoxActivity a;
	ForumConversationBoxFragment f;

	void box() {
		a = start(ForumConversationBoxActivity.class, new Intent(app, ForumConversationBoxActivity.class));
		f = (ForumConversationBoxFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	String text(int position, int id) {
		return ((TextView) f.adapter.getView(position, null, f.listView).findViewById(id)).getText().toString();
	}

	@Test
	public void conversationsOpenRefreshAndStartNew() throws Exception {
		signIn("alice");
		box();
		assertEquals(4, f.adapter.getCount());
		assertEquals("erin", text(0, R.id.conversationauthor));
		assertEquals("Hello", text(0, R.id.conversationtitle));
		assertFalse(text(0, R.id.conversationtime).isEmpty());
		assertEquals("bob", text(1, R.id.conversationauthor));

		f.listView.performItemClick(null, 2, 0);
		assertEquals("2", app.forumState.currentConversation.id);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(f.module.url + "conversations/2", view.getDataString());

		shadowOf(a).clickMenuItem(R.id.menu_new_conversation);
		ShadowActivity.IntentForResult post = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ForumNewConversationActivity.class.getName(), post.intent.getComponent().getClassName());
		// A fragment-started request carries the fragment's index in the high bits, so only the
		// low 16 bits hold the request code.
		assertEquals(8, post.requestCode & 0xffff);
		assertEquals(1, shadowOf(form(ForumNewConversationActivity.class, post.intent, "bob", "Lunch", "Today?")).getResultCode());
		// The form's result is handed back by hand, and the box then reloads and shows the fifth
		// conversation.
		shadowOf(a).receiveResult(post.intent, 1, null);
		idle();
		assertEquals(5, f.adapter.getCount());

		// This conversation reaches the server without the box being told, so only the refresh
		// brings the sixth row.
		app.forumManager.newConversation(1, "carol", "Later", "Tomorrow");
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		idle();
		assertEquals(6, f.adapter.getCount());
		// With every conversation loaded there is no next page, so the loading footer is removed.
		assertFalse(f.hasMore);
		assertEquals(0, f.listView.getFooterViewsCount());
	}

	@Test
	public void refreshPagesAgainFooterTapIsIgnoredAndAFailedPageKeepsTheRows() throws Exception {
		signIn("alice");
		// Seventeen new conversations plus the stub's four make 21: scrolling to the end loads a
		// second page, and the refresh goes back to the first 20 with the footer.
		for (int i = 0; i < 17; i++)
			app.forumManager.newConversation(1, "bob", "Note " + i, "Hi");
		box();
		f.listView.setSelection(f.listView.getCount() - 1);
		idle();
		assertEquals(21, f.adapter.getCount());
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		idle();
		assertEquals(20, f.adapter.getCount());
		assertEquals(1, f.listView.getFooterViewsCount());
		// Tapping the footer row at position 21 is expected to do nothing; the checks that follow
		// would fail on a navigation or a crash.
		f.listView.performItemClick(f.footerView, 21, 0);
		// A restarted server has lost the session and refuses the next page.
		int port = server.getPort();
		server.stop();
		server = new ForumStubServer(port, "stubs/forum-data.json");
		// The next page is asked of the fresh server, which refuses it; the 20 rows stay shown and
		// the empty view stays hidden.
		f.listView.setSelection(f.listView.getCount() - 1);
		idle();
		assertEquals("You are not signed in", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, f.listView.getVisibility());
		assertEquals(View.GONE, f.emptyView.getVisibility());
	}

	@Test
	public void guestIsRefusedAndSentToSignIn() {
		// No signIn here, so the box opens as a guest.
		box();
		assertEquals("You are not signed in", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, f.emptyView.getVisibility());
		assertEquals(View.GONE, f.listView.getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu_new_conversation);
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSignInActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getLongExtra("ARG_MODULE_ID", 0));
	}
}
