/*
 * Builds a bottom-sheet menu of browser actions that work on one of two web views: the
 * AdvancedWebView tab when it is non-null, otherwise the BrowserWebView. onCreateView inflates the
 * layout, picks that active view, snapshots its URL and wires each row to a handler, and most
 * handlers act on the view or on shared preferences before dismissing the sheet. Preference keys
 * carry state between screens: sp_invert holds the dark mode, "<domain>_desktop" holds the
 * per-site desktop choice, and show_history or show_bookmarks is set just after BrowserActivity is
 * started. Popup menu clicks come back through handleMenuItem together with the list title.
 */
package app.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.browser.database.BookmarkDatabase;
import app.browser.database.BookmarkEntry;
import app.browser.database.FaviconStore;
import app.browser.helper.BrowserDataManager;
import app.browser.helper.RenderingHelper;
import app.browser.tabs.BrowserWebView;
import app.browser.tabs.MessageUtils;
import app.util.AppHelper;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.browser.activity.Settings_Activity;

import im.delight.android.webview.AdvancedWebView;

import java.util.Objects;

public class WebViewSheet extends BottomSheetDialogFragment {

    /**
     * When non-null, this tab view takes priority, because every handler that touches a web view
     * checks it first and falls back to ninjaWebView only otherwise.
     */
    private final AdvancedWebView tab_webview;
    private final BrowserWebView ninjaWebView;
    /**
     * URL of the active view, captured once in onCreateView; the desktop, mobile, open-with, share
     * and refresh rows reuse this snapshot, while saveBookmark reads the view's URL again.
     */
    private String url;
    public Context context;
    private SharedPreferences sharedPref;
    /**
     * Prefix of the per-site preference key: for the domain "example.org" the desktop flag is
     * stored under "example.org_desktop".
     */
    private final String domain;
    /**
     * May be null; the refresh row shows it only when it is present.
     */
    private final ProgressBar refresh_bar;
    private final String homepage_url;


    public WebViewSheet(AdvancedWebView tab_webview, BrowserWebView ninjaWebView, String domain, ProgressBar refresh_bar, String homepage_url, String homepage_title, String initUrl) {
        this.tab_webview = tab_webview;
        this.ninjaWebView = ninjaWebView;
        this.domain = domain;
        this.refresh_bar = refresh_bar;
        this.homepage_url = homepage_url;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_sheet_webview, container, false);
        // context and sharedPref are assigned here, so every handler and helper below that reads
        // them depends on this view having been created first.
        context = requireContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        TextView dark_mode_text = view.findViewById(R.id.dark_mode_text);
        ImageView dark_mode_image = view.findViewById(R.id.dark_mode_image);
        LinearLayout open_homepage = view.findViewById(R.id.open_homepage);
        LinearLayout morelayout = view.findViewById(R.id.bottomsheet_webview_more);
        LinearLayout refreshLayout = view.findViewById(R.id.refresh_webview);
        LinearLayout settingsLayout = view.findViewById(R.id.settings_webview);
        LinearLayout previous_history = view.findViewById(R.id.previous_history_webview);
        LinearLayout containerLayout = view.findViewById(R.id.bottomsheet_webview_container);
        LinearLayout containerLayout2 = view.findViewById(R.id.bottomsheet_webview_container_2);
        LinearLayout darkModeLayout = view.findViewById(R.id.browser_dark);
        LinearLayout next_history_layout = view.findViewById(R.id.next_history_webview);
        LinearLayout shareLayout = view.findViewById(R.id.share_webview);
        LinearLayout bookmarks_layout = view.findViewById(R.id.bookmarks_webview);
        LinearLayout addBookmarkLayout = view.findViewById(R.id.add_bookmarks_webview);
        LinearLayout desktopLayout = view.findViewById(R.id.desktop_webview);
        LinearLayout open_with_webview = view.findViewById(R.id.open_with_webview);
        LinearLayout search_webview = view.findViewById(R.id.search_webview);
        LinearLayout mobile_webview = view.findViewById(R.id.mobile_webview);
        LinearLayout history = view.findViewById(R.id.history_webview);
        LinearLayout plugins = view.findViewById(R.id.plugins_settings_downloads);

        // With sp_invert false, which is the default, the row offers dark mode; once it is true
        // the row offers light mode, so the label always names the mode a tap would switch to.
        dark_mode_image.setImageResource(sharedPref.getBoolean("sp_invert", false) ? R.drawable.outline_light_mode_24 : R.drawable.outline_dark_mode_24);
        dark_mode_text.setText(sharedPref.getBoolean("sp_invert", false) ? R.string.light_mode : R.string.dark_mode);

        WebView webView;
        // For the tab view, search-on-site is hidden with INVISIBLE, which keeps its space in the
        // row, and the stored per-domain flag decides between the desktop and mobile rows; the
        // other view reports its own mode through isDesktopMode().
        if (tab_webview != null) {
            search_webview.setVisibility(View.INVISIBLE);
            // Only the exact stored value "1" counts here; when it is present the mobile row
            // replaces the desktop row.
            if (sharedPref.getString(domain + "_desktop", "").equals("1")) {
                mobile_webview.setVisibility(View.VISIBLE);
                desktopLayout.setVisibility(View.GONE);
            }
            webView = tab_webview;
        } else {
            if (ninjaWebView.isDesktopMode()) {
                mobile_webview.setVisibility(View.VISIBLE);
                desktopLayout.setVisibility(View.GONE);
            }
            webView = ninjaWebView;
        }
        // Read once when the sheet opens; WebView.getUrl() returns null if the view has no page
        // yet.
        url = webView.getUrl();

        // Back and forward do nothing when there is no history in that direction, but the sheet
        // closes either way.
        previous_history.setOnClickListener(v -> {
            if (tab_webview != null) {
                if (tab_webview.canGoBack()) tab_webview.goBack();
            } else {
                if (ninjaWebView.canGoBack()) ninjaWebView.goBack();
            }
            dismiss();
        });

        next_history_layout.setOnClickListener(v -> {
            if (tab_webview != null) {
                if (tab_webview.canGoForward()) tab_webview.goForward();
            } else {
                if (ninjaWebView.canGoForward()) ninjaWebView.goForward();
            }
            dismiss();
        });

        search_webview.setOnClickListener(new SearchOnSiteListener(this));

        open_homepage.setOnClickListener(v -> {
            if (tab_webview != null) {
                // A plain WebViewClient replaces the tab's current client before the homepage
                // loads, so later loads in this tab get the default client handling.
                tab_webview.setWebViewClient(new WebViewClient());
                tab_webview.loadUrl(homepage_url);
            } else {
                ninjaWebView.loadUrl(homepage_url);
            }
            dismiss();
        });

        desktopLayout.setOnClickListener(v -> {
            if (tab_webview != null) {
                // For the tab view the choice is saved per domain and the snapshot URL is reloaded
                // so the new mode applies at once; the other view hands the change to
                // toggleDesktopMode.
                sharedPref.edit().putString(domain + "_desktop", "1").apply();
                tab_webview.setDesktopMode(true);
                tab_webview.loadUrl(url);
            } else {
                ninjaWebView.toggleDesktopMode(true);
            }
            dismiss();
        });

        mobile_webview.setOnClickListener(v -> {
            if (tab_webview != null) {
                // Removing the key, rather than writing another value, returns the domain to
                // mobile, since both the visibility check and saveBookmark treat an absent key as
                // the empty default.
                sharedPref.edit().remove(domain + "_desktop").apply();
                tab_webview.setDesktopMode(false);
                tab_webview.loadUrl(url);
            } else {
                ninjaWebView.toggleDesktopMode(true);
            }
            dismiss();
        });

        plugins.setOnClickListener(new OpenDownloadsListener(this));

        // Hands the snapshot URL to whichever app handles ACTION_VIEW for it.
        open_with_webview.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            dismiss();
        });

        history.setOnClickListener(v -> {
            // startActivity only queues the launch, and apply() updates the in-memory preferences
            // at once, so show_history is already set by the time the new activity can read it.
            startActivity(new Intent(context, BrowserActivity.class));
            sharedPref.edit().putBoolean("show_history", true).apply();
            dismiss();
        });

        shareLayout.setOnClickListener(v -> {
            // Any exception while building or launching the share chooser is ignored, and the
            // sheet still closes.
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, url);
                context.startActivity(Intent.createChooser(intent, getString(R.string.share)));
            } catch (Exception e) { }
            dismiss();
        });

        darkModeLayout.setOnClickListener(this::toggleDarkMode);

        bookmarks_layout.setOnClickListener(v -> {
            // Same launch-then-flag order as the history row, here using show_bookmarks.
            startActivity(new Intent(context, BrowserActivity.class));
            sharedPref.edit().putBoolean("show_bookmarks", true).apply();
            dismiss();
        });

        settingsLayout.setOnClickListener(new SettingsClickListener(this));

        addBookmarkLayout.setOnClickListener(v -> {
            // saveBookmark receives both views and applies the same tab-first rule itself.
            saveBookmark(tab_webview, ninjaWebView);
            dismiss();
        });

        morelayout.setOnClickListener(new ToggleLayoutListener(containerLayout, containerLayout2));

        refreshLayout.setOnClickListener(v -> {
            // The progress bar is shown before the reload starts, and the URL loaded is the
            // snapshot after it passes through AppHelper.removeAnchor.
            if (refresh_bar != null) refresh_bar.setVisibility(View.VISIBLE);
            if (tab_webview != null) {
                tab_webview.loadUrl(AppHelper.removeAnchor(url));
            } else {
                ninjaWebView.loadUrl(AppHelper.removeAnchor(url));
            }
            dismiss();
        });

        return view;
    }

    public void toggleDarkMode(View v) {
        // Flips sp_invert; apply() updates the in-memory value at once, so the reads below already
        // see the new state.
        sharedPref.edit().putBoolean("sp_invert", !sharedPref.getBoolean("sp_invert", false)).apply();
        // The tab path rebuilds through AppHelper.refreshFragment, while the other path reapplies
        // rendering to the browser view and recolours the status bar itself.
        if (tab_webview != null)
            AppHelper.refreshFragment(requireActivity());
        else {
            RenderingHelper.initRendering(ninjaWebView, context);
            View view = requireActivity().getWindow().getDecorView();
            // For example, after switching to inverted (true) the bar uses default_color without
            // the light-status flag; switching back gives a white bar with dark icons through
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
            requireActivity().getWindow().setStatusBarColor(context.getColor(sharedPref.getBoolean("sp_invert", false) ? R.color.default_color : R.color.white));
            view.setSystemUiVisibility(sharedPref.getBoolean("sp_invert", false) ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        dismiss();
    }

    @Override
    public void onPause() {
        // Dismissing on pause means the sheet never outlives the host leaving the foreground, for
        // example when one of its own actions starts another activity.
        super.onPause();
        dismiss();
    }

    /**
     * Adds the current page unless it is already stored under "BOOKMARKS", in which case the error
     * message is shown. The desktop flag is the String the tab view writes under "<domain>_desktop".
     */
    private void saveBookmark(AdvancedWebView tab_webview, BrowserWebView ninjaWebView) {
        FaviconStore mFavicon = new FaviconStore(context);
        BookmarkDatabase mBookmark = new BookmarkDatabase(context);
        // The database must be open before checkUrl and is closed only at the end, after the
        // message has been shown.
        mBookmark.open(true);
        String url;
        if (tab_webview != null) {
            url = tab_webview.getUrl();
        } else {
            url = ninjaWebView.getUrl();
        }
        int toast;
        if (mBookmark.checkUrl(url, "BOOKMARKS")) {
            toast = R.string.app_error;
        } else {
            if (tab_webview != null) {
                // The favicon is stored against the URL before the entry is added; the title and
                // the JavaScript and DOM-storage flags come from the view's current settings, so
                // the bookmark records how the page was set up when it was saved.
                mFavicon.addFavicon(url, tab_webview.getFavicon());
                // The desktop argument is true for any non-empty stored value, not only for "1".
                mBookmark.addBookmark(new BookmarkEntry(tab_webview.getTitle(), url, "", 0L, 0, 2, !sharedPref.getString(domain + "_desktop", "").isEmpty(), tab_webview.getSettings().getJavaScriptEnabled(), tab_webview.getSettings().getDomStorageEnabled(), 11L));
            } else {
                mFavicon.addFavicon(url, ninjaWebView.getFavicon());
                mBookmark.addBookmark(new BookmarkEntry(ninjaWebView.getTitle(), url, "", 0L, 0, 2, !sharedPref.getString(domain + "_desktop", "").isEmpty(), ninjaWebView.getSettings().getJavaScriptEnabled(), ninjaWebView.getSettings().getDomStorageEnabled(), 11L));
            }
            toast = R.string.added_to_bookmarks;
        }
        MessageUtils.show(context, toast);
        mBookmark.close();
    }

    /**
     * Builds the bookmark or history popup menu; any title other than the bookmarks one gets the
     * history menu, shown anchored to the settings view.
     */
    private void showPopup(String title) {
        // The anchor view is looked up in the hosting activity's layout, not in this sheet's own
        // view.
        PopupMenu popupMenu = new PopupMenu(context, requireActivity().findViewById(R.id.settings));

        int menuItem;
        MenuInflater inflater;
        // Only the bookmarks title selects the bookmark menu; the home title, for example, falls
        // through to the history menu.
        if (title.equals(getString(R.string.album_title_bookmarks))) {
            menuItem = R.menu.menu_list_bookmark;
            inflater = popupMenu.getMenuInflater();
        } else {
            menuItem = R.menu.menu_list_history;
            inflater = popupMenu.getMenuInflater();
        }
        inflater.inflate(menuItem, popupMenu.getMenu());
        // The listener carries the title so that handleMenuItem can tell which list the click
        // applies to.
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this, title));
        popupMenu.show();
    }

    /**
     * Hides the first row group and shows the second; nothing here switches back to the first.
     */
    public static void showSecondContainer(LinearLayout containerLayout, LinearLayout containerLayout2, View v) {
        containerLayout.setVisibility(View.GONE);
        containerLayout2.setVisibility(View.VISIBLE);
    }

    private void openSettings(View v) {
        startActivity(new Intent(requireActivity(), Settings_Activity.class));
        dismiss();
    }

    /**
     * The cast needs the sheet to be hosted by BrowserActivity; any other context throws
     * ClassCastException.
     */
    private void searchOnSite(View v) {
        ((BrowserActivity) context).searchOnSite();
        dismiss();
    }

    private void openDownloads(View v) {
        // Starts the system downloads screen through the VIEW_DOWNLOADS action string.
        startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
        dismiss();
    }

    private void clearData(String title, DialogInterface dialog, int which) {
        // Only the title decides what is cleared: it is compared against the bookmarks and history
        // strings, and any other title clears nothing.
        if (title.equals(getString(R.string.album_title_bookmarks))) {
            BrowserDataManager.clearBookmark(context);
        } else if (title.equals(getString(R.string.album_title_history))) {
            BrowserDataManager.clearHistory(context);
        }
    }

    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Every path returns true, so each item counts as handled, including ids this method does not
     * recognise.
     */
    public boolean handleMenuItem(String title, MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

            builder.setMessage(R.string.hint_database);
            // Delete first asks for confirmation; clearing happens only in the positive button's
            // listener, which receives the same title.
            builder.setPositiveButton(R.string.app_ok, new ClearDataListener(this, title));
            builder.setNegativeButton(R.string.app_cancel, CancelDialogListener.INSTANCE);

            Dialog alertDialog = builder.create();
            alertDialog.show();
            // The window is fetched after show() and moved to the bottom of the screen;
            // requireNonNull throws if the dialog has no window.
            Window window = alertDialog.getWindow();
            Objects.requireNonNull(window);
            window.setGravity(Gravity.BOTTOM);
        } else if (item.getItemId() == R.id.menu_sortName) {
            if (title.equals(getString(R.string.album_title_bookmarks))) {
                sharedPref.edit().putString("sort_bookmark", "title").apply();
            } else if (title.equals(getString(R.string.album_title_home))) {
                sharedPref.edit().putString("sort_startSite", "title").apply();
            } else {
                return true;
            }
        } else if (item.getItemId() == R.id.menu_sortIcon) {
            // Sort by icon writes "time" to sort_bookmark whatever the title is.
            sharedPref.edit().putString("sort_bookmark", "time").apply();
        } else {
            return true;
        }
        return true;
    }
}
