/*
 * Shared Robolectric setup for the forum screen tests. Before each test it makes async tasks run
 * at once, starts a stub server on a free port and points module 1 at it; after each test it stops
 * the server. Helpers sign in, drain the main looper, launch activities, find the topic list
 * inside MainActivity, list a topic list's row ids, and fill and submit the form activities.
 */
package com.wellaren.fragment.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.khalid.android.tech.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.core.constants.Constants;
import app.core.data.forum.ForumListItem;
import forumstub.ForumStubServer;

/** Starts the stub forum server on a free port and points the module at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	public ForumStubServer server;
	public ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		// Each async task runs on the calling thread as soon as it is executed, so a test sees
		// loaded data after idling the main looper; tests that need to hold a task back swap in a
		// collecting executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the server take any free port, which getPort reads back for the module
		// address.
		server = new ForumStubServer(0, "stubs/forum-data.json");
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.forumManager.getModule(1).url = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public void signIn(String user) throws Exception {
		// The stub accepts the user name followed by 123 as the password, for example alice and
		// alice123.
		app.forumManager.signIn(1, user, user + "123");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <A extends Activity> A start(Class<A> type, Intent intent) {
		// setup drives the activity through create, start and resume, and idle then runs the work
		// posted to the main thread.
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** MainActivity in the given mode, and the topic list it shows. */
	public ForumTopicFragment main(Constants.ForumDisplayMode mode, String forumId) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("ARG_DISPLAY_MODE", mode);
		if (forumId != null)
			intent.putExtra("ARG_FORUM_ID", forumId);
		return list(start(MainActivity.class, intent), R.id.forum_topic_root_frame);
	}

	public static ForumTopicFragment list(MainActivity activity, int frame) {
		// The topic list is a child of the fragment in main_container, so it is found in two
		// steps.
		return (ForumTopicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
				.getChildFragmentManager().findFragmentById(frame);
	}

	public static List<String> ids(ForumTopicFragment f) {
		List<String> ids = new ArrayList<String>();
		// A list without an adapter yields an empty id list instead of failing.
		for (int i = 0; f.adapter != null && i < f.adapter.getCount(); i++) {
			ForumListItem item = f.adapter.getItem(i);
			// Forum rows get an f prefix so they can't be confused with topic ids, so forum 4
			// becomes f4.
			ids.add(item.type == ForumListItem.ItemType.Forum ? "f" + item.forumId : item.topicId);
		}
		return ids;
	}

	/** Starts a form activity, fills its fields (recipients, subject, message) and submits it. */
	public static <A extends Activity> A form(Class<A> type, Intent intent, String... fields) {
		A a = start(type, intent);
		int[] ids = { R.id.form_recipients, R.id.form_subject, R.id.form_message };
		// Passing fewer values than fields leaves the later fields untouched, as the sign-in tests
		// do by passing two.
		for (int i = 0; i < fields.length; i++)
			((android.widget.EditText) a.findViewById(ids[i])).setText(fields[i]);
		a.findViewById(R.id.form_submit).performClick();
		idle();
		return a;
	}
}
