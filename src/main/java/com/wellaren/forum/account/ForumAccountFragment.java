/*
 * Shows one forum module's account screen as two cards: an account card with sign-in related
 * actions and a forum card with people and statistics links. When the activity is created, the
 * fragment reads the module id from its arguments and looks up the ForumInfo. It then runs
 * AccountLoadTask in the background to load any missing config and user. When that finishes, both
 * cards are rebuilt from the current account state and the progress bar fades out. Tapping a row
 * starts the activity for that row's action string. Sign-out clears the user and stored
 * credentials, then runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.AsyncLoadTask;
import com.cisco.ccna.answers.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the action-bar SearchView it installs. The inner cards and tasks read
 * the outer appContext, moduleId and account fields, so onCreate and onActivityCreated must have
 * run before any of them is used.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener {

	/**
	 * Set in onCreate. onCreateView reads its theme, so onCreate must run before the view is
	 * inflated.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the ARG_MODULE_ID argument; a missing key gives 0. It is passed to every activity
	 * launched from here and to every forum manager call.
	 */
	protected long moduleId;

	/**
	 * Looked up once in onActivityCreated and not looked up again; the card builders read its
	 * config and user, and the sign-out dialog sets its user to null.
	 */
	private ForumInfo account;
	/**
	 * Found through the activity's view hierarchy and kept hidden until the first load completes.
	 */
	private CardViewNative forumCard;
	private CardViewNative accountCard;
	/**
	 * Kept so that the refresh item can skip starting a load while one is still running.
	 */
	private AccountLoadTask loadTask;
	private SearchView searchView;
	/**
	 * Kept so that a submitted query can collapse the search action view.
	 */
	protected MenuItem searchItem = null;

	public ForumAccountFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, onCreateOptionsMenu is never invoked for this fragment and no search
		// or refresh item appears.
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any theme value other than "DARK" gets the light layout; the same test picks the row
		// layout and the header title colour below.
		if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments() must not be null here, or the lookup throws.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getForum(moduleId);

		// The cards are looked up through the activity rather than getView(), so they must be
		// reachable from the activity once this fragment's view is attached.
		accountCard = (CardViewNative) this.getActivity().findViewById(
				R.id.card_account);
		// Both cards stay hidden until onPostExecute fills them, so no empty cards show while
		// loading.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) this.getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// A new task object is created for every load, both here and on refresh or result.
		loadTask = new AccountLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure while setting up the menu is logged and leaves the items as inflated.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is offered only when guests may search or the user is signed in, and only
			// inside MainActivity; in any other host activity the item is hidden.
			if ((account.canGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();

				// This inner try lets the icon tinting below still run if wiring the SearchView
				// fails.
				try {
					searchView.setIconifiedByDefault(true);

					// Configure the search info and add any event listeners
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);

					// Links the SearchView to the searchable configuration of the host activity's
					// component, when the service is available.
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Icons are chosen to contrast with the action-bar colour. A colour string that
				// parseColor rejects throws, is caught by the outer catch and logged, and leaves
				// both default icons in place.
				int actionBarFrontColor = ColorUtils.getFrontColor(Color
						.parseColor(appContext.appConfig.theme.ActionBarBgColor));
				if (actionBarFrontColor == Color.WHITE) {
					refreshItem
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// When search is hidden, the refresh item keeps its inflated icon, because tinting
				// only happens in the branch above.
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A tap during a running load is ignored. Otherwise a fresh task starts. The call then
			// falls through to super, so the refresh item is not reported as consumed here.
			if (loadTask == null || loadTask.status == AsyncLoadTask.Status.FINISHED) {
				loadTask = new AccountLoadTask();
				loadTask.execute();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 reloads. Unlike refresh, this starts a new task even if one is
		// still running. Other codes only reach super.
		if (requestCode == 111) {
			loadTask = new AccountLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Query and module id travel as extras; the search itself runs in ForumSearchActivity.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// Collapses the search view after launching, and returning true marks the submit as
		// handled so the SearchView does nothing more with it.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView clear and iconify itself as it normally does on
		// close.
		return false;
	}

	/**
	 * Loads missing forum data off the UI thread, then rebuilds both cards on the UI thread.
	 */
	private final class AccountLoadTask extends AsyncLoadTask {

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Returns true if both steps finish without an exception, and false after logging any
		 * failure. onPostExecute ignores the result and builds the cards either way, from whatever
		 * state the account holds.
		 */
		private Boolean loadAccount() {
			try {

				// The config is fetched only when it is missing, so a refresh after a successful
				// load does not fetch it again.
				if (account.config == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}

				if (account.user == null) {
					// Stored credentials are handed to the manager only when it has none, so
					// credentials it already holds are kept.
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}

				return true;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			// The lookup can fail if the fragment's view is not available yet; the failure is
			// logged and loading continues.
			try {
				((ProgressBar) getView().findViewById(R.id.progress))
						.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Object result) {

			// Stops if the fragment was detached during the load, since getString and the card
			// views below need an attached fragment.
			if (!isAdded())
				return;

			// New card objects are built on every load from the current account state, so a change
			// in sign-in status shows after the next load.
			AccountCard card = new AccountCard(appContext);
			card.A();

			// The first load attaches the card with setCard; later loads pass the new card to the
			// view's a(card) call instead.
			if (accountCard.getCard() == null)
				accountCard.setCard(card);
			else
				accountCard.a(card);

			accountCard.setVisibility(View.VISIBLE);

			ForumSectionCard sectionCard = new ForumSectionCard(appContext);
			sectionCard.A();

			if (forumCard.getCard() == null)
				forumCard.setCard(sectionCard);
			else
				forumCard.a(sectionCard);

			forumCard.setVisibility(View.VISIBLE);

			// Animate
			try {
				// The bar fades out instead of disappearing at once; FadeOutListener sets it to
				// GONE when the fade ends.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation outAnimation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					outAnimation.setAnimationListener(new FadeOutListener(
							progressBar));
					progressBar.startAnimation(outAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * This Animation listener sets the progress bar visibility to GONE
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A view animation only changes how the bar is drawn, so without this the bar would
			// show again once the fade ends.
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Account card: a header with the user name and avatar when signed in, then rows for the
	 * actions that fit the current sign-in state.
	 */
	public final class AccountCard extends a_2 {

		private List<a_2.c> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {

			// The user name is used only when signed in and non-empty. Otherwise the title is the
			// generic account string and avatarUrl stays null, so the header shows the theme's
			// default avatar.
			AccountHeaderCard header = new AccountHeaderCard(m());
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.a(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.a(getString(R.string.account));
			}

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			// Rebuilt from scratch on each call, so rows always match the account state at that
			// moment.
			cards = new ArrayList<a_2.c>();

			// A signed-out user gets Sign in, plus Sign up when the config's signUpFlag is "1". A
			// signed-in user gets Messages and Conversations when each is enabled, then Profile
			// and Sign out. For example, messages enabled and conversations disabled gives
			// Messages, Profile, Sign out.
			if (!account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			// Sign up needs the loaded config, so if the config load failed only Sign in appears.
			if (!account.isSignedIn()
					&& account.config != null
					&& account.config.signUpFlag != null
					&& account.config.signUpFlag.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			if (account.isSignedIn()
					&& account.isMessageEnabled()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}

			if (account.isSignedIn()
					&& account.isConversationEnabled()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}

			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(item);
			}

			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View a(a_2.c card, View view) {
			// The cast below assumes every row of this card is an AccountItem, which holds because
			// c() creates no other kind.
			TextView title = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconLeft = (ImageView) view.findViewById(android.support.v4.R.id.icon);

			AccountItem item = (AccountItem) card;

			title.setText(item.title);
			// c() never sets value, so it stays null and the TextView shows empty text.
			value.setText(item.value);

			iconLeft.setImageResource(item.iconRes);
			// Tints every row icon with one partly transparent colour, alpha 200 out of 255.
			iconLeft.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {

			/**
			 * Set from the signed-in user. A null or empty value makes the header show the bundled
			 * default avatar for the current theme.
			 */
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view == null) {
					return;
				}

				SimpleDraweeView icon = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);

				if (icon != null) {
					try {
						// Picks the image source: the theme's default avatar resource when the URL
						// is empty, otherwise the parsed avatar URL. A failure while building the
						// request is logged and leaves the icon as it was.
						if (TextUtils.isEmpty(avatarUrl)) {
							if (appContext.appConfig.theme.PrimaryBgColor
									.equals("DARK")) {
								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2
										.a()
										.a(ImageRequestBuilder
												.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark))
												.a());
								builder.d_3 = false;
								icon.setController(builder
										.a(icon.getController())
										.c());
							} else {
								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2
										.a()
										.a(ImageRequestBuilder
												.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light))
												.a());
								builder.d_3 = false;
								icon.setController(builder
										.a(icon.getController())
										.c());
							}
						} else {
							com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2
									.a()
									.a(ImageRequestBuilder.a(
											Uri.parse(avatarUrl)).a());
							builder.d_3 = false;
							icon.setController(builder
									.a(icon.getController())
									.c());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}

				TextView mTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				// The title colour follows the same DARK/light theme test as the layouts.
				if (mTitle != null) {
					mTitle.setText(A);
					if (appContext.appConfig.theme.PrimaryBgColor
							.equals("DARK")) {
						mTitle.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						mTitle.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}

		}

		/**
		 * One row of the account card. Its action string decides which screen a click opens.
		 */
		public final class AccountItem extends a_2.a_3 {

			public String title;
			public String value;
			public String action;
			public int iconRes;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// The click listener is installed by the constructor and receives the clicked
				// card, which it casts back to AccountItem.
				a(new a_2.d() {

					@Override
					public void a(a_2.c card) {
						final AccountItem item = (AccountItem) card;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {

							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PROFILE") && account.isSignedIn()) {

							Intent intent = new Intent(appContext,
									ForumProfileActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							intent.putExtra("ARG_USER_NAME",
									account.user.userName);
							intent.putExtra("ARG_USER_ID",
									account.user.userId);
							appContext.startActivity(intent);
						} else if (item.action.equals("SIGNIN")) {

							// Sign-in and sign-up are started from the host activity with request
							// codes 3 and 7, so their results go to that activity's
							// onActivityResult.
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {

							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; choosing No only dismisses the
							// dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The user and the stored credentials are cleared on
													// the UI thread before the background sign-out runs,
													// so the local state is signed out whatever signOut
													// returns.
													account.user = null;
													appContext.credentialStore.setUserName(
															account, null);
													appContext.credentialStore.setPassword(
															account, null);
													new SignOutTask().execute();
													// Only MainActivity has a navigation to refresh.
													if (getActivity() instanceof MainActivity)
														((MainActivity) getActivity())
																.refreshNavigation();
												}
											}).setNegativeButton(
											getString(R.string.no), null)
									.show();
						}
					}
				});
			}

		}

	}

	/**
	 * Calls the forum manager's signOut off the UI thread, then clears the manager's user name and
	 * password whatever the outcome.
	 */
	private final class SignOutTask extends AsyncLoadTask {
		private boolean succeeded;

		@Override
		protected Object doInBackground() {
			succeeded = appContext.forumManager.signOut(moduleId);
			// These are cleared even when signOut reports failure.
			appContext.forumManager.userName = null;
			appContext.forumManager.password = null;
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
			boolean added;
			try {
				// The isAdded check is wrapped so that a failure is logged and the method returns;
				// nothing else happens after the check.
				added = isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
			if (!added) {
				return;
			}

		}
	}

	/**
	 * Forum card: a header with the forum label, then a People row when allowed and a Statistics
	 * row every time.
	 */
	public final class ForumSectionCard extends a_2 {

		private List<a_2.c> cards;

		public ForumSectionCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// iconUrl is not set here, so the header's icon is hidden.
			ForumSectionHeaderCard header = new ForumSectionHeaderCard(m());
			header.a(getString(R.string.forum));

			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			cards = new ArrayList<a_2.c>();

			// People needs a loaded config and an unrestricted forum, plus either memberListFlag
			// "1" or a signed-in user. For example, a guest with memberListFlag "0" sees only
			// Statistics, and signing in adds People.
			if (account.config != null
					&& !account.isRestricted()
					&& ((account.config.memberListFlag != null && account.config.memberListFlag.equals("1"))
							|| account.isSignedIn())) {
				ForumSectionItem item = new ForumSectionItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(item);
			}

			// Statistics is added on every call, so this card always has at least one row.
			ForumSectionItem item = new ForumSectionItem(this);
			item.title = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(item);

			return cards;
		}

		@Override
		public View a(a_2.c card, View view) {
			// The same row binding as AccountCard. The cast relies on c() creating only
			// ForumSectionItem rows, and the never-set value shows as empty text.
			TextView title = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconLeft = (ImageView) view.findViewById(android.support.v4.R.id.icon);

			ForumSectionItem item = (ForumSectionItem) card;

			title.setText(item.title);
			value.setText(item.value);

			iconLeft.setImageResource(item.iconRes);
			iconLeft.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			// Uses the same theme test as the account card, so both cards share the row layouts.
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumSectionHeaderCard extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public ForumSectionHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view == null) {
					return;
				}

				// The icon is optional in the header layout, so a missing view is skipped.
				SimpleDraweeView icon = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (icon != null) {
					// An empty icon URL hides the icon. Otherwise it is parsed as the image URI.
					if (TextUtils.isEmpty(iconUrl)) {
						icon.setVisibility(View.GONE);
					} else {
						try {
							com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2
									.a()
									.a(ImageRequestBuilder.a(
											Uri.parse(iconUrl)).a());
							builder.d_3 = false;
							icon.setController(builder
									.a(icon.getController())
									.c());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}

					}
				}

				TextView mTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				// The title colour follows the DARK/light theme, as in the account header.
				if (mTitle != null) {
					mTitle.setText(A);
					if (appContext.appConfig.theme.PrimaryBgColor
							.equals("DARK")) {
						mTitle.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						mTitle.setTextColor(appContext
								.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}

		}

		/**
		 * One row of the forum card. Its click handles only STATISTICS and PEOPLE; any other
		 * action string does nothing.
		 */
		public final class ForumSectionItem extends a_2.a_3 {

			public String title;
			public String value;
			public String action;
			public int iconRes;

			public ForumSectionItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new a_2.d() {

					@Override
					public void a(a_2.c card) {
						final ForumSectionItem item = (ForumSectionItem) card;

						// Both actions open their activity from the application context with only
						// the module id as an extra.
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

	}

}
