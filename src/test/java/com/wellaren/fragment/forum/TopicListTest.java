package com.wellaren.fragment.forum;

import static org.junit.Assert.*;

import org.junit.Test;

import app.core.constants.Constants;

public class TopicListTest extends ForumTestBase {
	@Test
	public void timelinePagesOnScroll() {
		ForumTopicFragment f = main(Constants.ForumDisplayMode.Timeline, null);
		assertEquals(20, ids(f).size());
		assertEquals("109", ids(f).get(0));
		f.listView.setSelection(f.listView.getCount() - 1);
		idle();
		assertEquals(37, ids(f).size());
		assertFalse(f.canLoadMore);
	}
}
