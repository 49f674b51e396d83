/*
 * Checks the forum statistics page shown by ForumStatisticsActivity: the figures it lists and in
 * what order, and how it formats and cuts long numbers. It also covers when it falls back to an
 * empty view or shows the service's message as a toast, and that refresh and a result with request
 * code 111 reload it. Each test opens the activity for module 1 and waits until either the card or
 * the empty view turns visible.
 */
package com.wellaren.forum.account;

import static com.wellaren.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cisco.ccna.answers.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.forum.ServiceResult;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {

	private ApplicationContext app;
	private ForumStatisticsActivity activity;
	private CardViewNative card;
	private View empty;

	@Before
	public void startForum() throws Exception {
		app = AppTestSupport.startForum();
	}

	private void open() throws Exception {
		// The module id extra is passed as a long, 1L, to pick forum 1.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		card = (CardViewNative) activity.findViewById(R.id.card_statistics_stats);
		empty = activity.findViewById(R.id.empty);
		// Waits for either outcome, since a load that yields nothing shows the empty view and
		// never the card.
		await(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
	}

	/** Each row as "label=value". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Starts at child 1 to skip the card header.
		for (int i = 1; i < card.getChildCount(); i++) {
			View row = card.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.row_label)).getText() + "="
					+ ((TextView) row.findViewById(R.id.row_value)).getText());
		}
		return rows;
	}

	@Test
	public void showsTheForumsFiguresInOrder() throws Exception {
		open();
		List<String> rows = rows();
		// Only the labels of the two online rows are checked, not their values.
		assertEquals(Arrays.asList("Threads=3", "Posts=6", "Members=4", "Active members=3"), rows.subList(0, 4));
		assertEquals("Online", rows.get(4).split("=")[0]);
		assertEquals("Guests online", rows.get(5).split("=")[0]);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void formatsCutsOrFallsBackToTheEmptyView() throws Exception {
		ForumStatistics figures = new ForumStatistics();
		figures.totalThreads = 1234L;
		// Long.MAX_VALUE formats as "9,223,372,036,854,775,807", 25 characters. The row shows its
		// first 19 followed by "...", and only the two figures set here get rows.
		figures.guestOnline = Long.MAX_VALUE;
		Object[][] cases = {
				// success, message, data ("throw": an exception), rows (null: the empty view), toast
				{ true, null, new ForumStatistics(), null, null },
				{ false, "Statistics are for members only.", null, null, "Statistics are for members only." },
				{ false, "", null, null, null },
				{ false, null, "throw", null, null },
				{ true, null, figures, "[Threads=1,234, Guests online=9,223,372,036,854,7...]", null } };
		for (final Object[] c : cases) {
			// Each case swaps in a forum manager whose getStatistics returns that case's result or
			// throws, so the page's load goes through it.
			app.forumManager = new ForumManager(app.moduleManager, "test") {
				@Override
				public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
					if ("throw".equals(c[2]))
						throw new IOException("offline");
					ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
					result.success = (Boolean) c[0];
					result.message = (String) c[1];
					result.data = (ForumStatistics) c[2];
					return result;
				}
			};
			// Forum 1 on the new manager gets an empty Config before the page is opened.
			app.forumManager.getForum(1).config = new ForumInfo.Config();
			// Clearing toasts keeps one from an earlier case from satisfying this case's toast
			// check.
			ShadowToast.reset();
			open();
			assertEquals(c[3] == null ? View.VISIBLE : View.GONE, empty.getVisibility());
			assertEquals(c[3] == null ? View.GONE : View.VISIBLE, card.getVisibility());
			if (c[3] != null)
				assertEquals(c[3], rows().toString());
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}

		// Child 2 is the second row, Guests online; tapping it toasts the full, uncut value.
		card.getChildAt(2).performClick();
		assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		open();
		MenuBuilder menu = new MenuBuilder(activity);
		// The page is the activity's first fragment; its menu is inflated into a fresh MenuBuilder
		// so the refresh item can be tapped directly.
		ForumStatisticsFragment page = (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		page.onCreateOptionsMenu(menu, activity.getMenuInflater());
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

		b_2 first = card.getCard();
		// Two taps in a row must cause only one reload.
		page.onOptionsItemSelected(refresh);
		page.onOptionsItemSelected(refresh);
		await(() -> card.getCard() != first);
		b_2 second = card.getCard();
		Thread.sleep(500);
		// Half a second later the card must still be the second one, so the double tap did not
		// start another load.
		await(() -> card.getCard() == second);

		// Request code 111 reloads whatever the result code, here 0, and a successful reload shows
		// no toast.
		page.onActivityResult(111, 0, null);
		await(() -> card.getCard() != second);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
