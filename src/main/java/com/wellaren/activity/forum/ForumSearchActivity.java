/*
 * Hosts a topic list in search mode. On first creation it copies the launching intent's extras,
 * adds the Search display mode, and gives them as arguments to a new ForumTopicFragment that fills
 * the content area. Each topic the list reports as selected is handed to MainActivity to open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.constants.Constants;

/**
 * The topics matching the intent's ARG_SEARCH_QUERY in the module ARG_MODULE_ID.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the saved state, so adding another here
		// would stack a second list over it.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			args.putSerializable("ARG_DISPLAY_MODE", Constants.ForumDisplayMode.Search);
			Fragment fragment = new ForumTopicFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		MainActivity.openTopic(this, moduleId, forumId, topicId);
	}
}
