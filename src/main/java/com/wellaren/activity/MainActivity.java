package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumTopicFragment;
import com.khalid.android.tech.news.R;

import app.core.common.BackgroundTask;
import app.core.constants.Constants;
import app.core.data.forum.ForumListItem;
import app.core.service.ForumManager;
import app.core.util.ErrorLogger;

/**
 * The app's start: the forum's topics (Timeline unless the intent says otherwise) under a toolbar
 * and a placeholder ad banner.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
	public ApplicationContext appContext;
	public Toolbar toolbar;
	public long moduleId;

	/**
	 * Holds the topic list and, on top of it, the forums' browse pages.
	 */
	public static class ForumRootFragment extends Fragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				// The intent's extras are the list's arguments, with the configured module and
				// Timeline as defaults.
				Intent intent = new Intent(getActivity().getIntent());
				intent.putExtra("ARG_MODULE_ID", moduleId(getActivity()));
				if (!intent.hasExtra("ARG_DISPLAY_MODE"))
					intent.putExtra("ARG_DISPLAY_MODE", Constants.ForumDisplayMode.Timeline);
				Fragment fragment = new ForumTopicFragment();
				fragment.setArguments(intent.getExtras());
				getChildFragmentManager().beginTransaction().add(R.id.forum_topic_root_frame, fragment).commit();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.forum_root, container, false);
		}
	}

	/**
	 * Loads the module's config, client and session, then rebuilds the options menu that depends
	 * on them.
	 */
	public static class LoadModuleTask extends BackgroundTask<Void, Void, Void> {
		public AppCompatActivity activity;
		public long moduleId;

		public LoadModuleTask(AppCompatActivity activity, long moduleId) {
			this.activity = activity;
			this.moduleId = moduleId;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				((ApplicationContext) activity.getApplicationContext()).forumManager.loadModule(moduleId);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	public static long moduleId(Activity activity) {
		return activity.getIntent().getLongExtra("ARG_MODULE_ID", activity.getResources().getInteger(R.integer.forum_module_id));
	}

	// Opens the address of the topic the list has just put in forumState.selectedItem.
	public static void openTopic(Activity activity, Long moduleId, String forumId, String topicId) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		ForumListItem item = appContext.forumState.selectedItem;
		String url = ForumManager.buildTopicUrl(appContext.forumManager.getModule(moduleId), topicId, item.title, forumId,
				item.announcement);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = moduleId(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		appContext.bannerManager.bannerView = findViewById(R.id.banner);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, new ForumRootFragment()).commit();
	}

	@Override
	protected void onStart() {
		// Queued before super.onStart() starts the list's first load (AsyncTasks run one after
		// another); again on each return, e.g. from signing in.
		new LoadModuleTask(this, moduleId).execute();
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		Fragment root = getSupportFragmentManager().findFragmentById(R.id.main_container);
		if (root == null || !root.getChildFragmentManager().popBackStackImmediate())
			super.onBackPressed();
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		openTopic(this, moduleId, forumId, topicId);
	}

	public boolean isToolbarVisible() {
		return toolbar.getVisibility() == View.VISIBLE;
	}

	// The list passes null: the change is immediate, there is nothing to run after it.
	public void hideToolbar(Runnable unused) {
		toolbar.setVisibility(View.GONE);
	}

	public void showToolbar(Runnable unused) {
		toolbar.setVisibility(View.VISIBLE);
	}
}
