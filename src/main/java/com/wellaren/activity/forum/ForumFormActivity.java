/*
 * Runs a forum post form. onCreate binds three text fields and a submit button, and onClick checks
 * that every visible field holds text before starting PostTask. PostTask calls the subclass's
 * post() off the main thread and, back on it, closes the form with RESULT_FIRST_USER on success or
 * shows the server's message or a generic error.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.khalid.android.tech.news.R;

import app.core.common.BackgroundTask;
import app.core.service.ForumManager;
import app.core.util.ErrorLogger;

/**
 * A form posted to the forum server: a subclass hides the fields it does not use and posts the
 * others. Success gives RESULT_FIRST_USER and closes the form.
 */
public abstract class ForumFormActivity extends AppCompatActivity implements View.OnClickListener {
	public ApplicationContext appContext;
	public long moduleId;
	public EditText recipients;
	public EditText subject;
	public EditText message;
	public Button submit;

	// Runs in the background with the three fields' texts.
	public abstract ForumManager.ActionResult post(String recipients, String subject, String message) throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_form);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		recipients = (EditText) findViewById(R.id.form_recipients);
		subject = (EditText) findViewById(R.id.form_subject);
		message = (EditText) findViewById(R.id.form_message);
		submit = (Button) findViewById(R.id.form_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		for (EditText field : new EditText[] { recipients, subject, message }) {
			// Hidden fields are skipped, and text of only spaces counts as empty.
			if (field.getVisibility() == View.VISIBLE && field.getText().toString().trim().length() == 0) {
				Toast.makeText(this, R.string.fields_required, Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The texts are read here on the main thread, since views must not be touched from
		// doInBackground.
		new PostTask().execute(recipients.getText().toString(), subject.getText().toString(), message.getText().toString());
	}

	public class PostTask extends BackgroundTask<String, Void, ForumManager.ActionResult> {
		@Override
		public ForumManager.ActionResult doInBackground(String... fields) {
			try {
				return post(fields[0], fields[1], fields[2]);
			} catch (Exception ex) {
				// A thrown exception is logged and turned into a null result, which onPostExecute
				// shows as the generic error.
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(ForumManager.ActionResult result) {
			if (result != null && result.success) {
				setResult(RESULT_FIRST_USER);
				finish();
			} else if (result != null && result.message != null && result.message.length() > 0) {
				// A refusal that carries a message from the server shows that message and leaves
				// the form open for another try.
				Toast.makeText(ForumFormActivity.this, result.message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ForumFormActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
