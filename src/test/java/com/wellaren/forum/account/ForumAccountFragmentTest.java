/*
 * Checks the forum account page hosted in the main screen: which rows its account and forum cards
 * show when signed in and out, where each row leads, and how refresh and a result with request
 * code 111 reload it. It also checks how sign in and sign out change the stored credentials. Each
 * test starts the forum, stores the credentials for forum 1 before the activity is built, and
 * waits for the forum card to appear. That wait matters because the page's first load finishes off
 * the main thread.
 */
package com.wellaren.forum.account;

import static com.wellaren.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.ccna.answers.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumInfo;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

	private ApplicationContext app;
	/**
	 * Set by open and replaced whenever a test calls open again, together with the fragment and
	 * both cards.
	 */
	private MainActivity activity;
	private ForumAccountFragment fragment;
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Before
	public void startForum() throws Exception {
		// Runs before each test, so every test gets a freshly started forum and its
		// ApplicationContext.
		app = AppTestSupport.startForum();
	}

	/** Starts the app with the credentials stored and waits for the account page's first load. */
	private void open(String userName, String password) throws Exception {
		// The credentials must be stored before setupActivity, because the page reads them during
		// its first load; null for both leaves the page signed out.
		ForumInfo forum = app.forumManager.getForum(1);
		app.credentialStore.setUserName(forum, userName);
		app.credentialStore.setPassword(forum, password);
		activity = Robolectric.setupActivity(MainActivity.class);
		fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		accountCard = (CardViewNative) activity.findViewById(R.id.card_account);
		forumCard = (CardViewNative) activity.findViewById(R.id.card_forum);
		// The forum card turns visible only once the first load is done, so the rows of both cards
		// are settled after this wait.
		await(() -> forumCard.getVisibility() == View.VISIBLE);
	}

	/** The header's title, then each row's label. */
	private static List<String> texts(CardViewNative card) {
		List<String> texts = new ArrayList<String>();
		// Child 0 is the card header and the rest are rows, so index i of the list matches child i
		// of the card.
		texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++)
			texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		return texts;
	}

	/**
	 * Finds the row with the given label, starting at index 1 to skip the header. An absent label
	 * throws AssertionError with the label as its message, so the test fails on it.
	 */
	private static View row(CardViewNative card, String label) {
		for (int i = 1; i < card.getChildCount(); i++) {
			if (texts(card).get(i).equals(label))
				return card.getChildAt(i);
		}
		throw new AssertionError(label);
	}

	/**
	 * Builds a fresh menu and lets the fragment inflate its items into it, so each call reflects
	 * the page's state at that moment.
	 */
	private MenuBuilder menu() {
		MenuBuilder menu = new MenuBuilder(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		return menu;
	}

	@Test
	public void signedOutOffersSignInAndSignUp() throws Exception {
		open(null, null);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(accountCard));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(forumCard));
		// With no user signed in, the header shows the default avatar resource.
		ImageView avatar = (ImageView) accountCard.findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// Advances the main looper clock by one second so any delayed work has run before the
		// progress indicator is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		// Search is not offered to a signed-out user.
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void signedInShowsTheUserAndTheirItems() throws Exception {
		open("bob", "builder");
		assertEquals(Arrays.asList("bob", "Messages", "Profile", "Sign out"), texts(accountCard));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(forumCard));
		// The first load stores the signed-in user on the forum object itself, not only on the
		// page.
		assertEquals("bob", app.forumManager.getForum(1).user.userName);
		ImageView avatar = (ImageView) accountCard.findViewById(R.id.card_header_ico);
		// The avatar arrives as a bitmap decoded off the main thread, so the test waits for it
		// before comparing the pixel at 24,24 with the ARGB value 0xFFE67E22.
		await(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFFE67E22, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(24, 24));
	}

	@Test
	public void refreshAndResult111ReloadOnceAtATime() throws Exception {
		open(null, null);
		MenuItem refresh = menu().findItem(R.id.menu_refresh);
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
		b_2 first = accountCard.getCard();
		// Two refresh taps in a row must produce a single reload: the card object is replaced
		// once, and after more idling the second one is still shown.
		fragment.onOptionsItemSelected(refresh);
		fragment.onOptionsItemSelected(refresh);
		await(() -> accountCard.getCard() != first);
		b_2 second = accountCard.getCard();
		// The sleep gives any extra load time to finish off the main thread, and idling then runs
		// whatever it posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(second, accountCard.getCard());

		// A result with request code 111 reloads the page even when its result code is
		// RESULT_CANCELED.
		fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
		await(() -> accountCard.getCard() != second);
	}

	@Test
	public void searchIsOfferedToMembersAndOpensTheSearchScreen() throws Exception {
		open("alice", "wonderland");
		MenuBuilder menu = menu();
		MenuItem search = menu.findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("ospf", true);
		// The search screen is started through the application rather than the activity, so its
		// intent is read from the app's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("ospf", intent.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void tappingAnItemOpensItsScreen() throws Exception {
		open(null, null);
		row(accountCard, "Sign in").performClick();
		// Sign in is started for a result with request code 3, which is how the page learns that a
		// sign in happened.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		row(accountCard, "Sign up").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignUpActivity.class.getName(), intent.getComponent().getClassName());

		// Calling open again builds a new main activity signed in as alice and rebinds the fields
		// to it.
		open("alice", "wonderland");
		// Each case gives the card, the row label and the screen the tap must start; every one of
		// those screens must also get module id 1.
		Object[][] cases = {
				{ accountCard, "Messages", ForumMessageActivity.class },
				{ accountCard, "Profile", ForumProfileActivity.class },
				{ forumCard, "People", ForumPeopleActivity.class },
				{ forumCard, "Statistics", ForumStatisticsActivity.class } };
		for (Object[] c : cases) {
			row((CardViewNative) c[0], (String) c[1]).performClick();
			intent = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) c[2]).getName(), intent.getComponent().getClassName());
			assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		}
		row(accountCard, "Profile").performClick();
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		// The user id travels as a string extra, here "1".
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		open("alice", "wonderland");
		ForumInfo forum = app.forumManager.getForum(1);
		row(accountCard, "Sign out").performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Tapping No must leave both the user on the forum and the stored password untouched.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice", forum.user.userName);
		assertEquals("wonderland", app.credentialStore.getPassword(forum));

		ListView navigation = (ListView) activity.findViewById(R.id.navigation);
		// The adapter and session are kept so the test can check afterwards that the navigation
		// list got a new adapter and the session was cleared.
		Object adapter = navigation.getAdapter();
		String session = forum.session;
		row(accountCard, "Sign out").performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes clears the forum's user and both stored credentials right after the main looper
		// idles. The forum manager's own credentials and the session are cleared later, so the
		// test waits for them.
		assertNull(forum.user);
		assertNull(app.credentialStore.getUserName(forum));
		assertNull(app.credentialStore.getPassword(forum));
		assertNotSame(adapter, navigation.getAdapter());
		await(() -> app.forumManager.userName == null && forum.session == null);
		assertNull(app.forumManager.password);
		// With the old session put back but the manager's credentials already cleared, signOut(1)
		// must return false.
		forum.session = session;
		assertFalse(app.forumManager.signOut(1));

		// Hosted by another activity, Yes signs out all the same.
		app.credentialStore.setUserName(forum, "alice");
		app.credentialStore.setPassword(forum, "wonderland");
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// commitNow attaches the fragment synchronously, so its card can be looked up right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		CardViewNative hostCard = (CardViewNative) host.findViewById(R.id.card_account);
		await(() -> hostCard.getVisibility() == View.VISIBLE);
		row(hostCard, "Sign out").performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(forum.user);
		assertNull(app.credentialStore.getPassword(forum));
	}

	@Test
	public void signInStoresOnlyGoodCredentialsAndReloadsThePage() throws Exception {
		open(null, null);
		row(accountCard, "Sign in").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The sign-in screen is built from the intent the page started for a result, so it
		// receives the same extras.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
		((TextView) signIn.findViewById(R.id.password)).setText("wrong");
		signIn.findViewById(R.id.sign_in).performClick();
		// A wrong password shows this toast and stores nothing, neither in the credential store
		// nor in the forum manager.
		await(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
		ForumInfo forum = app.forumManager.getForum(1);
		assertNull(app.credentialStore.getUserName(forum));
		assertFalse(app.forumManager.hasCredentials());

		((TextView) signIn.findViewById(R.id.password)).setText("wonderland");
		signIn.findViewById(R.id.sign_in).performClick();
		// With the right password the screen finishes with RESULT_OK and the password is stored
		// for forum 1.
		await(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("wonderland", app.credentialStore.getPassword(forum));
		// Delivering the result back to the main activity makes the page reload, after which the
		// header shows the user name.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		await(() -> texts(accountCard).get(0).equals("alice"));
	}
}
