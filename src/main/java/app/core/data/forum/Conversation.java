package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

/**
 * A private conversation. participants maps each user id to the server's struct of that user
 * ("username" as bytes, "icon_url"); author is the id of the user who started it.
 */
public class Conversation {
	public String id;
	public String title;
	public String author;
	public Date date;
	public HashMap<String, Object> participants;
}
