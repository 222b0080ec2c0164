/*
 * Holds one topic as plain public fields; ForumManager fills them from each struct of a reply's
 * "topics" array, and ForumListItem extends the class for list rows.
 */
package app.core.data.forum;

import java.util.Date;

/**
 * A topic as the forum server lists it.
 */
public class ForumTopic {
	public String forumId;
	public String topicId;
	public String title;
	public String shortContent;
	public String authorName;
	public String authorDisplayName;
	public String authorUserName;
	public String avatarUrl;
	public Date postTime;
	public Date lastReplyTime;
	/**
	 * Counts stay 0 when the server's struct lacks them or sends a non-integer.
	 */
	public int replyCount;
	public int viewCount;
	public int likeCount;
	public boolean sticky;
	public boolean announcement;
	public boolean closed;
	public boolean deleted;
	public boolean hasNewPost;
	public boolean subscribed;
	public boolean canSubscribe;
	public boolean canClose;
	public boolean canDelete;
	public boolean canStick;
	public boolean canMove;
	public boolean canApprove;
	public boolean canRename;
}
