package com.wellaren.activity.forum;

import app.core.service.ForumManager;

/**
 * Starts a private conversation in the module ARG_MODULE_ID: recipients (user names separated by
 * commas), subject and message.
 */
public class ForumNewConversationActivity extends ForumFormActivity {
	@Override
	public ForumManager.ActionResult post(String recipients, String subject, String message) throws Exception {
		return appContext.forumManager.newConversation(moduleId, recipients, subject, message);
	}
}
