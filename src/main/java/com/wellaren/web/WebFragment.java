/*
 * Shows one module's web content in a WebView, either by loading the module's link with an
 * Accept-Language header or by rendering its stored HTML against a fixed base address. Navigations
 * the page starts are routed to dialers, mail, media players, the download manager, the market or
 * an in-app browser. onCreate looks up the module and its web item, and onViewCreated configures
 * the WebView and loads the content. The nested chrome and view clients report progress, titles,
 * file picks and errors back into fragment fields. The atStart and navigatedByUser flags, written
 * by the view client and read by onPrepareOptionsMenu, decide whether the action bar offers cancel
 * or refresh.
 */
package com.wellaren.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.LanguageHelper;
import com.wellaren.common.ErrorLogger;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.MimeTypeUtils;
import com.wellaren.util.UriUtils;
import com.cisco.ccna.answers.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Needs a long ModuleId argument and a MainActivity host, because onCreate reads that argument and
 * onResume casts the activity to MainActivity.
 */
public final class WebFragment extends Fragment {

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The Application object must be an ApplicationContext; its managers, preferences and user
        // agent are used by every part of this class.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        // get moduleId
        moduleId = getArguments().getLong("ModuleId");

        // get web item
        webItem = appContext.moduleManager.getWeb(moduleId);

        // get module info
        moduleInfo = appContext.moduleManager.getModule(moduleId);

        // The title starts as the app name; onReceivedTitle replaces it once the page reports a
        // non-empty title.
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.getSupportActionBar().setTitle(R.string.app_name);
        
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment, so the back, forward, cancel and refresh items would not appear.
		setHasOptionsMenu(true);
	}
	

    /* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.cisco.ccna.answers.R.layout.web_toolbar, null);
	}



	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	
        // Any failure during setup is logged instead of thrown, so the host activity survives a
        // missing view or a bad web item, though the page may then stay blank.
        try {
        	// progressbar
    		progressBar = (ProgressBar) view.findViewById(com.cisco.ccna.answers.R.id.web_progress);
    		// Matches the 0 to 100 scale that WebChromeClient reports to onProgressChanged.
    		progressBar.setMax(100);
        	
        	// init webView
    		webView = (WebView) view.findViewById(com.cisco.ccna.answers.R.id.web);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
    			// Lets page scripts use DOM storage; the setting only exists from API 7 on.
    			webView.getSettings().setDomStorageEnabled(true);
            }
    		// The WebView keeps no copy of form entries or passwords typed into pages.
    		webView.getSettings().setSaveFormData(false);
    		webView.getSettings().setSavePassword(false);
    		// Scripts must run for the JavascriptBridge registered below, while window opening
    		// without a user action stays blocked by the next setting.
    		webView.getSettings().setJavaScriptEnabled(true);
    		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    		webView.getSettings().setUserAgentString(appContext.userAgent);
    		webView.getSettings().setSupportZoom(false);
    		webView.getSettings().setBuiltInZoomControls(false);
    		webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.OFF);
    		// With multiple windows off, links that ask for a new window go through this WebView
    		// and its shouldOverrideUrlLoading instead of creating a window.
    		webView.getSettings().setSupportMultipleWindows(false);
    		webView.getSettings().setLoadWithOverviewMode(false);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			// setDisplayZoomControls exists only from API 11, hence the version guard.
    			webView.getSettings().setDisplayZoomControls(false);            }
    		webView.getSettings().setUseWideViewPort(false);
    		webView.getSettings().setGeolocationEnabled(false);
    		webView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
            // The chrome client needs the activity to start the file picker and to reach the
            // application context.
            webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new PageWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);

	        // Gives the WebView focus on each press and release so form fields in the page can
	        // receive keyboard input.
	        webView.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
             	   switch (event.getAction()) {
	                   case MotionEvent.ACTION_DOWN:
	                   case MotionEvent.ACTION_UP:
	                       if (!v.hasFocus()) {
	                           v.requestFocus();
	                       }
	                       break;
	                }
	                // Returning false leaves the touch event to the WebView, so scrolling and
	                // clicks still work.
	                return false;
	               }
	           });
            
            webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// DownloadManager exists only from API 9, so older devices hand the URL to
					// whatever app can view it.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} else {
						String[] perms = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

						// Downloads are written to external storage, so they are queued only when
						// the write permission is already granted.
						if (EasyPermissions.hasPermissions(getActivity(), perms)) { // Already have permission, do the thing                        
							// The folder is created before the request so the destination from
							// getDownloadUri exists when the download runs.
							appContext.fileManager.createDownloadFolder();
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
							// The file name comes from the URL and the server's mimetype; it also
							// becomes the notification title and the toast text.
							String downloadFileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
							request.setDestinationUri(appContext.fileManager.getDownloadUri(downloadFileName));
							// Completed downloads keep their notification from API 11; older
							// devices only get the running notification.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								request.setShowRunningNotification(true);
							}
							// With the Wi-Fi-only preference set, the request waits for Wi-Fi
							// instead of using mobile data.
							if (appContext.preferences.isDownloadOnWifiOnly()) {
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
							} else {
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
							}
							// Roaming is never allowed, whichever networks were chosen above.
							request.setAllowedOverRoaming(false);
							request.setTitle(downloadFileName);
							request.setDescription(url);
							request.setMimeType(mimetype);
							
							DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
							manager.enqueue(request);
							Toast.makeText(appContext, getString(com.cisco.ccna.answers.R.string.downloading) + ": " + downloadFileName, Toast.LENGTH_LONG).show();
						} else { // Do not have permissions, request them now
							EasyPermissions.a(getActivity(), 123, perms);
						}
					}
				}
			});

            // Page scripts reach the bridge's annotated methods through a global object with this
            // name.
            webView.addJavascriptInterface(new JavascriptBridge(getActivity()), "WellaRen");

        	// A separate try keeps a cookie setup failure from skipping the content load below.
        	try {
	    		CookieSyncManager.createInstance(getActivity());
	    		CookieManager cookieManager = CookieManager.getInstance();
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    			// From Lollipop on, third-party cookies are blocked by default, so they are
	    			// enabled for this WebView explicitly.
	    			cookieManager.setAcceptThirdPartyCookies(webView,true);
	    		}
	    		// Flushes cookie state; this must follow createInstance, or getInstance has no
	    		// instance to return.
	    		CookieSyncManager.getInstance().sync();
        	} catch (Exception ex) {
                ErrorLogger.log(ex);
        	}

        	// Get content
            if (savedInstanceState != null) {
            	// After a configuration change, this restores the back and forward history and
            	// current page saved in onSaveInstanceState instead of loading the module again.
            	webView.restoreState(savedInstanceState); 
            }
            else
            {
                // For a Link item the data is a URL to fetch; any other type holds HTML rendered
                // directly.
                if (webItem.getType().equals("Link")) {
                	Map<String, String> headers = new HashMap<String, String>();
                	headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(webItem.getData(), headers);
                } else {
                	// Inline HTML is given baseUrl as its base, so relative links resolve under
                	// that prefix, which onPageStarted and shouldOverrideUrlLoading test for.
                	webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");
                }
                // Cleared so that refresh treats the fresh page as normal content, not as the
                // error page.
                showingError = false;
            }
            
			// Set Visited
			appContext.visitManager.setVisited(moduleInfo.getGuid());
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// Pausing stops the WebView's timers and media while the fragment is hidden.
		super.onPause();
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	webView.onPause();
            } else {
    			try {
    				// Before API 11, WebView.onPause is not public, so it is looked up and called
    				// by reflection; any failure is printed and ignored.
    				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
            }
        }
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// Forgetting the last URL lets a link that launched another activity be tapped again after
		// returning; otherwise the repeat check in shouldOverrideUrlLoading would drop it.
		lastUrl = null;
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	webView.onResume();
			} else {
				try {
					// Same reflective call as in onPause, resuming the WebView on devices below
					// API 11.
					Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
            }
        }

		// Throws ClassCastException if the host is not MainActivity.
		MainActivity act = (MainActivity) getActivity();
		act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		act.getSupportActionBar().setHomeButtonEnabled(true);

		super.onResume();
	}


	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Stops the current load and rebuilds the menu so onPrepareOptionsMenu can switch
            // cancel back to refresh.
            case com.cisco.ccna.answers.R.id.menu_cancel: {
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            }
            // Each history move rebuilds the menu, because canGoBack and canGoForward decide item
            // visibility.
            case com.cisco.ccna.answers.R.id.menu_forward: {
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            }
            case com.cisco.ccna.answers.R.id.menu_backward: {
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            }
            case com.cisco.ccna.answers.R.id.menu_refresh: {
                // While the inline error page is shown, reload would only redraw the error page,
                // so the module's original content is requested again instead.
                if (showingError)
                {
                    if (webItem.getType().equals("Link")) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(webItem.getData(), headers);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");                  
                    }
                    showingError = false;
                }
                else
                {
                    if (webItem.getType().equals("Link")) {
                    	// With no error, a Link item reloads the current page, which may differ
                    	// from the module URL after navigation.
                    	webView.reload();
                    } else {
                        // Inline HTML is always re-rendered from the stored data, since it has no
                        // URL to reload.
                        webView.loadDataWithBaseURL(baseUrl, webItem.getData(), "text/html", "UTF-8", "");                  
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
            }

        }

        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.cisco.ccna.answers.R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// The back and forward items follow the WebView history; before the view exists, both are
    	// hidden.
    	if (webView != null && webView.canGoBack()) {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_backward).setVisible(true);
    	} else {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_backward).setVisible(false);
    	}
    	if (webView != null && webView.canGoForward()) {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_forward).setVisible(true);
    	} else {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_forward).setVisible(false);
    	}

        // Refresh is offered only when the start page has finished loading without user
        // navigation; during any load cancel is shown instead.
        if (atStart && !navigatedByUser) {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_cancel).setVisible(false);
            menu.findItem(com.cisco.ccna.answers.R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(com.cisco.ccna.answers.R.id.menu_cancel).setVisible(true);
            menu.findItem(com.cisco.ccna.answers.R.id.menu_refresh).setVisible(false);
        }

        MenuItem menu_refresh = menu.findItem(com.cisco.ccna.answers.R.id.menu_refresh);
        MenuItem menu_cancel = menu.findItem(com.cisco.ccna.answers.R.id.menu_cancel);
        MenuItem menu_forward = menu.findItem(com.cisco.ccna.answers.R.id.menu_forward);
        MenuItem menu_backward = menu.findItem(com.cisco.ccna.answers.R.id.menu_backward);

        // Icons follow the theme: white or dark icons on a dark theme, black or light icons
        // otherwise.
        if (appContext.themeManager.getThemeType() == ThemeManager.ThemeType.DARK) {
            menu_refresh.setIcon(com.cisco.ccna.answers.R.drawable.ic_refresh_white_24dp);
            menu_cancel.setIcon(com.cisco.ccna.answers.R.drawable.holo_dark_navigation_cancel);
            menu_forward.setIcon(com.cisco.ccna.answers.R.drawable.holo_dark_navigation_forward);
            menu_backward.setIcon(com.cisco.ccna.answers.R.drawable.holo_dark_navigation_back);
        } else {
            menu_refresh.setIcon(com.cisco.ccna.answers.R.drawable.ic_refresh_black_24dp);
            menu_cancel.setIcon(com.cisco.ccna.answers.R.drawable.holo_light_navigation_cancel);
            menu_forward.setIcon(com.cisco.ccna.answers.R.drawable.holo_light_navigation_forward);
            menu_backward.setIcon(com.cisco.ccna.answers.R.drawable.holo_light_navigation_back);
        }

        // Refresh is finally shown only for Link items, overriding the choice above. For inline
        // HTML at rest, cancel was hidden above and refresh is hidden here, so neither item
        // appears.
        if (webItem.getType().equals("Link")) {
        	menu_refresh.setVisible(true);
        } else {
        	menu_refresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
    	// Saves the history that onViewCreated restores; it assumes the WebView was created.
    	webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results for the picker started by ChromeClient are handled here.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (uploadMessage != null) {
				// A cancelled picker or a missing intent yields null, which is passed on
				// unchanged.
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					// The content Uri is turned into a file path and then into a file Uri before
					// the page receives it.
					String path = UriUtils.getPath(getActivity(), result);
					Uri fileUri = Uri.fromFile(new File(path));
					uploadMessage.onReceiveValue(fileUri);
				} else {
					// The callback is answered even with null; otherwise the page's file input
					// keeps waiting and later picks cannot be made.
					uploadMessage.onReceiveValue(null);
				}
			}
			// Same handling for the array callback set by onShowFileChooser, wrapping the single
			// file in a one-element array.
			if (uploadMessageLollipop != null) {
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					String path = UriUtils.getPath(getActivity(), result);
					Uri fileUri = Uri.fromFile(new File(path));
					uploadMessageLollipop.onReceiveValue(new Uri[] { fileUri });
				} else {
					uploadMessageLollipop.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared so a later result cannot reach one that was already
			// answered.
			uploadMessage = null;
			uploadMessageLollipop = null;
		}
	}

	/** A WebChromeClient that opens the file picker for the page and shows loading progress and titles. */
    final class ChromeClient extends WebChromeClient {
    	
		private ApplicationContext appContext;
		private AppCompatActivity activity;
		
		/**
		 * Created on first request and then reused for every later video load.
		 */
		private ProgressBar videoProgressView;
    	private final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    	
		public ChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			// Kept so getVideoLoadingProgressView can build its ProgressBar on the application
			// context.
			appContext = ((ApplicationContext) this.activity.getApplicationContext());
		}

    	public void openFileChooser(ValueCallback<Uri> uploadMsg ) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
            i.addCategory(Intent.CATEGORY_OPENABLE); 
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE ); 
        }

        /**
         * The accept type is ignored, and any file type can be picked.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) { 
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }
        
        /**
         * The capture hint is ignored as well; the picker is the same as in the other overloads.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
        	// Stores the array callback for onActivityResult; the type filters in
        	// fileChooserParams are not applied.
        	uploadMessageLollipop = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        	// Returning true tells the WebView that this callback will be answered later.
        	return true;
        }

    	@Override
		public View getVideoLoadingProgressView() {
			if (videoProgressView == null) {
				videoProgressView = new ProgressBar(appContext);
			}
			return videoProgressView;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		    // Example: 45 shows the bar at 45; 100 hides it and resets it to 0 so the next load
		    // starts from an empty bar.
		    if (newProgress < 100)
		    {
		    	progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
		    }
		    else
		    {
		    	progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
		    }
		}
		
		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			try
			{
				// Empty or null titles leave the action bar title as it was.
				if (!TextUtils.isEmpty(title)) {
                    AppCompatActivity act = (AppCompatActivity) getActivity();
                    act.getSupportActionBar().setTitle(title);
                }
	        } 
	        catch (Exception ex) {
	            // Failures are logged so that a title update never breaks page loading.
	            ErrorLogger.log(ex);
	        }
		}
    }

    
	/** A WebViewClient that captures requests from the page to load a url. */
	final class PageWebViewClient extends WebViewClient {
		
		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        // Shows the error text, then marks the error state that the refresh item reads.
	        Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
	        showingError = true;
	        // Replaces the failed page with an inline page using the localized not-found strings;
	        // it shares baseUrl with the module's inline content.
	        webView.loadDataWithBaseURL(baseUrl, "<html><head>" +
	            "<meta charset=\"utf-8\">" +
	            " <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" +
	            " <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
	            " <title>" + getString(com.cisco.ccna.answers.R.string.page_not_found) + "</title>" +
	            " <style type=\"text/css\"> " +
	            "body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif}" +
	            " .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} " +
	            ".container{width:95%;vertical-align:middle;}" +
	            " div.material404 h1{color:#FFFFFF;font-size:1.75em;} " +
	            "div.material404 p{color:#FFFFFF;font-size:1.4em;} " +
	            "@media only screen and (min-width : 990px) { " +
	            ".container{width:80%;}" +
	            "div.material404 h1{color:#FFFFFF;font-size:3em;}" +
	            "div.material404 p{color:#FFFFFF;font-size:2.0em;}" +
	            " } " +
	        	"</style>" +
	            " </head> <body> " +
	        	"<center>" +
	        	" <div class=\"container\"> " + 
	        	"<center>" +
	            "<div class=\"material404\">" +
	            "<h1>" + getString(com.cisco.ccna.answers.R.string.page_not_found) + "</h1> <br /> " +
	            "<p>" + getString(com.cisco.ccna.answers.R.string.page_not_found_desc) + "<br></p>" +
	            "</div>" +
	         	"</center>" +
	         	" <br /> " +
	         	"</div> " +
	         	"</center>" +
	         	" </body> </html>", "text/html", "UTF-8", "");
	    }

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
        @Override
        public boolean shouldOverrideUrlLoading(WebView wview,
                String url)
        {
    		// A navigation that arrives while a load is already underway is counted as user
    		// navigation. The first one after the start page finishes only clears atStart.
    		if (!atStart) {
                navigatedByUser = true;
    		}

            atStart = false;

        	// Requests for this loading page are dropped, and nothing is loaded.
        	if (url.endsWith("simple-loading.html")) {
                return true;
            }

        	// Feeds go to an external viewer through ACTION_VIEW rather than being loaded here.
        	if (url.endsWith("/latest.rss")) {
        		// Load using browser intent
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
        	}

        	// Open disqus and share links outside the app
            if (url.contains("//redirect.disqus.com") ||
            		url.startsWith("https://www.facebook.com/sharer.php") || 
            		url.startsWith("https://twitter.com/intent/tweet?url=") ||
            		url.equals("http://disqus.com/") ||
            		url.equals("http://disqus.com/account/") ||
            		url.startsWith("http://docs.disqus.com/kb")) {
                String externalUrl = url.startsWith("//") ? "http:" + url : url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(intent);
                return true;
            }

            // Check for null    
            if (url == null) return false;

        	// Ignore the same url fired twice in a row
            if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            }
            lastUrl = url;
            
            try {
            	// Market links always go to whichever app handles them.
            	if (url != null && url.startsWith("market://")) {
        	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	        startActivity(intent);
        	        return true;
        	    }
            
            try {
	        	// YouTube Url
	        	if (url.startsWith("wellaren.youtube:")) {
	        		// There must be a video id after the prefix; with nothing after it, the URL
	        		// falls through to the checks below.
	        		if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
	        		    String videoId = url.substring("wellaren.youtube:".length());
	                    // The id is handed on under the vnd.youtube scheme and also as the
	                    // VIDEO_ID extra.
	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
	                    intent.putExtra("VIDEO_ID", videoId);
	        		    startActivity(intent);
			        	return true;
	        		}
		        }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            try {
	        	// Video Url
	        	if (url.startsWith("wellaren.video:")) {
	        		// replace removes every occurrence of the prefix; the rest is the media URL
	        		// given to the player.
	        		String videoUrl = url.replace("wellaren.video:", "");
	        		
	        		try {
	        			Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
	        			intent.putExtra("URL", videoUrl);
	                    // The player is started from the application context, not from the
	                    // activity.
	                    appContext.startActivity(intent);
	                }
	                catch (Exception ex) {
	                    ErrorLogger.log(ex);
	                }
	        		
		        	// Returns true even when starting the player failed, so the WebView never
		        	// tries to load the custom scheme itself.
		        	return true;
		        }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            try {
	        	// Audio Url
	        	if (url.startsWith("wellaren.audio:")) {
	        		String audioUrl = url.replace("wellaren.audio:", "");
	        		
	        		try {
	        			// Source and title are both the audio URL, and the video flag is cleared
	        			// before MediaPlayerActivity opens.
	        			appContext.mediaManager.setMedia(audioUrl, audioUrl);
	        			appContext.mediaManager.setVideo(false);
	                    
	                    // start player activity
	                    Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
	                    startActivity(intent);
	                }
	                catch (Exception ex) {
	                    ErrorLogger.log(ex);
	                }
	        		
		        	return true;
		        }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Start WellaRen Browser for home url
            try {
	        	// Links under the inline base address open in WebBrowserActivity with the prefix
	        	// swapped for the plain http scheme, so what follows the prefix becomes the host
	        	// and path.
	        	if (url.startsWith("http://wellaren_base")) {
					// start WebBrowserActivity
					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
					intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
					getActivity().startActivity(intent);			
		        	return true;
		        }
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Handle callto link
            try {
	        	// The part after the 13-character wtai mc; prefix is used as a phone number in a
	        	// tel: URI.
	        	if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
	        	    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
	        	    appContext.startActivity(callIntent);
	        	    return true;
	        	}
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }

            // Handle dial link
            try {
	        	// ACTION_DIAL only fills in the number in the dialer; it does not place the call.
	        	if (url.startsWith("tel:")) {
	                Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					startActivity(dialIntent);
                    return true;
	        	}
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }

            // Let the WebView handle about: pages
            if (url.startsWith("about:")) {
            	return false;
        	}

            // Handle mailto
            if (url.startsWith("mailto:")) {
                // ACTION_SENDTO with the mailto: URI hands it to a mail app.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(mailIntent);
                return true;
            }            

            // Load in place once the user has navigated
            if (navigatedByUser) {
            	try {
                	Map<String, String> headers = new HashMap<String, String>();
                	headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    wview.loadUrl(url, headers);
	                return true;
            	} catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }


            // Handle URI schemes such as sms: geo: wtai: etc
			if (!url.startsWith("http://")
					&& !url.startsWith("https://")) {
				// Intent URIs and other schemes are parsed into an intent; a URI that cannot be
				// parsed is left to the WebView.
				Intent intent;
				try {
					intent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					Log.w("Browser", "Bad URI " + url + ": "
							+ e.getMessage());
					return false;
				}

                try {
					// When no installed app handles the intent but it names a package, a market
					// search for that package opens instead.
					if (appContext.getPackageManager()
							.resolveActivity(intent, 0) == null) {
						String packagename = intent.getPackage();
						if (packagename != null) {
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://search?q=pname:"
											+ packagename));
							marketIntent
									.addCategory(Intent.CATEGORY_BROWSABLE);
							appContext.startActivity(marketIntent);
							return true;
						}
					}
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }
				// The BROWSABLE category is added and the component and selector are cleared, so
				// the page cannot point the intent at a specific component; only action, data and
				// category decide who handles it.
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
				}

				try {
					// startActivityIfNeeded returns false when this activity would handle the
					// intent itself; execution then falls through to the generic ACTION_VIEW at
					// the end.
					if (getActivity().startActivityIfNeeded(intent, -1)) {
						return true;
					}
				} 
				catch (ActivityNotFoundException ex) {
                    ErrorLogger.log(ex);
				}
			}
            
	            // Handle web links
	            if (url.startsWith("http://") || url.startsWith("https://")) {
	            	// The mimetype comes from MimeTypeUtils and may be null, in which case the
	            	// in-app browser is used.
	            	String mimetype = MimeTypeUtils.getMimeType(url);
	            	
	            	// Video, audio and image types open in WebActionActivity; other application
	            	// types, except xhtml, are downloaded on API 9 and up, for example
	            	// application/pdf.
	            	if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio") || mimetype.contains("image"))) {
	                    Intent intent = new Intent(getActivity(), WebActionActivity.class);
	                    intent.putExtra("URL", url);
						getActivity().startActivity(intent);
	            	} else if (mimetype != null && mimetype.contains("application") && !mimetype.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	            		String[] perms = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
	        			// Same permission check and download request as the WebView download
	        			// listener above.
	        			if (EasyPermissions.hasPermissions(getActivity(), perms)) {
	        				appContext.fileManager.createDownloadFolder();
	        				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	        				String downloadFileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
	        				request.setDestinationUri(appContext.fileManager.getDownloadUri(downloadFileName));
	        				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	        				} else {
	        					request.setShowRunningNotification(true);
	        				}
	        				if (appContext.preferences.isDownloadOnWifiOnly()) {
	        					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
	        				} else {
	        					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
	        				}
	        			    request.setAllowedOverRoaming(false);
	        				request.setTitle(downloadFileName);
	        				request.setDescription(url);
	        				request.setMimeType(mimetype);
	        				
	        				DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	        				manager.enqueue(request);
	        				Toast.makeText(appContext, getString(com.cisco.ccna.answers.R.string.downloading) + ": " + downloadFileName, Toast.LENGTH_LONG).show();
	        			} else { // Do not have permissions, request them now
	        				EasyPermissions.a(getActivity(), 123, perms);
	    	            }
	            	} else {
	                    // Open in the in-app browser
	                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
	                    // Any other http or https link opens in WebBrowserActivity, not in this
	                    // WebView.
	                    intent.putExtra("URL", url);
						getActivity().startActivity(intent);
	                }
	                // Every http and https branch returns true, so the WebView does not load the
	                // URL as well.
	                return true;
	            }
            }
            catch (Exception ex) {
                // An exception anywhere in the routing above is logged, and the URL then gets the
                // generic handling below.
                ErrorLogger.log(ex);
            }

            // Handle remaining urls    
            try
            {
                // Anything left, or anything that failed above, is offered to any app through
                // ACTION_VIEW.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(intent);
				return true;
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }

			// Reached only when that ACTION_VIEW also fails; the WebView then tries the URL
			// itself.
			return false;
        }

		/**
		 * Loads the module's original content again
		 */
        private void reloadPage(WebView view) {
		    // Same choice between URL and inline HTML as onViewCreated, used when a page must be
		    // replaced by the module's content.
		    try {
		        if (webItem.getType().equals("Link")) {
	            	Map<String, String> headers = new HashMap<String, String>();
	            	headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
		            view.loadUrl(webItem.getData(), headers);
		        } else {
		            view.loadDataWithBaseURL(baseUrl,
		                    webItem.getData(), "text/html", "UTF-8","");                  
		        }
		    }
		    catch (Exception ex) {
		        ErrorLogger.log(ex);
		    }
		}

		/**
		 * Initial page start
		 */
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// Any page start leaves the at-start state, and the menu is rebuilt so cancel replaces
    		// refresh.
    		atStart = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

			// Loading inline HTML reports baseUrl as its URL; no further handling is needed.
			if (url.equals("http://wellaren_base")) {
				return;
			}

			// Pages under the comment prefix are replaced at once by the module's own content.
			if (url.startsWith("http://comment"))
			{
                reloadPage(view);
                return;
			}

			if (url.startsWith("http://disqus.com/_ax/google/complete/") ||
				url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
	            // The superclass is called only for these two completion pages; other pages never
	            // reach it.
	            super.onPageStarted(view, url, favicon);
			}
			
			
		}
		
		/**
		 * End of loading page
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
            // A finish with no user navigation marks the start page as loaded, so the menu offers
            // refresh again.
            if (!navigatedByUser) {
        		atStart = true;
            }

            if (atStart && !navigatedByUser) {
				if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                // After a navigated page finishes, the flag is cleared; the next finish then
                // counts as a return to the at-start state.
                navigatedByUser = false;
            }
			
			// On logout, cookies are cleared, the module content is reloaded and history is wiped
			// so back cannot return to the signed-in pages.
			if (url.startsWith("http://disqus.com/logout")) {
				// logout, clean cookies and reload
				CookieManager.getInstance().removeAllCookie();
			    // reloadPage starts a new load; clearHistory then removes the pages that came
			    // before it.
			    reloadPage(view);
				webView.clearHistory();
				return;
			}

			// After these login completion pages, the module content is reloaded and history is
			// cleared, without touching cookies.
			if (url.startsWith("http://disqus.com/next/login-success/") ||
				url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
			    reloadPage(view);
				webView.clearHistory();
			}

			return;
		}
	}
    
    public final class JavascriptBridge {
        Context context;

        /**
         * The context given here is the host activity, used only for toasts.
         */
        JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Shows whatever text the script passes, for a short time.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        
        @JavascriptInterface
        public String getDisplayTheme() {
        	// Lets the page match its colours to the app by returning the current theme's primary
        	// background colour.
        	return appContext.themeManager.theme.PrimaryBgColor;
        }    
    }

    /**
     * Set in onCreate and used for managers, preferences and the user agent by the fragment and
     * both clients.
     */
    private ApplicationContext appContext;
    private Long moduleId;
    /**
     * The content to show, chosen by moduleId; its type decides between URL and inline HTML
     * everywhere in this class.
     */
    private Web webItem;
    private Module moduleInfo;
    /**
     * True once the start page has finished without user navigation; false while any page loads.
     */
    boolean atStart = true;
    /**
     * Set when a navigation starts during a load; it makes later links load in place and is
     * cleared when that page finishes.
     */
    boolean navigatedByUser = false;
    private WebView webView;
	/**
	 * The last URL that shouldOverrideUrlLoading acted on; onResume clears it.
	 */
	private String lastUrl;
	private ProgressBar progressBar;
	/**
	 * Pending picker callback, single-Uri form; set by openFileChooser and answered and cleared in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending picker callback, array form; set by onShowFileChooser and answered and cleared in
	 * onActivityResult.
	 */
	private ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * True while the inline error page is shown; the refresh item reads it and clears it after
     * reloading the content.
     */
    private boolean showingError;
    
    /**
     * Base for inline HTML, tested as a prefix in shouldOverrideUrlLoading and as an exact match
     * in onPageStarted.
     */
    private String baseUrl = "http://wellaren_base";

	// request code of the file chooser
	private static final int FILECHOOSER_RESULTCODE = 1;
}
