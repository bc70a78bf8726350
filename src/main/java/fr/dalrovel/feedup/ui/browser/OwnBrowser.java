/*
 * Connects an AdvancedWebView to the toolbar, progress, error and menu views around it, acting
 * both as its WebChromeClient and as its page listener. The constructor configures the WebView,
 * loads the start address or a bundled error page, and binds the search, reload, back key, open
 * and download handlers. As pages load, onPageStarted counts redirects and offers non-web
 * addresses to other apps, onProgressChanged drives the progress bar and the menu that hides on
 * scroll, and onReceivedTitle records history and updates the title and favicon. The fields
 * mIsPageFinished and mRedirectedCount link onPageStarted, onProgressChanged and the back key
 * handler, while launched links onPageStarted to onPageError.
 */
package fr.dalrovel.feedup.ui.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;

import fr.dalrovel.feedup.R;
import app.browser.database.BookmarkDatabase;
import app.browser.database.BookmarkEntry;
import app.bottomsheet.WebViewSheet;
import app.util.AppHelper;

import im.delight.android.webview.AdvancedWebView;

public class OwnBrowser extends WebChromeClient implements AdvancedWebView.Listener {

    /**
     * The WebView this client drives; every listener set up in the constructor acts on it.
     */
    private final AdvancedWebView tab_webview;
    private final Context context;
    /**
     * Read once from the "fab" preference, defaulting to true; when false, scrolling back up no
     * longer shows add_menu_container.
     */
    private final boolean fab_value;
    private final SharedPreferences sharedPref;
    private final EditText app_bar_title_url;
    private final ImageView webview_image_connection;
    private final TextView webview_textview_connection;
    private final ProgressBar loading_bar;
    private final ImageButton open_button;
    private final ImageView category_icon;
    /**
     * Start address; the reload button and onPageError (after an outside hand-off) load it again,
     * and its domain is compared with the "domain" preference in onProgressChanged and
     * onReceivedTitle.
     */
    private final String url;
    /**
     * Prefix of the per-site "<domain>_desktop" preference; any non-empty value there means
     * desktop mode.
     */
    private final String domain;
    /**
     * Compared with "1" in onReceivedTitle, and stored in history entries and passed to the sheet.
     */
    private final String _id;
    /**
     * Network state sampled once at construction; onPageError still reads this value later to
     * choose which error views to show.
     */
    private final boolean connection;
    private final Activity activity;
    private final String homepage_url;
    private final FrameLayout add_menu_container;
    private final LinearLayout webview_actionbar;
    private final TextView app_bar_title;
    private final MaterialButton reload_webview;
    private final LinearLayout action_bar_container;
    /**
     * Page starts seen before the previous load reported progress; reset to 0 at progress 100 and
     * by the back key handler.
     */
    private int mRedirectedCount = 0;
    /**
     * True means the next onPageStarted begins a fresh navigation; onPageStarted sets it false and
     * every onProgressChanged call sets it true again.
     */
    private boolean mIsPageFinished = true;
    /**
     * Non-null only between onShowCustomView and onHideCustomView, together with
     * mCustomViewCallback.
     */
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    /**
     * Decor view system UI flags saved when full screen starts, so onHideCustomView can put them
     * back.
     */
    private int mOriginalSystemUiVisibility;
    /**
     * Set when onPageStarted offered a non-web address to another app; the next onPageError then
     * reloads url instead of showing the error page, and clears it.
     */
    private boolean launched = false;
    /**
     * Kept so the previous scroll listener can be removed before a new one is added at each
     * progress 100, so listeners do not pile up.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * The webview_image_connection, webview_textview_connection and loading_bar views are used
     * without null checks, while reload_webview, open_button, search_app_bar_button and
     * app_bar_title_url may be null; the activity must be a FragmentActivity for the open button
     * to work.
     */
    public OwnBrowser(Activity activity, Context context, String url, ImageView webview_image_connection,
            TextView webview_textview_connection, String domain, AdvancedWebView tab_webview, ProgressBar loading_bar,
            ImageButton open_button, MaterialButton reload_webview, FrameLayout add_menu_container,
            String homepage_url, boolean handleBack, LinearLayout action_bar_container, ImageView search_app_bar_button,
            TextView app_bar_title, EditText app_bar_title_url, ImageView category_icon,
            LinearLayout webview_actionbar, String _id) {

        // Uses the parameter because the field is assigned only below; this routes page start,
        // finish, error and download events to this object.
        tab_webview.setListener(activity, this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.activity = activity;
        this.context = context;
        this.webview_image_connection = webview_image_connection;
        this.webview_textview_connection = webview_textview_connection;
        this.domain = domain;
        this.tab_webview = tab_webview;
        this.category_icon = category_icon;
        this.loading_bar = loading_bar;
        this.open_button = open_button;
        this.webview_actionbar = webview_actionbar;
        this.action_bar_container = action_bar_container;
        this.reload_webview = reload_webview;
        this.homepage_url = homepage_url;
        this.url = url;
        this.app_bar_title = app_bar_title;
        this._id = _id;
        this.add_menu_container = add_menu_container;
        this.app_bar_title_url = app_bar_title_url;
        fab_value = sharedPref.getBoolean("fab", true);

        connection = AppHelper.isNetworkConnected(activity);
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // Forced dark rendering is turned on or off following the "sp_invert"
            // preference.
            WebSettingsCompat.setForceDark(tab_webview.getSettings(), sharedPref.getBoolean("sp_invert", false)
                    ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }
        WebSettings webSettings = tab_webview.getSettings();
        // Together with multiple window support below, window.open and new-window links reach
        // onCreateWindow instead of opening in this view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        tab_webview.setMixedContentAllowed(true);
        tab_webview.setLongClickable(true);
        webSettings.setDisplayZoomControls(false);
        activity.registerForContextMenu(tab_webview);
        webSettings.setSupportMultipleWindows(true);
        // Every request sends this fixed user agent instead of the WebView default.
        webSettings.setUserAgentString("Mozilla/5.0 (Android 11; Mobile; rv:68.0) Gecko/68.0 Firefox/92.0");
        // A missing or empty "<domain>_desktop" value keeps mobile mode.
        if (!sharedPref.getString(domain + "_desktop", "").isEmpty())
            tab_webview.setDesktopMode(true);
        webSettings.setBuiltInZoomControls(true);
        // Offline at start: the error views and the reload button are shown over the bundled error
        // page, and the reload button loads url again.
        if (!connection) {
            webview_image_connection.setVisibility(View.VISIBLE);
            webview_textview_connection.setVisibility(View.VISIBLE);
            if (reload_webview != null)
                reload_webview.setVisibility(View.VISIBLE);
            tab_webview.loadUrl("file:///android_asset/error.html");
        } else {
            Log.d("OwnBrowser", "loading: " + url + " " + tab_webview.getTitle());
            tab_webview.loadUrl(url);
        }
        setOnClickFab();
        // The search button needs both views; the typed text is loaded exactly as entered, with no
        // scheme added.
        if (search_app_bar_button != null && app_bar_title_url != null) {
            search_app_bar_button.setOnClickListener(v -> {
                AppHelper.hideKeyboard(activity);
                app_bar_title_url.clearFocus();
                tab_webview.setWebViewClient(new WebViewClient());
                tab_webview.loadUrl(app_bar_title_url.getText().toString());
            });
            // the keyboard's "next" action submits the typed address
            app_bar_title_url.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    search_app_bar_button.performClick();
                    return true;
                }
                return false;
            });
        }
        // Reload goes back to the start address and hides the offline views; onPageError may later
        // replace this listener.
        if (reload_webview != null) {
            reload_webview.setOnClickListener(v -> {
                tab_webview.loadUrl(url);
                reload_webview.setVisibility(View.GONE);
                webview_image_connection.setVisibility(View.GONE);
                webview_textview_connection.setVisibility(View.GONE);
            });
        }
        if (handleBack) {
            // Only ACTION_DOWN of the back key is consumed, and only while history allows going
            // back; with mRedirectedCount 2, goBack runs twice and the count ends at 0, otherwise
            // one goBack.
            tab_webview.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && tab_webview.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // step back over the redirects as well
                        if (mRedirectedCount > 0) {
                            while (mRedirectedCount > 0) {
                                tab_webview.goBack();
                                mRedirectedCount--;
                            }
                            mRedirectedCount = 0;
                        } else {
                            tab_webview.goBack();
                        }
                        return true;
                    }
                }
                return false;
            });
        }
        // The request is built up front with the cookies CookieManager holds for the download
        // address and the page's user agent, but it is only enqueued when the user answers yes; no
        // just dismisses the dialog.
        tab_webview.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, l) -> {
            Boolean night_mode = sharedPref.getBoolean("theme", false);
            int theme = night_mode ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setMimeType(mimeType);
            String cookies = CookieManager.getInstance().getCookie(downloadUrl);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription(context.getString(R.string.downloading_file));
            // guessFileName gets the same arguments each time, so the title, the dialog message
            // and the saved file share one name.
            request.setTitle(URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
            builder.setTitle(R.string.download);
            builder.setMessage(context.getString(R.string.download_this_file) + "\n"
                    + URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
            builder.setPositiveButton(
                    context.getString(R.string.yes),
                    (dialog, which) -> {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // Saves into the public Downloads folder, with a notification that stays
                        // after completion.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        Toast.makeText(context, context.getString(R.string.downloading_file), Toast.LENGTH_LONG)
                                .show();
                    }
            );
            builder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }

    /**
     * Replaces any earlier click listener, so calling it again from onReceivedTitle is harmless;
     * the "from_intent" flag is written before the sheet opens, and the page title is read at
     * click time.
     */
    private void setOnClickFab() {
        if (open_button != null) {
            open_button.setOnClickListener(view -> {
                sharedPref.edit().putBoolean("from_intent", true).apply();
                WebViewSheet webViewSheet = new WebViewSheet(tab_webview, null, domain, null,
                        homepage_url, _id, tab_webview.getTitle());
                webViewSheet.show(((FragmentActivity) activity).getSupportFragmentManager(), "ModalBottomSheetMore");
            });
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Opens the new window's target (the link touched) in an outside app, or the current page's
        // address when no link was touched. Returning false tells WebView that no window was created.
        String target = view.getHitTestResult().getExtra();
        // getExtra is null when no link was under the touch, so the current page address is opened
        // instead.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target != null ? target : view.getUrl())));
        return false;
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * Downloads started through the AdvancedWebView listener go to whatever app handles
     * ACTION_VIEW for the address, not to DownloadManager.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
            String contentDisposition, String userAgent) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Reverses onShowCustomView and needs it to have run first, since the callback is used without
     * a null check; orientation is set to portrait whatever it was before.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onHideCustomView() {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(mCustomView);
        mCustomView = null;
        if (webview_actionbar != null) {
            webview_actionbar.setVisibility(View.VISIBLE);
        }
        // Restore the system UI as it was before the full screen view.
        activity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Supplies the poster shown for video elements that have none; null without an activity.
        if (activity == null) {
            return null;
        }
        return BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.video_poster);
    }

    /**
     * After an outside hand-off the start address is simply reloaded; otherwise the bundled error
     * page is shown with views chosen by the connection state sampled at construction.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        if (launched) {
            tab_webview.loadUrl(url);
            launched = false;
        } else {
            tab_webview.loadUrl("file:///android_asset/error.html");
            webview_textview_connection.setVisibility(View.VISIBLE);
            // The reload button now retries the address that failed rather than the start address.
            if (reload_webview != null)
                reload_webview.setOnClickListener(v -> {
                    tab_webview.loadUrl(failingUrl);
                    reload_webview.setVisibility(View.GONE);
                    webview_textview_connection.setVisibility(View.GONE);
                });
            if (!connection) {
                webview_image_connection.setVisibility(View.VISIBLE);
            } else {
                webview_textview_connection.setText(R.string.error_occurred);
                if (reload_webview != null)
                    reload_webview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("OwnBrowser", "onPageFinished: " + url);
        // The error views are only hidden when a real web page finishes, so the bundled error page
        // finishing leaves them visible.
        if (!url.equals("file:///android_asset/error.html") && URLUtil.isValidUrl(url)) {
            webview_image_connection.setVisibility(View.GONE);
            webview_textview_connection.setVisibility(View.GONE);
            if (reload_webview != null)
                reload_webview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // A page start that arrives while mIsPageFinished is false counts as a redirect; each start
        // clears the flag. The back key handler uses this count to step over the whole chain at once.
        if (!mIsPageFinished) {
            // Because every onProgressChanged call sets the flag back to true, a start counts as a
            // redirect only when no progress was reported since the previous start, e.g. A starts,
            // B starts at once: count 1.
            mRedirectedCount++;
        }
        mIsPageFinished = false;
        try {
            // not a web address: hand it to another app
            if (!URLUtil.isValidUrl(url)) {
                Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                if (actionIntent.resolveActivity(context.getPackageManager()) != null) {
                    Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    externalIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    externalIntent.setComponent(null);
                    externalIntent.setSelector(null);
                    int theme = sharedPref.getBoolean("theme", false) ? R.style.AlertDialogCustomDark
                            : R.style.AlertDialogCustom;
                    new AlertDialog.Builder(context, theme)
                            .setMessage(url)
                            .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                                try {
                                    activity.startActivity(externalIntent);
                                } catch (Exception e) {
                                    Toast.makeText(context, context.getString(R.string.invalid_url),
                                            Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss())
                            .show();
                    // Set as soon as the dialog is shown, whatever the user answers.
                    launched = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // UI work runs only when the start address's domain equals the "domain" preference and the
        // address field exists; mIsPageFinished is set at the end in every case.
        super.onProgressChanged(view, newProgress);
        if (AppHelper
                .getDomainName(url).equals(sharedPref.getString("domain", "")) && app_bar_title_url != null) {
            if (AppHelper.isNetworkConnected(context)) {
                loading_bar.setVisibility(View.VISIBLE);
                // Progress 10 is treated as the start of a load: the bar goes back to 0 and the
                // address field loses focus; e.g. 10 gives 0, 50 gives 50, and at 100 the bar
                // resets and hides 500 ms later.
                if (newProgress == 10) {
                    app_bar_title_url.clearFocus();
                    loading_bar.setProgress(0);
                } else {
                    loading_bar.setProgress(newProgress);
                }

                if (reload_webview != null)
                    reload_webview.setVisibility(View.GONE);
                webview_image_connection.setVisibility(View.GONE);
                webview_textview_connection.setVisibility(View.GONE);
            }
            if (newProgress == 100) {
                Log.d("OwnBrowser",
                        "onProgressChanged: " + url + " " + "https://www.google.com/s2/favicons?sz=64&domain="
                                + AppHelper.getDomainName(url));

                // A completed load ends the redirect chain, so the back key only steps over
                // redirects of the current load.
                mRedirectedCount = 0;
                if (add_menu_container != null && action_bar_container != null) {
                    // hide the menu while scrolling down, show it again otherwise
                    final int[] lastScrollY = { 0 };
                    tab_webview.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                    tab_webview.getViewTreeObserver().addOnScrollChangedListener(scrollListener = () -> {
                        int scrollY = tab_webview.getScrollY();

                        if (scrollY > lastScrollY[0]) {
                            lastScrollY[0] = scrollY;
                            add_menu_container.setVisibility(View.GONE);
                        } else {
                            if (fab_value)
                                add_menu_container.setVisibility(View.VISIBLE);
                        }
                    });
                    // Three seconds after each full load the menu is shown, even when fab_value is
                    // false.
                    new Handler().postDelayed(() -> {
                        add_menu_container.setVisibility(View.VISIBLE);
                    }, 3000);
                }
                new Handler().postDelayed(() -> {
                    loading_bar.setProgress(0);
                    loading_bar.setVisibility(View.INVISIBLE);
                }, 500);
            }
        }
        mIsPageFinished = true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Log.d("OwnBrowser", "onReceivedTitle: " + title);
        String domainName = AppHelper.getDomainName(view.getUrl());
        if (view.getUrl().equals("about:blank") && this._id.equals("1")) {
            view.loadUrl(homepage_url);
        } else if (view.getUrl().equals("file:///android_asset/error.html") && app_bar_title != null) {
            app_bar_title.setText(R.string.error_occurred);
        } else {
            setOnClickFab();
            // History and title updates need a non-empty title, both title views, and the page
            // domain matching the "domain" preference.
            if (!title.equals("") && app_bar_title_url != null && app_bar_title != null) {
                
                if (domainName.equals(sharedPref.getString("domain", ""))) {
                    Log.d("OwnBrowser", "Insert history");
                    // History is saved unless the "saveHistory" preference is false.
                    boolean save_history = sharedPref.getBoolean("saveHistory", true);
                    if (save_history) {
                        BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(
                                tab_webview.getContext());
                        bookmarkDatabase.open(true);
                        // keep a single history entry per address
                        if (bookmarkDatabase.checkUrl(tab_webview.getUrl(), "HISTORY")) {
                            bookmarkDatabase.deleteURL(tab_webview.getUrl(), "HISTORY");
                        }
                        // The entry stores the title, address, _id, current time, desktop mode
                        // flag and the JavaScript and DOM storage settings in force.
                        BookmarkEntry entry = new BookmarkEntry(tab_webview.getTitle(),
                                tab_webview.getUrl(), this._id, System.currentTimeMillis(), 0, 0,
                                !sharedPref.getString(domain + "_desktop", "").isEmpty(),
                                tab_webview.getSettings().getJavaScriptEnabled(),
                                tab_webview.getSettings().getDomStorageEnabled(), 0L);
                        bookmarkDatabase.addHistory(entry);
                        bookmarkDatabase.close();
                    }
                    
                    app_bar_title.setText(title);
                    app_bar_title_url.setText(tab_webview.getUrl());
                }
            }
            // The favicon comes from a public favicon service by the start address's domain,
            // scaled to 60 by 60, cached on disk, with a broken image drawable on failure.
            if (category_icon != null && domainName.equals(sharedPref.getString("domain", ""))) {
                try {
                    Glide.with(activity)
                            .load("https://www.google.com/s2/favicons?sz=64&domain="
                                    + AppHelper.getDomainName(url))
                            .override(60, 60)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.outline_broken_image_24)
                            .into(category_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // a custom view is already shown: hide it instead of showing the new one
        if (mCustomView != null) {
            onHideCustomView();
            return;
        }
        if (webview_actionbar != null) {
            webview_actionbar.setVisibility(View.GONE);
        }
        mCustomView = view;
        // Saved before the full screen flags below replace it, so onHideCustomView can restore it.
        mOriginalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        mCustomViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(mCustomView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Full screen content is forced to landscape and shown immersive, with the status and
        // navigation bars hidden.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static final int defaultFlags = 0;
}
