package app.core.data.forum;

/**
 * A forum of a module's forum tree. parentId is "-1" for a forum at the root.
 */
public class ForumInfo {
	public String id;
	public String parentId = "-1";
	public String name;
	public boolean hasNewPost;
	public boolean subOnly;
}
