package app.core.data.forum;

/**
 * A row of the topic list: a forum (forumId, forumName, hasNewPost) or a topic.
 */
public class ForumListItem extends ForumTopic {
	/**
	 * The ordinals are the adapter's view types, so Forum is 0 and Topic is 1.
	 */
	public enum ItemType {
		Forum, Topic
	}

	public ItemType type;
	public String forumName;
}
