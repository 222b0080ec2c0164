package app.core.data.forum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A forum module: the forum server at url, its forum tree, its config and the session's user,
 * both as the server's structs.
 */
public class ForumModule {
	public long id;
	public String name;
	public String url;
	public List<ForumInfo> forums = new ArrayList<ForumInfo>();
	public HashMap<String, Object> forumConfig;
	public HashMap<String, Object> sessionInfo;

	public boolean isSignedIn() {
		return sessionInfo != null && Boolean.TRUE.equals(sessionInfo.get("signed_in"));
	}

	public boolean isGuestSearchAllowed() {
		return forumConfig != null && Boolean.TRUE.equals(forumConfig.get("guest_search"));
	}

	public boolean hasUnreadSupport() {
		return forumConfig != null && Boolean.TRUE.equals(forumConfig.get("unread"));
	}
}
