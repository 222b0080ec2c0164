// Stand-in for the real forum server, which can't be had here: a small working XML-RPC forum server for tests
// and local runs (protocol: forum.* methods, session cookie). It loads a JSON data file and keeps it in memory.
package forumstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

public class ForumStubServer {
	static class Forum { String id, parent, name, desc; boolean sub_only, locked; }
	static class User {
		String id, name, pw, avatar, read_upto = "2000-01-01T00:00";
		Set<String> subs = new HashSet<>(), fsubs = new HashSet<>(), read = new HashSet<>();
		transient Map<String, Integer> seen = new HashMap<>(); // topic id -> posts read
	}
	static class Topic { String i, f, t, x = ""; int v; List<String[]> p; } // post: user id, time, likes, text
	static class Conv { String i, t; List<String> u; List<String[]> m; } // message: user id, time, text
	static class Data { Map<String, Object> config; List<Forum> forums; List<User> users; List<Topic> topics; List<Conv> conversations; }
	static class Call extends XmlRpcHttpRequestConfigImpl { User user; String token; }

	static final String NOT_SIGNED_IN = "You are not signed in";
	final Data d;
	final Map<String, User> sessions = new HashMap<>();
	final HttpServer http;

	public ForumStubServer(int port, String dataFile) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(dataFile))) { d = new Gson().fromJson(r, Data.class); }
		for (User u : d.users) for (Topic t : d.topics) { // read marks: posts up to read_upto, topics in read, own posts
			int n = u.read.contains(t.i) ? t.p.size() : 0;
			for (int k = 0; k < t.p.size(); k++)
				if (!time(t.p.get(k)[1]).after(time(u.read_upto)) || t.p.get(k)[0].equals(u.id)) n = Math.max(n, k + 1);
			u.seen.put(t.i, n);
		}
		XmlRpcStreamServer rpc = new XmlRpcStreamServer() {};
		rpc.setHandlerMapping(name -> req -> call(name, req, (Call) req.getConfig()));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/xmlrpc", ex -> {
			Call c = new Call();
			String ck = ex.getRequestHeaders().getFirst("Cookie");
			if (ck != null) for (String s : ck.split(";"))
				if (s.trim().startsWith("session=")) c.user = sessions.get(s.trim().substring(8));
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				rpc.execute(c, new ServerStreamConnection() {
					public InputStream newInputStream() { return ex.getRequestBody(); }
					public OutputStream newOutputStream() { return buf; }
					public void close() {}
				});
			} catch (XmlRpcException e) { throw new IOException(e); }
			ex.getResponseHeaders().add("Content-Type", "text/xml");
			if (c.token != null) ex.getResponseHeaders().add("Set-Cookie", "session=" + c.token + "; Path=/");
			ex.sendResponseHeaders(200, buf.size());
			try (OutputStream os = ex.getResponseBody()) { buf.writeTo(os); }
		});
		http.start();
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	synchronized Object call(String m, XmlRpcRequest r, Call c) throws XmlRpcException {
		User me = c.user;
		Map<String, Object> o = map("result", true);
		switch (m) {
		case "forum.getConfig": o.putAll(d.config); return o;
		case "forum.getForums": return put(o, "forums", forums(f -> true, me));
		case "forum.getSession":
			o.put("signed_in", me != null);
			return me == null ? o : put(put(o, "user_id", me.id), "username", me.name);
		case "forum.signIn": {
			User u = user(s(r, 0), "");
			if (u == null) return no("Unknown user");
			if (!u.pw.equals(s(r, 1))) return no("Wrong password");
			c.token = UUID.randomUUID().toString();
			sessions.put(c.token, u);
			return map("result", true, "message", "Signed in", "signed_in", true, "user_id", u.id, "username", u.name);
		}
		case "forum.getTopics": {
			String f = s(r, 0), mode = s(r, 3);
			if (forum(f) == null) return no("Forum not found");
			return page(o, topics(t -> t.f.equals(f) && (mode.equals("TOP") ? t.x.contains("s")
					: mode.equals("ANN") ? t.x.contains("a") : !t.x.matches(".*[sa].*")), me), r, 1);
		}
		case "forum.getLatestTopics": return page(o, topics(t -> !t.x.contains("d"), me), r, 0);
		case "forum.searchTopics": {
			if (me == null && !Boolean.TRUE.equals(d.config.get("guest_search"))) return no(NOT_SIGNED_IN);
			String q = s(r, 0).toLowerCase();
			if (q.isBlank()) return no("Nothing to search for");
			return page(o, topics(t -> t.t.toLowerCase().contains(q)
					|| t.p.stream().anyMatch(p -> p[3].toLowerCase().contains(q)), me), r, 1);
		}
		case "forum.getParticipatedTopics": case "forum.getTopicsStartedBy": case "forum.getTopicsRepliedBy": {
			boolean part = m.contains("Participated"), self = part && s(r, 0).isEmpty() && s(r, 1).isEmpty();
			User u = self ? me : user(s(r, 0), s(r, 1));
			if (u == null) return no(self ? NOT_SIGNED_IN : "User not found");
			int from = m.endsWith("StartedBy") ? -1 : m.endsWith("RepliedBy") ? 1 : 0;
			List<Object> l = topics(t -> from < 0 ? t.p.get(0)[0].equals(u.id)
					: t.p.stream().skip(from).anyMatch(p -> p[0].equals(u.id)), me);
			return part ? page(o, l, r, 2) : put(o, "topics", l);
		}
		}
		if (me == null && m.matches("forum\\.(getSubscribed.*|getUnreadTopics|(un)?subscribeTopic|newTopic|.*Conversations?)"))
			return no(NOT_SIGNED_IN);
		if (me != null) switch (m) {
		case "forum.getSubscribedTopics": return page(o, topics(t -> me.subs.contains(t.i), me), r, 0);
		case "forum.getSubscribedForums": return put(o, "forums", forums(f -> me.fsubs.contains(f.id), me));
		case "forum.getUnreadTopics": return page(o, topics(t -> unread(t, me), me), r, 0);
		case "forum.subscribeTopic": case "forum.unsubscribeTopic": {
			String id = s(r, 0);
			if (d.topics.stream().noneMatch(t -> t.i.equals(id))) return no("Topic not found");
			boolean sub = m.equals("forum.subscribeTopic");
			if (sub) me.subs.add(id); else me.subs.remove(id);
			return put(o, "message", sub ? "Subscribed" : "Unsubscribed");
		}
		case "forum.newTopic": {
			Forum f = forum(s(r, 0));
			if (f == null) return no("Forum not found");
			if (f.locked) return no("This forum is locked");
			if (f.sub_only) return no("This forum holds only sub-forums");
			if (s(r, 1).isBlank()) return no("The subject is empty");
			Topic t = new Topic();
			t.i = String.valueOf(d.topics.stream().mapToInt(x -> Integer.parseInt(x.i)).max().orElse(0) + 1);
			t.f = f.id;
			t.t = s(r, 1);
			t.p = new ArrayList<>(List.<String[]>of(new String[] { me.id, now(), "0", s(r, 2) }));
			d.topics.add(t);
			me.seen.put(t.i, 1);
			return put(put(o, "message", "Topic posted"), "topic_id", t.i);
		}
		case "forum.getConversations":
			return page(o, d.conversations.stream().filter(x -> x.u.contains(me.id))
					.sorted(Comparator.comparing((Conv x) -> time(last(x.m)[1])).reversed()).map(x -> {
						Map<String, Object> ps = new HashMap<>();
						for (String id : x.u) {
							User u = user("", id);
							ps.put(id, map("username", u.name.getBytes(StandardCharsets.UTF_8), "icon_url", u.avatar));
						}
						return (Object) map("id", x.i, "title", x.t, "author", x.m.get(0)[0], "date", time(last(x.m)[1]), "participants", ps);
					}).collect(Collectors.toList()), r, 0, "conversations");
		case "forum.newConversation": {
			Conv x = new Conv();
			x.u = new ArrayList<>(List.of(me.id));
			Object[] to = r.getParameter(0) instanceof Object[] a ? a : new Object[0];
			for (Object n : to) {
				User u = user(n instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : n.toString(), "");
				if (u == null) return no("Unknown recipient: " + n);
				if (!x.u.contains(u.id)) x.u.add(u.id);
			}
			if (x.u.size() < 2) return no("No recipients");
			if (s(r, 1).isBlank()) return no("The subject is empty");
			x.i = String.valueOf(d.conversations.stream().mapToInt(y -> Integer.parseInt(y.i)).max().orElse(0) + 1);
			x.t = s(r, 1);
			x.m = new ArrayList<>(List.<String[]>of(new String[] { me.id, now(), s(r, 2) }));
			d.conversations.add(x);
			return put(put(o, "message", "Conversation started"), "conversation_id", x.i);
		}
		}
		throw new XmlRpcException("Unknown method " + m);
	}

	List<Object> topics(Predicate<Topic> p, User me) {
		return d.topics.stream().filter(p).sorted(Comparator.comparing((Topic t) -> time(last(t.p)[1]))
				.thenComparing(t -> Integer.parseInt(t.i)).reversed()).map(t -> (Object) topic(t, me)).collect(Collectors.toList());
	}

	Map<String, Object> topic(Topic t, User me) {
		String[] a = t.p.get(0);
		User u = user("", a[0]);
		return map("forum_id", t.f, "topic_id", t.i, "title", t.t, "short_content", a[3].length() > 100 ? a[3].substring(0, 100) : a[3],
				"author_id", u.id, "author_name", u.name, "icon_url", u.avatar, "post_time", time(a[1]), "last_reply_time", time(last(t.p)[1]),
				"reply_count", t.p.size() - 1, "view_count", t.v, "like_count", t.p.stream().mapToInt(p -> Integer.parseInt(p[2])).sum(),
				"is_sticky", t.x.contains("s"), "is_announcement", t.x.contains("a"), "is_closed", t.x.contains("c"),
				"is_deleted", t.x.contains("d"), "is_subscribed", me != null && me.subs.contains(t.i),
				"has_new_post", unread(t, me), "can_subscribe", me != null);
	}

	List<Object> forums(Predicate<Forum> p, User me) {
		return d.forums.stream().filter(p).map(f -> (Object) map("id", f.id, "parent_id", f.parent, "name", f.name, "description", f.desc,
				"sub_only", f.sub_only, "locked", f.locked, "new_post", d.topics.stream().anyMatch(t -> t.f.equals(f.id) && unread(t, me))))
				.collect(Collectors.toList());
	}

	static boolean unread(Topic t, User me) { return me != null && t.p.size() > me.seen.getOrDefault(t.i, 0); }

	Forum forum(String id) { return d.forums.stream().filter(f -> f.id.equals(id)).findFirst().orElse(null); }

	// user_id wins when given, else the name (case-insensitive)
	User user(String name, String id) {
		return d.users.stream().filter(u -> id.isEmpty() ? u.name.equalsIgnoreCase(name) : u.id.equals(id)).findFirst().orElse(null);
	}

	static Map<String, Object> page(Map<String, Object> o, List<Object> l, XmlRpcRequest r, int i, String... key) {
		int from = Math.max(0, n(r, i)), to = Math.min(l.size(), n(r, i + 1) + 1);
		return put(o, key.length > 0 ? key[0] : "topics", from < to ? new ArrayList<>(l.subList(from, to)) : new ArrayList<>());
	}

	static String s(XmlRpcRequest r, int i) {
		Object a = i < r.getParameterCount() ? r.getParameter(i) : null;
		return a == null ? "" : a instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : a.toString();
	}

	static int n(XmlRpcRequest r, int i) { return Integer.parseInt(s(r, i).trim()); }

	static <T> T last(List<T> l) { return l.get(l.size() - 1); }

	static Date time(String s) { return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC)); }

	static String now() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString(); }

	static Map<String, Object> no(String msg) { return map("result", false, "message", msg); }

	static Map<String, Object> put(Map<String, Object> o, String k, Object v) { o.put(k, v); return o; }

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static void main(String[] args) throws Exception {
		ForumStubServer s = new ForumStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
				args.length > 1 ? args[1] : "stubs/forum-data.json");
		System.out.println("Forum stub server at http://127.0.0.1:" + s.getPort() + "/xmlrpc");
		Thread.currentThread().join();
	}
}
