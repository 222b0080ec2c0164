package com.wellaren.activity.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.khalid.android.tech.news.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;

import app.core.service.ForumManager;

/**
 * The signed-in user's private conversations in the module ARG_MODULE_ID (the configured one by
 * default).
 */
public class ForumConversationBoxActivity extends AppCompatActivity
		implements ForumConversationBoxFragment.OnConversationSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long moduleId = MainActivity.moduleId(this);
		// The page takes the theme's background, as the topic list's does.
		findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(((ApplicationContext) getApplicationContext())
				.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
		// Runs before the list's own load (AsyncTasks run one after another), so the list knows
		// whether the module is signed in.
		new MainActivity.LoadModuleTask(this, moduleId).execute();
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", moduleId);
			Fragment fragment = new ForumConversationBoxFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		ForumManager forumManager = ((ApplicationContext) getApplicationContext()).forumManager;
		String url = ForumManager.buildConversationUrl(forumManager.getModule(moduleId), conversationId);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
