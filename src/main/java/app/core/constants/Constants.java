package app.core.constants;

public class Constants {
	/**
	 * What a topic list shows.
	 */
	public enum ForumDisplayMode {
		Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
	}

	/**
	 * Screens reported to analytics.
	 */
	public enum ScreenName {
		FeedArticleView
	}
}
