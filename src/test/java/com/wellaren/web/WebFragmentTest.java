/*
 * Checks the web page module inside the main screen: how it loads a link module or an HTML module,
 * and how its menu follows the history, the load and the theme. It also covers how links tapped in
 * the page are routed to other screens or intents, and how downloads, file uploads, load errors,
 * the JavaScript bridge and rotation are handled. Each test opens the main activity and picks a
 * navigation row. It then drives the page through the WebView's shadow and its clients, so no
 * network is used.
 */
package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.cisco.ccna.answers.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

	/**
	 * The app object is the ApplicationContext, so tests can read and change its managers and
	 * theme config directly.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private WebFragment fragment;
	private WebView web;

	/** Starts the app and picks the module at that place in the navigation. */
	private ShadowWebView open(int position) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf((ListView) controller.get().findViewById(R.id.navigation)).performItemClick(position);
		// Idling commits the fragment for the picked row before it is looked up. Row 1 is a link
		// module; row 2 is an HTML module whose data is module 3's.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (WebFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
		web = (WebView) controller.get().findViewById(R.id.web);
		return shadowOf(web);
	}

	private Menu menu() {
		MenuBuilder menu = new MenuBuilder(controller.get());
		fragment.onCreateOptionsMenu(menu, controller.get().getMenuInflater());
		fragment.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static int icon(Menu menu, int id) {
		return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
	}

	@Test
	public void showsALinkOrHtmlModule() {
		ShadowWebView shadow = open(1);
		assertEquals("https://www.example.com/", shadow.getLastLoadedUrl());
		// The link is loaded with an Accept-Language header, and opening this module records
		// "visited.home" in the default preferences.
		assertEquals("en-US,en;q=0.8", shadow.getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("visited.home", false));
		WebChromeClient chrome = shadow.getWebChromeClient();
		// The chrome client passes the page title to the action bar and the progress to the
		// progress bar, which is hidden once progress reaches 100.
		chrome.onReceivedTitle(web, "Example");
		assertEquals("Example", controller.get().getSupportActionBar().getTitle());
		chrome.onProgressChanged(web, 40);
		assertEquals(40, ((android.widget.ProgressBar) controller.get().findViewById(R.id.web_progress)).getProgress());
		chrome.onProgressChanged(web, 100);
		assertFalse(controller.get().findViewById(R.id.web_progress).isShown());

		shadow = open(2);
		assertEquals("http://wellaren_base", shadow.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(app.moduleManager.getWeb(3).getData(), shadow.getLastLoadDataWithBaseURL().data);
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void menuFollowsTheHistoryTheLoadAndTheTheme() {
		ShadowWebView shadow = open(1);
		Menu menu = menu();
		// With no history and no load in progress, only refresh is shown, and the light theme
		// picks the black or light icons.
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_forward).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(menu, R.id.menu_refresh));
		assertEquals(R.drawable.holo_light_navigation_back, icon(menu, R.id.menu_backward));

		shadow.pushEntryToHistory("https://www.example.com/a");
		shadow.pushEntryToHistory("https://www.example.com/b");
		// Two history entries let the page go back, and onPageStarted marks a load in progress so
		// cancel shows.
		shadow.getWebViewClient().onPageStarted(web, "https://www.example.com/b", null);
		// Switching the theme to DARK changes the icons on the next menu build, because menu()
		// inflates and prepares the menu anew.
		app.appConfig.theme.PrimaryBgColor = "DARK";
		menu = menu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertEquals(R.drawable.holo_dark_navigation_cancel, icon(menu, R.id.menu_cancel));
		assertEquals(R.drawable.holo_dark_navigation_forward, icon(menu, R.id.menu_forward));
		assertEquals(R.drawable.ic_refresh_white_24dp, icon(menu, R.id.menu_refresh));

		// Each item maps to one WebView call, so back, forward and reload are each invoked once.
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_backward));
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_forward));
		fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void routesLinksFromThePage() {
		ShadowWebView shadow = open(2);
		WebViewClient client = shadow.getWebViewClient();
		String[][] cases = {
				// link, then the action or the screen that it starts, and its data or URL extra
				{ "wellaren.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc" },
				{ "wellaren.video:https://www.example.com/v.mp4", ExoMediaPlayerActivity.class.getName(), "https://www.example.com/v.mp4" },
				{ "wellaren.audio:https://www.example.com/a.mp3", MediaPlayerActivity.class.getName(), null },
				{ "http://wellaren_base/www.example.com/", WebBrowserActivity.class.getName(), "http:///www.example.com/" },
				{ "wtai://wp/mc;5551234", Intent.ACTION_VIEW, "tel:5551234" },
				{ "tel:5551234", Intent.ACTION_DIAL, "tel:5551234" },
				{ "mailto:a@example.com", Intent.ACTION_SENDTO, "mailto:a@example.com" },
				{ "market://details?id=a.b", Intent.ACTION_VIEW, "market://details?id=a.b" },
				{ "https://www.example.com/latest.rss", Intent.ACTION_VIEW, "https://www.example.com/latest.rss" },
				{ "https://twitter.com/intent/tweet?url=x", Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x" },
				{ "intent:#Intent;package=com.example.app;end", Intent.ACTION_VIEW, "market://search?q=pname:com.example.app" },
				{ "https://www.example.com/v.mp4", WebActionActivity.class.getName(), "https://www.example.com/v.mp4" },
				{ "https://www.example.com/page.html", WebBrowserActivity.class.getName(), "https://www.example.com/page.html" } };
		for (String[] c : cases) {
			// Finishing a load on the base URL before each link puts the page back in the state in
			// which it takes links over.
			client.onPageFinished(web, "http://wellaren_base");
			// The page takes over every listed link, returning true, and starts an intent for it.
			assertTrue(c[0], client.shouldOverrideUrlLoading(web, c[0]));
			Intent intent = shadowOf(app).getNextStartedActivity();
			// An explicit intent is compared by class name and an implicit one by action; the data
			// URI is compared when set, otherwise the "URL" extra.
			assertEquals(c[0], c[1], intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
			assertEquals(c[0], c[2], intent.getData() == null ? intent.getStringExtra("URL") : intent.getDataString());
		}
		// The audio link starts its player with neither data nor a "URL" extra and hands the URL
		// to the media manager, marked as not video.
		assertEquals("https://www.example.com/a.mp3", app.mediaManager.url);
		assertFalse(app.mediaManager.video);

		client.onPageFinished(web, "http://wellaren_base");
		// Repeating the last link right after it was opened is still taken over, but starts
		// nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/page.html"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadsWithThePermissionOrAsksForIt() {
		ShadowWebView shadow = open(1);
		// Without the storage permission a download asks for it with request code 123 and adds no
		// request; the final count of 2 comes from the two later downloads.
		shadow.getDownloadListener().onDownloadStart("https://www.example.com/f.pdf", "", null, "application/pdf", 10);
		assertEquals(123, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadow.getDownloadListener().onDownloadStart("https://www.example.com/f.pdf", "", null, "application/pdf", 10);
		// The toast names the file from the URL's last path segment.
		assertEquals("Downloading: f.pdf", ShadowToast.getTextOfLatestToast());
		// With wifi-only on, a link to a .zip file is downloaded through the page's link handling
		// and allowed on wifi only, whereas the first download allowed mobile and wifi.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("download_on_wifi_only", true).commit();
		shadow.getWebViewClient().onPageFinished(web, "https://www.example.com/");
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/g.zip"));

		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(2, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest first = shadowOf(downloads.getRequest(0));
		// Files are saved under Download/Answers with the name taken from the URL.
		assertTrue(first.getDestination().getPath().endsWith("/Download/Answers/f.pdf"));
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, first.getAllowedNetworkTypes());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(downloads.getRequest(1)).getAllowedNetworkTypes());
	}

	@Test
	public void uploadsAPickedFileOrNothing() {
		ShadowWebView shadow = open(1);
		final Uri[][] received = new Uri[2][];
		for (int i = 0; i < 2; i++) {
			final int call = i;
			// Seeding each slot with a non-null value makes a null delivered on cancel visible.
			received[call] = new Uri[] { Uri.EMPTY };
			// Each file chooser call starts a chooser for a result; call 0 returns OK with a
			// picked file and call 1 is cancelled.
			shadow.getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
				@Override
				public void onReceiveValue(Uri[] value) {
					received[call] = value;
				}
			}, null);
			Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent picked = new Intent().setData(Uri.parse("file:///sdcard/notes.txt"));
			shadowOf(controller.get()).receiveResult(chooser, call == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
		}
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/notes.txt") }, received[0]);
		// A cancelled pick still calls the callback, passing null rather than an empty array.
		assertNull(received[1]);
	}

	@Test
	public void anErrorShowsTheErrorPageAndRefreshLoadsTheModuleAgain() {
		ShadowWebView shadow = open(1);
		web.loadUrl("https://www.example.com/elsewhere");
		// onReceivedError toasts the description and loads the built-in error page as data.
		shadow.getWebViewClient().onReceivedError(web, -2, "Host not found", "https://www.example.com/elsewhere");
		assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Page not found"));
		// Refresh after an error loads the module's own URL again instead of calling reload, so
		// the reload count stays 0.
		fragment.onOptionsItemSelected(menu().findItem(R.id.menu_refresh));
		assertEquals("https://www.example.com/", shadow.getLastLoadedUrl());
		assertEquals(0, shadow.getReloadInvocations());
	}

	@Test
	public void javascriptBridgeShowsToastsAndTellsTheTheme() {
		ShadowWebView shadow = open(1);
		// The bridge is registered on the WebView under the name "WellaRen".
		WebFragment.JavascriptBridge bridge = (WebFragment.JavascriptBridge) shadow.getJavascriptInterface("WellaRen");
		bridge.showToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		// With the default theme the bridge reports "LIGHT".
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void rotationRestoresThePageState() {
		ShadowWebView shadow = open(1);
		shadow.pushEntryToHistory("https://www.example.com/a");
		shadow.pushEntryToHistory("https://www.example.com/b");
		// recreate destroys and rebuilds the activity; the page must restore its history and last
		// URL from saved state rather than loading the module's start URL again.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		WebView restored = (WebView) controller.get().findViewById(R.id.web);
		assertTrue(restored.canGoBack());
		assertEquals("https://www.example.com/b", shadowOf(restored).getLastLoadedUrl());
	}
}
