/*
 * Hosts ForumStatisticsFragment in the activity's content view, under an action bar coloured from
 * the config. It passes the whole intent extras on as the fragment's arguments, so the fragment
 * receives ARG_MODULE_ID under the same key.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.cisco.ccna.answers.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows ForumStatisticsFragment for the ARG_MODULE_ID it was started with.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)));
		setTitle(R.string.statistics);

		// After re-creation the fragment manager restores the first fragment, and adding another
		// here would stack a second one.
		if (savedInstanceState == null) {
			Fragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
