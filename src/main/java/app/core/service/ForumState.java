package app.core.service;

import app.core.data.forum.Conversation;
import app.core.data.forum.ForumListItem;

/**
 * What the user last chose in the forum screens.
 */
public class ForumState {
	public ForumListItem selectedItem;
	public Conversation currentConversation;
}
