/*
 * Reuses the shared form screen for signing in. The recipients and subject fields are relabelled
 * as user name and password, and the password field masks its input. The message field is hidden,
 * and the first two submitted values go to the forum manager's signIn for the module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.khalid.android.tech.news.R;

import app.core.service.ForumManager;

/**
 * Signs the module ARG_MODULE_ID in: the form's first two fields take the user name and password.
 */
public class ForumSignInActivity extends ForumFormActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recipients.setHint(R.string.user_name);
		subject.setHint(R.string.password);
		subject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		message.setVisibility(View.GONE);
		submit.setText(R.string.sign_in);
	}

	@Override
	public ForumManager.ActionResult post(String userName, String password, String unused) throws Exception {
		return appContext.forumManager.signIn(moduleId, userName, password);
	}
}
