/*
 * Holds the single forum module described by the resources and makes every call to its forum
 * server, turning reply structs into the app's data objects. All calls go through client(), which
 * builds the ForumApi on first use from httpSettings for the current module, so a caller need not
 * call initClient first. ok() throws when the server refuses, while action(), topicResult() and
 * getConversations() report refusal in a Result whose success comes from the reply's "result"
 * flag. Paged calls turn page and pageSize into inclusive start and end indexes.
 */
package app.core.service;

import android.content.res.Resources;

import com.khalid.android.tech.news.R;
import com.wellaren.context.ApplicationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.api.ForumApi;
import app.core.data.forum.Conversation;
import app.core.data.forum.ConversationList;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumTopic;

/**
 * The forum module configured in the resources and the calls to its forum server.
 */
@SuppressWarnings("unchecked")
public class ForumManager {
	/**
	 * Result of an action; data holds the whole reply struct.
	 */
	public static class ActionResult extends ForumApi.Result<Object> {}

	/**
	 * Result whose data is the parsed topic list, set only on success.
	 */
	public static class TopicListResult extends ForumApi.Result<List<ForumTopic>> {}

	public ApplicationContext app;
	public ForumModule module;
	/**
	 * Stays null until initClient runs, either directly or through client().
	 */
	public ForumApi api;
	// subscribed forums by module id
	public Map<Long, List<ForumInfo>> subscribedForums = new HashMap<Long, List<ForumInfo>>();

	public ForumManager(ApplicationContext app) {
		this.app = app;
		Resources res = app.getResources();
		module = new ForumModule();
		// The resource integer widens to the long id that getModule compares against.
		module.id = res.getInteger(R.integer.forum_module_id);
		module.name = res.getString(R.string.forum_module_name);
		module.url = res.getString(R.string.forum_module_url);
	}

	public ForumModule getModule(long moduleId) {
		// Only the configured module exists; any other id gives null.
		return module.id == moduleId ? module : null;
	}

	public ForumInfo getForum(long moduleId, String forumId) {
		// Linear search of the loaded tree; gives null when no forum has that id, including before
		// getForums has filled the list.
		for (ForumInfo forum : getModule(moduleId).forums) {
			if (forum.id.equals(forumId)) {
				return forum;
			}
		}
		return null;
	}

	public static String buildTopicUrl(ForumModule module, String topicId, String title, String forumId, boolean announcement) {
		// Runs of characters outside a-z and 0-9 become one dash, then edge dashes go: "Hello,
		// World!" gives "hello-world-" and then "hello-world"; a null title gives an empty slug.
		String slug = orEmpty(title).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
		// module.url is used as a prefix as is, so it must end in '/'; announcements leave out the
		// forum segment.
		return module.url + (announcement ? "announcements/" : "forums/" + forumId + "/topics/") + topicId + "-" + slug;
	}

	public static String buildConversationUrl(ForumModule module, String conversationId) {
		return module.url + "conversations/" + conversationId;
	}

	public boolean isClientReady() {
		return api != null;
	}

	public void initClient(String userAgent, String cookies) {
		// Replaces any earlier client; the endpoint is the current module's url plus "xmlrpc".
		api = new ForumApi(current().url + "xmlrpc", userAgent, cookies);
	}

	public void loadForumConfig(long moduleId) throws Exception {
		ForumModule m = getModule(moduleId);
		// Config is fetched before the forum tree; a refusal of either throws from ok().
		m.forumConfig = ok("getConfig");
		m.forums = forums(ok("getForums"));
	}

	public void loadSessionInfo(long moduleId) throws Exception {
		getModule(moduleId).sessionInfo = ok("getSession");
	}

	public void loadModule(long moduleId) throws Exception {
		// Only missing parts are fetched, so repeated onStart calls cost nothing once both are
		// loaded; after that, only signIn or a direct loadSessionInfo replaces sessionInfo.
		ForumModule m = getModule(moduleId);
		// The client is built by client() on the first call, from httpSettings.
		if (m.forumConfig == null) {
			loadForumConfig(moduleId);
		}
		if (m.sessionInfo == null) {
			loadSessionInfo(moduleId);
		}
	}

	public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
		// Page 2 of 20 asks for indexes 40 through 59, ends included; page 0 of 20 asks for 0
		// through 19.
		return topics(ok("getTopics", orEmpty(forumId), page * pageSize, page * pageSize + pageSize - 1, orEmpty(mode)));
	}

	public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(ok("getSubscribedTopics", page * pageSize, page * pageSize + pageSize - 1));
	}

	public void loadSubscribedForums(long moduleId) throws Exception {
		// Fetched once per module and kept until clearSubscriptionCache removes it.
		if (!subscribedForums.containsKey(moduleId)) {
			subscribedForums.put(moduleId, forums(ok("getSubscribedForums")));
		}
	}

	public List<ForumInfo> getSubscribedForums(long moduleId) {
		// null until loadSubscribedForums has run for this module.
		return subscribedForums.get(moduleId);
	}

	public void clearSubscriptionCache(long moduleId) {
		subscribedForums.remove(moduleId);
	}

	public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
		return topics(ok("getParticipatedTopics", orEmpty(userName), orEmpty(userId), page * pageSize, page * pageSize + pageSize - 1));
	}

	public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(ok("getUnreadTopics", page * pageSize, page * pageSize + pageSize - 1));
	}

	public List<ForumTopic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
		return topics(ok("getLatestTopics", page * pageSize, page * pageSize + pageSize - 1));
	}

	public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
		return topics(ok("searchTopics", orEmpty(query), page * pageSize, page * pageSize + pageSize - 1));
	}

	public TopicListResult getTopicsStartedBy(long moduleId, String userName, String userId) throws Exception {
		// Unlike the paged lists, a refusal comes back in the result instead of throwing.
		return topicResult("getTopicsStartedBy", userName, userId);
	}

	public TopicListResult getTopicsRepliedBy(long moduleId, String userName, String userId) throws Exception {
		return topicResult("getTopicsRepliedBy", userName, userId);
	}

	public ActionResult subscribeTopic(long moduleId, String topicId) throws Exception {
		return action("subscribeTopic", orEmpty(topicId));
	}

	public ActionResult unsubscribeTopic(long moduleId, String topicId) throws Exception {
		return action("unsubscribeTopic", orEmpty(topicId));
	}

	public ForumApi.Result<ConversationList> getConversations(long moduleId, int page, int pageSize) throws Exception {
		HashMap<String, Object> r = client().call("getConversations", page * pageSize, page * pageSize + pageSize - 1);
		ForumApi.Result<ConversationList> res = result(new ForumApi.Result<ConversationList>(), r);
		// The conversations array is read only on success, so a refused reply without one does not
		// fail here.
		if (res.success) {
			res.data = new ConversationList();
			for (Object o : (Object[]) r.get("conversations")) {
				res.data.conversations.add(conversation((Map<String, Object>) o));
			}
		}
		return res;
	}

	public ActionResult signIn(long moduleId, String userName, String password) throws Exception {
		// action() builds the client if needed, so api is set when its cookies are read below.
		ActionResult res = action("signIn", orEmpty(userName), orEmpty(password));
		if (res.success) {
			ForumModule m = getModule(moduleId);
			// The sign-in reply's struct becomes the session, so isSignedIn reads its "signed_in"
			// flag.
			m.sessionInfo = (HashMap<String, Object>) res.data;
			// The cookie the reply set is stored per module, so a client built after a restart
			// sends it.
			app.httpSettings.setCookies(m, api.cookies);
		}
		return res;
	}

	public ActionResult newTopic(long moduleId, String forumId, String subject, String message) throws Exception {
		return action("newTopic", orEmpty(forumId), orEmpty(subject), orEmpty(message));
	}

	public ActionResult newConversation(long moduleId, String recipients, String subject, String message) throws Exception {
		List<String> names = new ArrayList<String>();
		// Blank names are dropped and the rest trimmed: " ann, ,bo " gives ann and bo, sent as one
		// array.
		for (String name : orEmpty(recipients).split(",")) {
			if (name.trim().length() > 0) {
				names.add(name.trim());
			}
		}
		return action("newConversation", names.toArray(), orEmpty(subject), orEmpty(message));
	}

	// The client of the current module, built from httpSettings when no screen built it.
	private ForumApi client() {
		if (api == null) {
			// Built lazily with the current module's user agent and stored cookies.
			initClient(app.httpSettings.getUserAgent(current()), app.httpSettings.getCookies(current()));
		}
		return api;
	}

	// The module the screens show; the configured one when none was set.
	private ForumModule current() {
		ForumModule m = getModule(app.moduleManager.currentModuleId);
		// Falls back to the configured module when the screens' id matches none.
		return m != null ? m : module;
	}

	// The reply's struct; throws with the server's message when it refuses.
	private HashMap<String, Object> ok(String method, Object... params) throws Exception {
		HashMap<String, Object> r = client().call(method, params);
		// Refusal throws with the reply's message, which may be null.
		if (!is(r, "result")) {
			throw new Exception((String) r.get("message"));
		}
		return r;
	}

	// data is the reply's struct (e.g. topic_id of a new topic)
	private ActionResult action(String method, Object... params) throws Exception {
		// Never throws on refusal: the caller checks success.
		HashMap<String, Object> r = client().call(method, params);
		ActionResult res = result(new ActionResult(), r);
		res.data = r;
		return res;
	}

	private TopicListResult topicResult(String method, String userName, String userId) throws Exception {
		HashMap<String, Object> r = client().call(method, orEmpty(userName), orEmpty(userId));
		TopicListResult res = result(new TopicListResult(), r);
		if (res.success) {
			res.data = topics(r);
		}
		return res;
	}

	private static <T extends ForumApi.Result<?>> T result(T res, HashMap<String, Object> r) {
		// Fills the shared success and message fields for any Result type and returns the same
		// object for chaining.
		res.success = is(r, "result");
		res.message = (String) r.get("message");
		return res;
	}

	private static List<ForumTopic> topics(HashMap<String, Object> r) {
		List<ForumTopic> list = new ArrayList<ForumTopic>();
		// Needs the reply to hold a "topics" array; fields its structs lack keep their defaults.
		for (Object o : (Object[]) r.get("topics")) {
			Map<String, Object> s = (Map<String, Object>) o;
			ForumTopic t = new ForumTopic();
			t.forumId = (String) s.get("forum_id");
			t.topicId = (String) s.get("topic_id");
			t.title = (String) s.get("title");
			t.shortContent = (String) s.get("short_content");
			t.authorName = (String) s.get("author_name");
			t.avatarUrl = (String) s.get("icon_url");
			t.postTime = (Date) s.get("post_time");
			t.lastReplyTime = (Date) s.get("last_reply_time");
			t.replyCount = num(s, "reply_count");
			t.viewCount = num(s, "view_count");
			t.likeCount = num(s, "like_count");
			t.sticky = is(s, "is_sticky");
			t.announcement = is(s, "is_announcement");
			t.closed = is(s, "is_closed");
			t.deleted = is(s, "is_deleted");
			t.subscribed = is(s, "is_subscribed");
			t.hasNewPost = is(s, "has_new_post");
			t.canSubscribe = is(s, "can_subscribe");
			list.add(t);
		}
		return list;
	}

	private static List<ForumInfo> forums(HashMap<String, Object> r) {
		List<ForumInfo> list = new ArrayList<ForumInfo>();
		for (Object o : (Object[]) r.get("forums")) {
			Map<String, Object> s = (Map<String, Object>) o;
			ForumInfo f = new ForumInfo();
			f.id = (String) s.get("id");
			// Replaces the "-1" default with whatever the struct holds, null included.
			f.parentId = (String) s.get("parent_id");
			f.name = (String) s.get("name");
			f.subOnly = is(s, "sub_only");
			f.hasNewPost = is(s, "new_post");
			list.add(f);
		}
		return list;
	}

	private static Conversation conversation(Map<String, Object> s) {
		Conversation c = new Conversation();
		c.id = (String) s.get("id");
		c.title = (String) s.get("title");
		c.author = (String) s.get("author");
		c.date = (Date) s.get("date");
		c.participants = (HashMap<String, Object>) s.get("participants");
		return c;
	}

	private static boolean is(Map<String, Object> s, String key) {
		// Only Boolean.TRUE counts; a missing key or any other value gives false.
		return Boolean.TRUE.equals(s.get(key));
	}

	private static int num(Map<String, Object> s, String key) {
		Object o = s.get(key);
		// A missing key or a non-Integer value gives 0.
		return o instanceof Integer ? (Integer) o : 0;
	}

	// "" for null: no nulls on the wire
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
