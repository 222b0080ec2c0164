package app.core.data.forum;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the signed-in user's conversations.
 */
public class ConversationList {
	public List<Conversation> conversations = new ArrayList<Conversation>();
}
