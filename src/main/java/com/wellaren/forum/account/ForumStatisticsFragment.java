/*
 * Shows the statistics of one forum module (thread, post and member counts) in a themed card, and
 * falls back to an empty view when nothing can be shown. Setup in onActivityCreated starts a
 * LoadStatisticsTask, and the refresh menu item or a matching activity result starts another one.
 * The task fetches in the background, turns each non-null count into a formatted StatisticEntry,
 * and hands the list to a StatisticsCard. That card builds one StatisticRow per entry under a
 * HeaderCard. Every lifecycle callback reads appContext, so onCreate must run first.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.entity.StatisticEntry;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.util.AsyncLoadTask;
import com.cisco.ccna.answers.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Cast from the activity's application context in onCreate; gives access to the theme settings
	 * and the forum manager.
	 */
	protected ApplicationContext appContext;
	private TextView emptyView;
	private CardViewNative statisticsCard;
	private ForumInfo forumInfo;


	/**
	 * Read from the fragment arguments; selects the forum whose configuration and statistics are
	 * loaded.
	 */
	protected long moduleId;
	/**
	 * The most recently started load; the refresh handler checks it so that two loads from the
	 * menu do not overlap.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment would never get onCreateOptionsMenu, so the refresh item would
		// not exist.
		this.setHasOptionsMenu(true);
		this.appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" picks the dark layout; any other theme value, including
		// lowercase "dark", gets the light one.
		if (this.appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark,
					null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light,
					null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getLong returns 0 when the key is absent, so a missing argument silently targets module
		// 0.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");

		this.forumInfo = this.appContext.forumManager.getForum(this.moduleId);

		
		// Both views are looked up in the activity rather than in this fragment's view, and both
		// stay hidden until onPostExecute decides which one to show.
		this.statisticsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		this.statisticsCard.setVisibility(View.GONE);

		this.emptyView = (TextView) this.getActivity().findViewById(
				R.id.empty);
		this.emptyView.setVisibility(View.GONE);

		this.loadTask = new LoadStatisticsTask();
		this.loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {

			// The parse is inside the try because Color.parseColor throws on a malformed theme
			// color, which is then only logged and leaves the default icon.
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			// pick the icon that contrasts with the action bar background
			if (ColorUtils
					.getFrontColor(Color
							.parseColor(this.appContext.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
				refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the previous one has finished, so
			// repeated taps during a load are ignored.
			if (this.loadTask == null || this.loadTask.status == AsyncLoadTask.Status.FINISHED) {
				this.loadTask = new LoadStatisticsTask();
				this.loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for request code 111 whatever resultCode is, and without checking the current
		// task's status.
		if (requestCode == 111) {
			this.loadTask = new LoadStatisticsTask();
			this.loadTask.execute();
		} 
	}

	private final class LoadStatisticsTask extends AsyncLoadTask {

		@Override
		protected final Object doInBackground() {
			// Returns null when fetching throws, which onPostExecute treats like a failed result.
			return this.fetchStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> sr = (ServiceResult<ForumStatistics>) result;
			
			// A detached fragment would throw from getString and has no views to update, so the
			// result is dropped.
			if (!isAdded()) {
				return;
			}
			
			if (sr != null && sr.success && sr.data != null) 
			{
				// Formats with the default locale's grouping, so 12345 becomes "12,345" under an
				// English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticEntry> statistics = new ArrayList<StatisticEntry>();
				// Up to six entries are built in a fixed order, and each null count is simply left
				// out rather than shown as zero.
				if (sr.data.totalThreads != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_threads);
					entry.value = formatter.format(sr.data.totalThreads);
					statistics.add(entry);
				}
				if (sr.data.totalPosts != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_posts);
					entry.value = formatter.format(sr.data.totalPosts);
					statistics.add(entry);
				}
				if (sr.data.totalMembers != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_members);
					entry.value = formatter.format(sr.data.totalMembers);
					statistics.add(entry);
				}
				if (sr.data.activeMembers != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.active_members);
					entry.value = formatter.format(sr.data.activeMembers);
					statistics.add(entry);
				}
				if (sr.data.totalOnline != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_online);
					entry.value = formatter.format(sr.data.totalOnline);
					statistics.add(entry);
				}
				if (sr.data.guestOnline != null)
				{
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.guest_online);
					entry.value = formatter.format(sr.data.guestOnline);
					statistics.add(entry);
				}
				
				// A successful result whose counts are all null still ends up on the empty view.
				if (statistics.size() > 0)
				{
					// statisticItems is assigned before any other call on the card because c()
					// iterates over it and a null list would throw.
					StatisticsCard card = new StatisticsCard(appContext);
					card.statisticItems = statistics;
					card.A();
					
					// The first result installs the card in the view, and later reloads pass the
					// new card to the existing view instead.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}

					statisticsCard.setVisibility(View.VISIBLE);
					
					
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					statisticsCard.setVisibility(View.GONE);
					
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				statisticsCard.setVisibility(View.GONE);
				
				emptyView.setVisibility(View.VISIBLE);
				
				// The server message is shown only when it is non-empty; a null result from an
				// exception gives the empty view with no toast.
				if (sr != null && sr.message != null && sr.message.length() > 0) {
					Toast.makeText(getActivity(), sr.message, Toast.LENGTH_LONG)
							.show();	
				}
			
			}


			// The progress bar fades out on every outcome, success or failure; getView() is null
			// once the view has been destroyed.
			try {
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);

					fadeOut.setAnimationListener(new FadeOutListener(
							progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * Runs on the background thread; any exception from the manager is logged and becomes a
		 * null result.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			try {
				// the forum configuration has to be loaded before statistics can be requested
				if (forumInfo.config == null) {
					// Loads the configuration only once, while forumInfo.config is still null.
					appContext.forumManager.loadForumConfig(moduleId);
				}
				return appContext.forumManager
						.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		protected final void onPreExecute() {
			// getView() can be null here, and the resulting exception is logged instead of
			// stopping the load.
			try {
				((ProgressBar) getView().findViewById(R.id.progress))
						.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * A view animation does not change a view's visibility, so without this listener the bar would
	 * reappear once the fade finished.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			super();
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Hides the bar for good once the fade-out has run to its end.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}
	
	
	
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2
	{

		/**
		 * Set by onPostExecute before the card is used; c() copies each entry into a row.
		 */
		List<StatisticEntry> statisticItems;
		private java.util.List<it.gmariotti.cardslib.library.prototypes.a_2.c> rows;
		

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			HeaderCard card = new HeaderCard(m());
			card.a(getString(R.string.statistics));
			return card;
		}

		@Override
		protected final void b() {
			// Passes false on every call; the method has no other branch.
			this.a(false);
		}

		@Override
		protected final java.util.List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
			// Replaces the previous row list on each call, so rows always match the current
			// statisticItems.
			rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
			
			for (StatisticEntry statisticItem : statisticItems)
			{
				StatisticRow row = new StatisticRow(this);
				row.label = statisticItem.label;
				row.value = statisticItem.value;
				// Every row uses the same icon, and the tint applied in a(...) is fixed as well.
				row.iconResId = R.drawable.ic_view_list_grey600_18dp;
				
				
				rows.add(row);
			}
			
			return rows;
		}

		/**
		 * Fills a recycled row view from a StatisticRow; the cast fails for any other row type.
		 */
		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c object, View convertView) {

			final TextView tv_title = (TextView) convertView
					.findViewById(R.id.row_label);
			final TextView tv_desc = (TextView) convertView
					.findViewById(R.id.row_value);
			final ImageView img_thumb = (ImageView) convertView
					.findViewById(R.id.icon);

			StatisticRow row = (StatisticRow) object;

			// update TextView: title
			tv_title.setText(row.label);
			// update TextView: description, shortened when too long
			if (row.value.length() > 20)
			{
				tv_desc.setText(row.value.substring(0, 19) + "...");
			}
			else
			{
				tv_desc.setText(row.value);
			}
			
			img_thumb.setImageResource(row.iconResId);
			
			img_thumb.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int d() {

			// Picks the row layout with the same "DARK" test that onCreateView uses, so the rows
			// match the screen theme.
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class HeaderCard extends it.gmariotti.cardslib.library.a.i {

			/**
			 * No code here assigns iconUrl, so the header icon stays hidden unless something else
			 * sets it.
			 */
			public String iconUrl;

			public HeaderCard(Context context) {
				super(
						context,
						R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					final SimpleDraweeView img_icon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (img_icon != null) {

						// TextUtils.isEmpty is true for both null and "", and either one hides the
						// icon view.
						if (TextUtils.isEmpty(iconUrl)) {
							img_icon.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2
										.a()
										.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
								builder.d_3 = false;
								img_icon.setController(builder
										.a(img_icon.getController()).c());

							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}

					}

					final TextView txt_title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (txt_title != null) {
						// Shows the header title; the title text color then follows the theme.
						txt_title.setText(A);

						if (appContext.appConfig.theme.PrimaryBgColor
								.equals("DARK")) {
							txt_title
									.setTextColor(appContext
											.getResources()
											.getColor(
													R.color.theme_dark_title));
						} else {
							txt_title
									.setTextColor(appContext
											.getResources()
											.getColor(
													R.color.theme_light_title));
						}
					}

				}
			}

		}
		
		
		public final class StatisticRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3
		{
			public int iconResId;
			public String label;
			public String value;

			public StatisticRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// A tap on a row shows its full value in a toast, which reveals values the cell
				// cut short.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {

					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
						StatisticRow row = (StatisticRow) card;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
	}
	
}
