/*
 * Robolectric tests for the website tabs, their page menu, downloads, the Home history list and
 * the standalone browser. Each test drives real views and then checks what the shadows recorded:
 * the last URL a web view loaded, the next started intent, the latest toast or dialog, preferences
 * and database rows. The web views fetch nothing, so page events such as titles, errors, window
 * requests and page starts are invoked by hand on the clients the shadows hold. The helpers build
 * on each other: websites opens the first website tab, and sheet and click open that tab's page
 * menu on top of it.
 */
package fr.dalrovel.feedup;

import static fr.dalrovel.feedup.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.browser.database.BookmarkDatabase;
import app.browser.database.BookmarkEntry;
import app.browser.tabs.BrowserWebView;
import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.browser.activity.Settings_Activity;
import fr.dalrovel.feedup.shortcuts.ShortcutBrowserActivity;
import im.delight.android.webview.AdvancedWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static final String SITE = "https://www.youtube.com";

    @Before
    public void setUp() {
        // Every test starts from the state that TestSupport.installed() prepares, because tests
        // share preferences and database rows through TestSupport.
        installed();
    }

    /** Opens the website tabs and returns the first page (its root id is its position). */
    private static View websites(MainActivity a) {
        // Group "|1|" picks the website tabs, as HomeTest's openWebsitePlugin also shows. It has
        // to be written before navigate so that the pager builds website pages.
        prefs().edit().putString("group", "|1|").apply();
        navigate(a, R.id.nav_websites);
        // Tab pages take their pager position as their id, so id 0 is the first tab's root view.
        return a.findViewById(0);
    }

    private static AdvancedWebView web(View page) {
        return page.findViewById(R.id.tab_webview);
    }

    /** Opens the page menu of a website tab and returns its view. */
    private static View sheet(MainActivity a, View page) {
        // A new sheet is shown for each action, so no test depends on the sheet staying open after
        // an earlier tap.
        page.findViewById(R.id.open_button).performClick();
        // Lets the fragment transaction commit; before that, findFragmentByTag would still return
        // null.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ModalBottomSheetMore")).requireView();
    }

    private static void click(MainActivity a, View page, int id) {
        sheet(a, page).findViewById(id).performClick();
        idle();
    }

    private static void addHistory(String url, String tab) {
        // Writes one history row directly, timestamped now. The tab argument is stored as given,
        // and it is empty in homeHistoryListsAndReopensPages.
        BookmarkDatabase db = new BookmarkDatabase(app());
        db.open(true);
        db.addHistory(new BookmarkEntry("Page", url, tab, System.currentTimeMillis(), 0, 0, false, true, true, 0L));
        db.close();
    }

    // J36: the tab loads its plugin URL, saves the pages visited (in desktop mode too) and reopens on the last one
    @Test
    public void websiteTabLoadsSiteSavesHistoryAndReopensLastPage() {
        // Desktop mode is stored before the activity starts, so the tab's first load already uses
        // the desktop user agent, checked through its "X11" marker.
        prefs().edit().putString("youtube.com_desktop", "1").apply();
        MainActivity a = main();
        View page = websites(a);
        AdvancedWebView w = web(page);
        assertEquals(SITE, shadowOf(w).getLastLoadedUrl());
        assertTrue(w.getSettings().getUserAgentString().contains("X11"));

        ((EditText) a.findViewById(R.id.app_bar_title_url)).setText(SITE + "/watch?v=1");
        // The send button loads the text of the app bar's address field into the current tab.
        page.findViewById(R.id.send_url).performClick();
        assertEquals(SITE + "/watch?v=1", shadowOf(w).getLastLoadedUrl());
        // The history row is checked only after the title arrives; the pid column gives the tab
        // the visit was saved under.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "Video");
        String tab = query("SELECT pid FROM history WHERE url=?", SITE + "/watch?v=1");
        assertNotNull(tab);

        // A second activity on the same storage must reopen the tab on the last saved page,
        // "/watch?v=1", not on SITE.
        MainActivity b = main();
        AdvancedWebView again = web(websites(b));
        assertEquals(SITE + "/watch?v=1", shadowOf(again).getLastLoadedUrl());

        // a link followed on the page: the address field shows where the tab is now
        again.loadUrl(SITE + "/feed");
        // Once the title arrives for a page loaded inside the tab, the address field must show
        // that page's URL.
        shadowOf(again).getWebChromeClient().onReceivedTitle(again, "Feed");
        assertEquals(SITE + "/feed", ((EditText) b.findViewById(R.id.app_bar_title_url)).getText().toString());
    }

    // J36: a link for a new window opens its own address outside; Back steps over a chain of redirects
    @Test
    public void newWindowLinkOpensOutsideAndBackStepsOverRedirects() {
        MainActivity a = main();
        AdvancedWebView w = web(websites(a));
        // onCreateWindow takes the target address from the hit test result, so the anchor's URL
        // must be set first; the test then expects an outside VIEW intent carrying it.
        shadowOf(w).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/new"));
        shadowOf(w).getWebChromeClient().onCreateWindow(w, false, true, null);
        assertEquals("https://example.org/new", shadowOf(a).getNextStartedActivity().getDataString());

        // With back history allowed, three page starts in a row form a chain of redirects; one
        // Back press must call goBack twice to step over it.
        shadowOf(w).setCanGoBack(true);
        for (String page : new String[]{"/r1", "/r2", "/r3"}) shadowOf(w).getWebViewClient().onPageStarted(w, SITE + page, null);
        // the web view's own key handling is not simulated: its key listener takes the key
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(w, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(w, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(w).getGoBackInvocations());
    }

    // J36: a page error offers to reload the failed page; offline the tab shows error.html and the reload button
    @Test
    public void websiteTabShowsErrorPageAndReloads() {
        View online = websites(main());
        AdvancedWebView w = web(online);
        ((AdvancedWebView.Listener) shadowOf(w).getWebChromeClient()).onPageError(-2, "down", SITE + "/x");
        assertEquals("file:///android_asset/error.html", shadowOf(w).getLastLoadedUrl());
        // Reload must load the URL that failed, not the site's start page.
        online.findViewById(R.id.reload_webview).performClick();
        assertEquals(SITE + "/x", shadowOf(w).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline, so the next activity's tab loads
        // error.html instead of SITE and shows the reload button.
        shadowOf(cm).setActiveNetworkInfo(null);
        View page = websites(main());
        AdvancedWebView offline = web(page);
        View reload = page.findViewById(R.id.reload_webview);
        assertEquals("file:///android_asset/error.html", shadowOf(offline).getLastLoadedUrl());
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Reloading when offline goes back to the plugin URL and hides the button again.
        reload.performClick();
        assertEquals(SITE, shadowOf(offline).getLastLoadedUrl());
        assertEquals(View.GONE, reload.getVisibility());
    }

    // J37: the page menu's actions on the page itself (a bookmark added in desktop mode)
    @Test
    public void pageMenuActsOnThePage() {
        MainActivity a = main();
        View page = websites(a);
        AdvancedWebView w = web(page);
        // The "#b" fragment shows that refresh reloads the page without its fragment, giving SITE
        // + "/a".
        w.loadUrl(SITE + "/a#b");

        shadowOf(w).setCanGoBack(true);
        click(a, page, R.id.previous_history_webview);
        assertEquals(1, shadowOf(w).getGoBackInvocations());

        click(a, page, R.id.refresh_webview);
        assertEquals(SITE + "/a", shadowOf(w).getLastLoadedUrl());

        click(a, page, R.id.open_homepage);
        assertEquals(SITE, shadowOf(w).getLastLoadedUrl());

        w.loadUrl(SITE + "/c");
        // Switching to desktop stores "1" under the site key, changes the user agent and reloads
        // the current page "/c".
        click(a, page, R.id.desktop_webview);
        assertEquals("1", prefs().getString("youtube.com_desktop", null));
        assertTrue(w.getSettings().getUserAgentString().contains("X11"));
        assertEquals(SITE + "/c", shadowOf(w).getLastLoadedUrl());
        click(a, page, R.id.add_bookmarks_webview);
        assertEquals(a.getString(R.string.added_to_bookmarks), ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "/c", query("SELECT url FROM favorites"));
        // A second bookmark for the same URL is refused with the app_error toast, and the
        // favorites table keeps one row.
        click(a, page, R.id.add_bookmarks_webview);
        assertEquals(a.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("SELECT count(*) FROM favorites"));

        View menu = sheet(a, page);
        // In desktop mode the menu offers mobile_webview; tapping it removes the preference key
        // entirely rather than setting another value.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mobile_webview).getVisibility());
        menu.findViewById(R.id.mobile_webview).performClick();
        idle();
        assertFalse(prefs().contains("youtube.com_desktop"));
        assertFalse(w.getSettings().getUserAgentString().contains("X11"));

        // The dark toggle writes sp_invert, and the activity stays on the website destination.
        click(a, page, R.id.browser_dark);
        assertTrue(prefs().getBoolean("sp_invert", false));
        assertEquals(R.id.nav_websites, destination(a));
    }

    // J37: the page menu's actions that open other screens; the browser shows the bookmarks list
    @Test
    public void pageMenuOpensOtherScreens() {
        MainActivity a = main();
        View page = websites(a);
        web(page).loadUrl(SITE + "/v");

        click(a, page, R.id.open_with_webview);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(SITE + "/v", next.getDataString());

        click(a, page, R.id.share_webview);
        // Sharing goes through a chooser intent, and the real share intent is its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SITE + "/v", share.getStringExtra(Intent.EXTRA_TEXT));

        click(a, page, R.id.plugins_settings_downloads);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(a).getNextStartedActivity().getAction());

        click(a, page, R.id.settings_webview);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings_Activity.class.getName(), next.getComponent().getClassName());
        // Building Settings_Activity from the started intent checks that it puts a fragment in
        // android.R.id.content.
        assertNotNull(Robolectric.buildActivity(Settings_Activity.class, next).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content));

        click(a, page, R.id.history_webview);
        assertEquals(BrowserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("show_history", false));
        // The flag is cleared by hand so that the later bookmarks check is not affected by it.
        prefs().edit().remove("show_history").apply();

        // One bookmark is saved so that the list the browser shows has exactly one entry.
        click(a, page, R.id.add_bookmarks_webview);
        click(a, page, R.id.bookmarks_webview);
        next = shadowOf(a).getNextStartedActivity();
        assertTrue(prefs().getBoolean("show_bookmarks", false));
        BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        ListView list = b.findViewById(R.id.browser_list);
        assertEquals(View.VISIBLE, b.findViewById(R.id.browser_list_container).getVisibility());
        assertEquals(1, list.getCount());
        assertEquals(SITE + "/v", ((BookmarkEntry) list.getItemAtPosition(0)).getURL());
        // By the end of its setup, BrowserActivity has removed the show_bookmarks flag it was
        // opened with.
        assertFalse(prefs().contains("show_bookmarks"));
    }

    // J38: a download asks first, then goes to DownloadManager
    @Test
    public void downloadAsksThenEnqueues() {
        MainActivity a = main();
        AdvancedWebView w = web(websites(a));
        // The filename comes from the Content-Disposition argument; nothing is enqueued until the
        // dialog's positive button is pressed.
        shadowOf(w).getDownloadListener().onDownloadStart(SITE + "/f.pdf", "UA", "attachment; filename=f.pdf",
                "application/pdf", 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("f.pdf"));
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(a.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());
    }

    // J12: home lists the visited pages, reopens one, and opens the browser on its history
    @Test
    public void homeHistoryListsAndReopensPages() {
        // The history row is written before the activity starts, so Home lists it on its first
        // layout.
        addHistory("https://example.org/old", "");
        // The controller is kept so that Home can be paused and later restarted around the browser
        // visit.
        ActivityController<MainActivity> c = main(new Intent(app(), MainActivity.class));
        MainActivity a = c.get();
        ListView list = a.findViewById(R.id.history_listview);
        assertEquals(1, list.getCount());
        // Tapping the row opens its URL outside with a VIEW intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.org/old", next.getDataString());

        a.findViewById(R.id.home_history).performClick();
        next = shadowOf(a).getNextStartedActivity();
        // Home is stopped before the browser is shown, so restarting Home later makes it refresh
        // its list.
        c.pause().stop();
        ActivityController<BrowserActivity> bc = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        BrowserActivity b = bc.get();
        ListView history = b.findViewById(R.id.browser_list);
        assertEquals(View.VISIBLE, b.findViewById(R.id.browser_list_container).getVisibility());
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        // The browser's first tab is the first child of browser_container; tapping the history row
        // loads that row's URL there.
        BrowserWebView tab = (BrowserWebView) ((android.view.ViewGroup) b.findViewById(R.id.browser_container)).getChildAt(0);
        assertEquals("https://example.org/old", shadowOf(tab).getLastLoadedUrl());

        // back on Home, the page just visited is listed too
        shadowOf(tab).getWebViewClient().onPageFinished(tab, "https://example.org/new");
        bc.pause().stop();
        c.restart().start().resume();
        // Two seconds of idling let Home's delayed refresh run: the old row plus the new one gives
        // the count of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((ListView) a.findViewById(R.id.history_listview)).getCount());
    }

    // J13: the browser opens from home and from the shortcut, and loads a typed address
    @Test
    public void browserOpensFromHomeAndShortcutAndLoadsTypedAddress() {
        MainActivity a = main();
        a.findViewById(R.id.top_icon_browser).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The shortcut activity starts MainActivity with from_shortcut set, and MainActivity
        // started from that intent then starts BrowserActivity.
        ShortcutBrowserActivity s = Robolectric.buildActivity(ShortcutBrowserActivity.class).setup().get();
        Intent toMain = shadowOf(s).getNextStartedActivity();
        assertTrue(toMain.getBooleanExtra("from_shortcut", false));
        MainActivity m = main(toMain).get();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());

        BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        BrowserWebView tab = (BrowserWebView) ((android.view.ViewGroup) b.findViewById(R.id.browser_container)).getChildAt(0);
        EditText url = b.findViewById(R.id.browser_url);
        url.setText("example.org/page");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.org/page", shadowOf(tab).getLastLoadedUrl());
    }
}
