/*
 * Checks the main screen under Robolectric. After the forum starts, the navigation list must hold
 * three modules with "Forum" first, and the first module's account page must fill the content
 * area. Picking the third row must swap in a web page for module 3, and the home button must
 * toggle the navigation list.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cisco.ccna.answers.R;
import com.wellaren.AppTestSupport;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTheFirstModuleThenThePickedOne() throws Exception {
		AppTestSupport.startForum();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Setting up the activity queues work on the main looper, and idling runs it so the first
		// module's fragment is committed before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		ListView navigation = (ListView) activity.findViewById(R.id.navigation);
		assertEquals(3, navigation.getAdapter().getCount());
		assertEquals("Forum", navigation.getAdapter().getItem(0));
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown instanceof ForumAccountFragment);
		assertEquals(1, shown.getArguments().getLong("ARG_MODULE_ID"));

		shadowOf(navigation).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown instanceof WebFragment);
		// Position 2 is the third row, whose module id is 3; the web page keeps that id under the
		// key "ModuleId", while the account page uses "ARG_MODULE_ID".
		assertEquals(3, shown.getArguments().getLong("ModuleId"));

		// The list starts visible, so the first home click hides it and the second shows it again.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(View.GONE, navigation.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, navigation.getVisibility());
	}
}
