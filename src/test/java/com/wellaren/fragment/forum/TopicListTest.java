/*
 * Robolectric tests of ForumTopicFragment in its display modes against the stub server. They cover
 * paging and where it ends, failed pages, row badges and separators, the order of announcements
 * and pinned topics, subscribed forums above topics, and user-filtered lists. Search, refresh,
 * hiding the toolbar and banner on scroll, and theme colours are covered too. Helpers scroll to
 * the end to trigger paging, render a single row by topic id, encode several views' visibility as
 * one decimal number, and open user lists or press refresh.
 */
package com.wellaren.fragment.forum;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.khalid.android.tech.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationBoxActivity;
import com.wellaren.activity.forum.ForumSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.core.constants.Constants.ForumDisplayMode;
import app.core.data.forum.ForumListItem;
import forumstub.ForumStubServer;

public class TopicListTest extends ForumTestBase {
	@Test
	public void timelinePagesOnScroll() {
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		assertEquals(20, ids(f).size());
		assertEquals("109", ids(f).get(0));
		// The first page holds 20 topics; scrolling to the end adds a short page of 17, after
		// which no further load is allowed.
		scroll(f);
		assertEquals(37, ids(f).size());
		assertFalse(f.canLoadMore);
	}

	@Test
	public void failedPageKeepsRowsAndPagingGoesOnFooterTapIsIgnored() throws Exception {
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		// A tap on the footer row must neither load nor open anything.
		f.listView.performItemClick(f.footerView, f.listView.getCount() - 1, 0);
		int port = server.getPort();
		server.stop();
		// With the server stopped the next page fails while the 20 rows stay visible; a new server
		// on the same port lets the same scroll load the remaining 17.
		scroll(f);
		assertEquals(VISIBLE, f.listView.getVisibility());
		assertEquals(20, ids(f).size());
		server = new ForumStubServer(port, "stubs/forum-data.json");
		scroll(f);
		assertEquals(37, ids(f).size());
	}

	static void scroll(ForumTopicFragment f) {
		// Selecting the last position brings the end of the list into view, and idling runs the
		// load this triggers.
		f.listView.setSelection(f.listView.getCount() - 1);
		idle();
	}

	static View row(ForumTopicFragment f, String id) {
		// The row is rendered fresh from the adapter at the id's index, so it reflects the item's
		// current fields.
		return f.adapter.getView(ids(f).indexOf(id), null, f.listView);
	}

	/**
	 * Each view adds one decimal digit, 1 for VISIBLE and 0 otherwise, first view highest, so
	 * leading hidden views drop out: hidden, visible, visible gives 11, and visible, hidden,
	 * hidden gives 100.
	 */
	static int vis(View row, int... viewIds) {
		int v = 0;
		for (int i = 0; i < viewIds.length; i++)
			v = v * 10 + (row.findViewById(viewIds[i]).getVisibility() == VISIBLE ? 1 : 0);
		return v;
	}

	static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	ForumTopicFragment user(ForumDisplayMode mode, String name) {
		return list(start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", mode)
				.putExtra("ARG_USER_NAME", name)), R.id.forum_topic_root_frame);
	}

	static void refresh(ForumTopicFragment f) {
		shadowOf(f.getActivity()).clickMenuItem(R.id.menu_refresh);
		idle();
	}

	@Test
	public void browseListsAnnouncementsAndPinnedFirstAndPagesToTheShortPage() throws Exception {
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Browse, "2");
		// Announcements and pinned topics come before the newest topics, and this first Browse
		// page holds 25 rows.
		assertEquals(asList("104", "105", "103", "102", "101", "109", "116"), ids(f).subList(0, 7));
		assertEquals(25, ids(f).size());
		// sticky, closed, no replies, 900 views, 12 likes: icons and breaker2 only (2 items)
		View r = row(f, "101");
		// 110 means sticky and closed are shown and the announcement icon is hidden; 11001 means
		// the view count, view icon and like count are shown and the reply count and icon are
		// hidden; 1 means only breaker2 shows.
		assertEquals(110, vis(r, R.id.topic_sticky, R.id.close, R.id.topic_ann));
		assertEquals(11001, vis(r, R.id.view_num, R.id.view_icon, R.id.reply_num, R.id.reply_icon, R.id.like_num));
		assertEquals(1, vis(r, R.id.breaker, R.id.breaker2));
		assertEquals("900", text(r, R.id.view_num).getText().toString());
		assertEquals("alice", text(r, R.id.topicauthor).getText().toString());
		assertNotEquals("", text(r, R.id.topictime).getText().toString());
		// For 104, only the announcement icon shows among the three.
		assertEquals(1, vis(row(f, "104"), R.id.topic_sticky, R.id.close, R.id.topic_ann));
		// subscribed, 2 replies and views and time: both breakers
		r = row(f, "102");
		// 1111 means the subscribe icon, both breakers and the reply count are all shown.
		assertEquals(1111, vis(r, R.id.subscribe_icon, R.id.breaker, R.id.breaker2, R.id.reply_num));
		assertEquals("2", text(r, R.id.reply_num).getText().toString());
		assertEquals(0, vis(row(f, "103"), R.id.subscribe_icon));
		// no likes: count, icon and breaker3 hidden
		assertEquals(0, vis(row(f, "116"), R.id.like_num, R.id.like_icon, R.id.breaker3));
		assertNotEquals(0, text(row(f, "112"), R.id.topictitle).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals(0, text(row(f, "109"), R.id.topictitle).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		// time only: no breaker
		ForumListItem item = f.adapter.getItem(5);
		// Zeroing both counts on the live item changes the next row rendered from it; 1 then means
		// both breakers are hidden and the time is shown.
		item.replyCount = item.viewCount = 0;
		assertEquals(1, vis(f.adapter.getView(5, null, f.listView), R.id.breaker, R.id.breaker2, R.id.topictime));

		// Page two brings four older topics and is short, so paging stops and the footer goes; a
		// further scroll loads nothing and the page index stays at 1.
		scroll(f);
		assertEquals(asList("110", "108", "107", "106"), ids(f).subList(25, 29));
		assertFalse(f.canLoadMore);
		assertEquals(0, f.listView.getFooterViewsCount());
		scroll(f);
		assertEquals(29, ids(f).size());
		assertEquals(1, f.pageIndex);
	}

	@Test
	public void subscribedForumsAboveTopicsAndRefreshReloadsForums() throws Exception {
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Subscribed, null);
		// Forum rows come before topics, and after bob signs in the refresh reloads both the
		// forums and the topics for him.
		assertEquals(asList("f2", "f4", "130", "102", "110"), ids(f));
		signIn("bob");
		refresh(f);
		assertEquals(asList("f3", "134", "101"), ids(f));
	}

	@Test
	public void participatedAndUnreadOfTheSignedInUser() throws Exception {
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Participated, null);
		// Participated pages at 20 rows like the timeline, while Unread fits its 12 topics on one
		// page.
		assertEquals(20, ids(f).size());
		scroll(f);
		assertEquals(23, ids(f).size());
		f = main(ForumDisplayMode.Unread, null);
		assertEquals(asList("109", "116", "103", "129", "130", "128", "127", "134", "126", "136", "124", "123"), ids(f));
	}

	@Test
	public void startedAndRepliedByOneListAndUnknownUserMessage() {
		ForumTopicFragment f = user(ForumDisplayMode.StartedBy, "dave");
		// Seven topics is less than a page, so there is no loading footer; an unknown user gets a
		// toast, and the empty view shows in place of the list.
		assertEquals(asList("109", "127", "136", "122", "132", "117", "112"), ids(f));
		assertFalse(f.canLoadMore);
		assertEquals(0, f.listView.getFooterViewsCount());
		assertEquals(9, ids(user(ForumDisplayMode.RepliedBy, "erin")).size());
		f = user(ForumDisplayMode.StartedBy, "nobody");
		assertEquals("User not found", ShadowToast.getTextOfLatestToast());
		assertEquals(VISIBLE, f.emptyView.getVisibility());
		assertEquals(GONE, f.listView.getVisibility());
	}

	@Test
	public void searchViewOpensSearchActivityListingMatches() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Tasks are queued instead of run, so the search item can be seen hidden until the queued
		// tasks finish.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		assertFalse(f.searchMenuItem.isVisible());
		while (!tasks.isEmpty())
			tasks.remove(0).run();
		idle();
		assertTrue(f.searchMenuItem.isVisible());
		// The immediate executor is restored so the search activity loads its results while it
		// starts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Submitting the query, with true as the second argument, starts ForumSearchActivity
		// instead of filtering this list.
		f.searchView.setQuery("quantum", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		ForumSearchActivity s = start(ForumSearchActivity.class, intent);
		ForumTopicFragment found = (ForumTopicFragment) s.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The results are compared as sets, so only which topics match counts, not their order.
		assertEquals(new HashSet<String>(asList("137", "112", "110")), new HashSet<String>(ids(found)));
	}

	@Test
	public void refreshByMenuAndSwipeReloadsFromPageZero() {
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		// Scrolling then refreshing resets the page index to 0 and gives the same rows as the
		// first load; a further scroll pages as before.
		List<String> first = ids(f);
		scroll(f);
		refresh(f);
		assertEquals(0, f.pageIndex);
		assertEquals(first, ids(f));
		scroll(f);
		assertEquals(37, ids(f).size());
		f = main(ForumDisplayMode.Browse, "2");
		scroll(f);
		assertEquals(29, ids(f).size());
		// onRefresh, the swipe gesture's callback, does the same for Browse: 29 rows go back to
		// 25.
		f.onRefresh();
		idle();
		assertEquals(0, f.pageIndex);
		assertEquals(25, ids(f).size());
	}

	@Test
	public void scrollingUpHidesFabToolbarAndBannerAndDownShowsThem() {
		ForumTopicFragment f = main(ForumDisplayMode.Browse, "2");
		MainActivity a = (MainActivity) f.getActivity();
		assertFalse(f.fab.isHidden());
		// UP hides the button, toolbar and banner, which encodes as 0; DOWN shows them again,
		// which encodes as 11.
		f.onUpOrCancelMotionEvent(ScrollState.UP);
		assertTrue(f.fab.isHidden());
		assertEquals(0, vis(a.getWindow().getDecorView(), R.id.toolbar, R.id.banner));
		f.onUpOrCancelMotionEvent(ScrollState.DOWN);
		assertFalse(f.fab.isHidden());
		assertEquals(11, vis(a.getWindow().getDecorView(), R.id.toolbar, R.id.banner));
	}

	@Test
	public void themesColourRowsAndDimReadTitlesOnlyWhereUnreadIsSupported() throws Exception {
		ForumTopicFragment light = main(ForumDisplayMode.Timeline, null);
		// The theme's dark action bar: white menu icons, as in the conversation box.
		assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), light.searchMenuItem.getIcon().getColorFilter());
		checkColours(light, false, false);
		// commit writes the dark setting before the next activity starts and reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dark_theme", true).commit();
		// The signed-out conversation box: its light empty message on the dark page.
		ForumConversationBoxActivity box = start(ForumConversationBoxActivity.class, new Intent(app, ForumConversationBoxActivity.class));
		assertEquals(app.getResources().getColor(R.color.main_background_dark),
				((ColorDrawable) box.findViewById(android.R.id.content).getBackground()).getColor());
		TextView empty = ((ForumConversationBoxFragment) box.getSupportFragmentManager().findFragmentById(android.R.id.content)).emptyView;
		assertEquals(VISIBLE, empty.getVisibility());
		assertEquals(app.getResources().getColor(R.color.main_text_dark), empty.getCurrentTextColor());
		signIn("alice");
		ForumTopicFragment f = main(ForumDisplayMode.Timeline, null);
		checkColours(f, true, true);
		// Rows in the dark theme take the dark card colour.
		assertEquals(app.getResources().getColor(R.color.card_dark), ((ColorDrawable) row(f, "109").getBackground()).getColor());
		// With the module's unread flag off, no row is dimmed even though items still carry
		// hasNewPost.
		f.forumModule.forumConfig.put("unread", false);
		checkColours(f, true, false);
	}

	void checkColours(ForumTopicFragment f, boolean dark, boolean dim) {
		int title = app.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title);
		int footer = app.getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer);
		assertEquals(app.getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light),
				((ColorDrawable) f.swipeRefreshLayout.getBackground()).getColor());
		int dimmed = 0;
		for (int i = 0; i < f.adapter.getCount(); i++) {
			View r = f.adapter.getView(i, null, f.listView);
			// A row is dimmed only when dimming applies and the topic has no new post; a dimmed
			// title takes the footer colour.
			boolean read = dim && !f.adapter.getItem(i).hasNewPost;
			dimmed += read ? 1 : 0;
			assertEquals(read ? footer : title, text(r, R.id.topictitle).getCurrentTextColor());
			assertEquals(footer, text(r, R.id.topicauthor).getCurrentTextColor());
		}
		// This needs some rows dimmed but not all, so the stub data must mix read and unread
		// topics.
		assertEquals(dim, dimmed > 0 && dimmed < f.adapter.getCount());
		// The browse page's forum rows: name and icon in the title colour.
		f.openForumOrBrowse(1L, "1", "-1");
		idle();
		ListView browse = TopicActionsTest.browse((MainActivity) f.getActivity());
		// The first child row of forum 1's browse page is rendered to check its colours.
		View r = browse.getAdapter().getView(0, null, browse);
		assertEquals(title, text(r, R.id.title).getCurrentTextColor());
		// setColorFilter with a plain colour applies it in SRC_ATOP mode, so the expected filter
		// uses that mode.
		assertEquals(new PorterDuffColorFilter(title, PorterDuff.Mode.SRC_ATOP), ((ImageView) r.findViewById(R.id.icon)).getColorFilter());
	}
}
