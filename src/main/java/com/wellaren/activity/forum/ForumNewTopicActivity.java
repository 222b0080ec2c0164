package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;

import app.core.service.ForumManager;

/**
 * Posts a new topic (subject and message) in the forum ARG_FORUM_ID of the module ARG_MODULE_ID.
 */
public class ForumNewTopicActivity extends ForumFormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recipients.setVisibility(View.GONE);
	}

	@Override
	public ForumManager.ActionResult post(String unused, String subject, String message) throws Exception {
		return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), subject, message);
	}
}
