/*
 * Reads the module id from the intent, which defaults to 0 when it is absent, and runs SignInTask
 * with the typed name and password on each tap. The task puts the credentials on the shared
 * ForumManager and then calls loadUser, which reads them from there. Back on the main thread it
 * either stores them per forum and closes, or clears them from the manager and shows a message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cisco.ccna.answers.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.AsyncLoadTask;

/**
 * Signs in on the forum of ARG_MODULE_ID. On success the credentials are stored and the screen
 * returns RESULT_OK; on failure the forum's message shows and nothing is stored.
 */
public class ForumSignInActivity extends AppCompatActivity {

	private ApplicationContext appContext;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		setTitle(R.string.sign_in);

		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);

		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is read on the main thread before the task starts, and each tap starts
				// a separate task.
				new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
						((EditText) findViewById(R.id.password)).getText().toString()).execute();
			}
		});
	}

	private final class SignInTask extends AsyncLoadTask {

		private final String userName;
		private final String password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				// This must come before loadUser, which takes the name and password from
				// ForumManager's fields and not from arguments.
				appContext.forumManager.setCredentials(userName, password);
				return appContext.forumManager.loadUser(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<?> sr = (ServiceResult<?>) result;
			// A null result means an exception was raised, and a false result means the forum
			// rejected the sign-in.
			if (sr != null && sr.success) {
				// This returns the same cached ForumInfo that loadUser filled, and the store keys
				// the credentials by its moduleId.
				ForumInfo forum = appContext.forumManager.getForum(moduleId);
				appContext.credentialStore.setUserName(forum, userName);
				appContext.credentialStore.setPassword(forum, password);
				setResult(RESULT_OK);
				finish();
			} else {
				// Clearing them makes hasCredentials false, so a later loadUser does not reuse
				// rejected credentials.
				appContext.forumManager.setCredentials(null, null);
				Toast.makeText(ForumSignInActivity.this,
						sr != null && sr.message != null ? sr.message : getString(R.string.sign_in_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
