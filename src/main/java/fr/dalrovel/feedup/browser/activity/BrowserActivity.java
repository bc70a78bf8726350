/*
 * Hosts several BrowserWebView tabs stacked in one FrameLayout, with only the current one visible,
 * and routes the address field, find bar, history or bookmarks list and tabs dialog to whichever
 * tab is current. onCreate wires the widgets and opens one tab on the intent's address or the
 * homepage, so currentTab is set before onResume, onPause or any listener uses it. Each tab's
 * clients report progress and the shown address only for the current tab, and they save every
 * finished network page to history. removeTab, hideTabView and showTab are the BrowserController
 * calls handed to TabItemView in the tabs dialog, and closing the last tab finishes the activity.
 */
package fr.dalrovel.feedup.browser.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.bottomsheet.WebViewSheet;
import app.browser.core.BrowserController;
import app.browser.core.Tab;
import app.browser.database.BookmarkDatabase;
import app.browser.database.BookmarkEntry;
import app.browser.helper.BrowserDataManager;
import app.browser.helper.RenderingHelper;
import app.browser.tabs.BrowserWebView;
import app.browser.tabs.TabItemView;
import app.core.common.browser.adapter.HistoryAdapter;
import app.util.AppHelper;

import fr.dalrovel.feedup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser: tabs of BrowserWebView, an address field, find on page, and the history or
 * bookmarks list when the "show_history" / "show_bookmarks" flag is set by the screen that opens
 * it. The page menu is WebViewSheet.
 */
public class BrowserActivity extends AppCompatActivity implements BrowserController {

    /**
     * Every open tab in the order it was added; removeTab falls back to the last element, which is
     * the newest remaining tab.
     */
    private final List<BrowserWebView> tabs = new ArrayList<>();
    /**
     * The visible tab, first set in onCreate through addTab and showTab; the listeners and
     * lifecycle methods all dereference it without a null check.
     */
    private BrowserWebView currentTab;
    private SharedPreferences sharedPref;
    private FrameLayout container;
    private EditText urlField;
    private Button tabsButton;
    private ProgressBar progressBar;
    private LinearLayout findBar;
    private EditText findText;
    /**
     * Text of the last search sent to the page, used to tell a repeated search from a new one;
     * closeFind resets it to empty.
     */
    private String lastFind = "";
    private LinearLayout listContainer;
    private TextView listTitle;
    private ListView listView;
    /**
     * Built anew each time the tabs dialog opens and kept so hideTabView can dismiss it; null
     * until the dialog is first opened.
     */
    private AlertDialog tabsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before setContentView so the inflated layout picks it up.
        AppHelper.onActivityCreateSetTheme(this, sharedPref);
        setContentView(R.layout.activity_browser);
        container = findViewById(R.id.browser_container);
        urlField = findViewById(R.id.browser_url);
        tabsButton = findViewById(R.id.browser_tabs);
        progressBar = findViewById(R.id.browser_progress);
        findBar = findViewById(R.id.browser_find);
        findText = findViewById(R.id.browser_find_text);
        listContainer = findViewById(R.id.browser_list_container);
        listTitle = findViewById(R.id.browser_list_title);
        listView = findViewById(R.id.browser_list);

        // typed text or an address, from the keyboard's action key
        urlField.setOnEditorActionListener((v, actionId, event) -> {
            AppHelper.hideKeyboard(this);
            // load also hides any open history or bookmarks list before loading in the current
            // tab.
            load(BrowserDataManager.queryWrapper(this, urlField.getText().toString()));
            return true;
        });
        tabsButton.setOnClickListener(v -> showTabView());
        // The sheet is built at click time, so it describes whichever tab is current at that
        // moment.
        findViewById(R.id.browser_menu).setOnClickListener(v -> new WebViewSheet(null, currentTab,
                AppHelper.getDomainName(currentTab.getUrl()), progressBar, BrowserDataManager.homepage(this),
                currentTab.getTitle(), currentTab.getUrl()).show(getSupportFragmentManager(), "ModalBottomSheetMore"));
        findText.setOnEditorActionListener((v, actionId, event) -> {
            String text = findText.getText().toString();
            // The same text sent again steps to the next match, while new text starts a fresh
            // search; for example "cat" then "cat" runs findAllAsync and then findNext(true).
            if (text.equals(lastFind)) {
                currentTab.findNext(true);
            } else {
                currentTab.findAllAsync(text);
                lastFind = text;
            }
            return true;
        });
        findViewById(R.id.browser_find_close).setOnClickListener(v -> closeFind());
        // Rows are the BookmarkEntry items from showList; tapping one loads its address in the
        // current tab and hides the list.
        listView.setOnItemClickListener((parent, view, position, id) ->
                load(((BookmarkEntry) parent.getItemAtPosition(position)).getURL()));

        Uri data = getIntent().getData();
        // An address in the launching intent opens in the first tab; without one, the homepage
        // opens.
        addTab(data != null ? data.toString() : BrowserDataManager.homepage(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the settings screen may have changed them
        for (BrowserWebView tab : tabs) applySettings(tab);
        // Only the current tab is resumed, matching onPause, which pauses only the current tab.
        currentTab.onResume();
        // Each flag is read once and removed so the list appears only once; if both are set,
        // history wins and the bookmarks flag stays for the next resume.
        if (sharedPref.getBoolean("show_history", false)) {
            sharedPref.edit().remove("show_history").apply();
            showList(false);
        } else if (sharedPref.getBoolean("show_bookmarks", false)) {
            sharedPref.edit().remove("show_bookmarks").apply();
            showList(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentTab.onPause();
        // Home lists the pages just visited when it comes back
        sharedPref.edit().putBoolean("fromBrowser", true).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hidden tabs are destroyed as well as the visible one, because each is still a live
        // WebView.
        for (BrowserWebView tab : tabs) tab.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the find bar, then the list, then the tab's own
        // history, and only then the activity.
        if (findBar.getVisibility() == View.VISIBLE) {
            closeFind();
        } else if (listContainer.getVisibility() == View.VISIBLE) {
            hideList();
        } else if (currentTab.canGoBack()) {
            currentTab.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * JavaScript follows sp_javascript, which defaults to on; this runs at tab creation and on
     * every resume, so a changed preference reaches all tabs.
     */
    private void applySettings(BrowserWebView tab) {
        tab.getSettings().setJavaScriptEnabled(sharedPref.getBoolean("sp_javascript", true));
        RenderingHelper.initRendering(tab, this);
    }

    private void addTab(String url) {
        BrowserWebView tab = new BrowserWebView(this);
        // DOM storage is switched on once, at creation; unlike the settings in applySettings, it
        // is not reapplied on resume.
        tab.getSettings().setDomStorageEnabled(true);
        applySettings(tab);
        tab.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Background tabs load silently, and only the current tab's address reaches the
                // field.
                if (view == currentTab) urlField.setText(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every tab, whether or not it is visible.
                saveHistory(tab, url);
            }
        });
        tab.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (view == currentTab) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
        // downloads go to the app that handles the address
        tab.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, length) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))));
        // The tab joins the list before showTab, so that showTab's loop leaves it as the only
        // visible tab and the tab count includes it.
        tabs.add(tab);
        container.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showTab(tab);
        tab.loadUrl(url);
    }

    private void saveHistory(BrowserWebView tab, String url) {
        // Nothing is saved when saveHistory, which defaults to on, is off, or when URLUtil does
        // not treat the address as http or https, such as an about: or file: page.
        if (!sharedPref.getBoolean("saveHistory", true) || !URLUtil.isNetworkUrl(url)) return;
        BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(this);
        bookmarkDatabase.open(true);
        // keep a single history entry per address
        if (bookmarkDatabase.checkUrl(url, "HISTORY")) bookmarkDatabase.deleteURL(url, "HISTORY");
        // The entry stores the tab's title at load end, the time in milliseconds, and the tab's
        // desktop, JavaScript and DOM storage settings.
        bookmarkDatabase.addHistory(new BookmarkEntry(tab.getTitle(), url, "", System.currentTimeMillis(), 0, 0,
                tab.isDesktopMode(), tab.getSettings().getJavaScriptEnabled(),
                tab.getSettings().getDomStorageEnabled(), 0L));
        bookmarkDatabase.close();
    }

    private void load(String url) {
        hideList();
        currentTab.loadUrl(url);
    }

    private void showList(boolean bookmarks) {
        BookmarkDatabase bookmarkDatabase = new BookmarkDatabase(this);
        bookmarkDatabase.open(false);
        List<BookmarkEntry> entries = bookmarks ? bookmarkDatabase.listBookmarks() : bookmarkDatabase.listHistory(true);
        bookmarkDatabase.close();
        listTitle.setText(bookmarks ? R.string.album_title_bookmarks : R.string.album_title_history);
        listView.setAdapter(new HistoryAdapter(this, entries));
        // The tab container and the list swap visibility here, and hideList swaps them back.
        container.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    private void hideList() {
        listContainer.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * In-page search, from the page menu.
     */
    public void searchOnSite() {
        findBar.setVisibility(View.VISIBLE);
        findText.requestFocus();
        AppHelper.showKeyboard(this, findText);
    }

    private void closeFind() {
        findBar.setVisibility(View.GONE);
        currentTab.clearMatches();
        lastFind = "";
        AppHelper.hideKeyboard(this);
    }

    private void showTabView() {
        LinearLayout tabList = new LinearLayout(this);
        tabList.setOrientation(LinearLayout.VERTICAL);
        tabsDialog = new AlertDialog.Builder(this)
                .setView(tabList)
                .setPositiveButton(R.string.add, (dialog, which) -> addTab(BrowserDataManager.homepage(this)))
                .create();
        for (BrowserWebView tab : tabs) {
            // Each row gets this activity as its BrowserController together with the dialog, so
            // its actions go through showTab, removeTab and hideTabView.
            TabItemView tabItemView = new TabItemView(this, tab, this, tabsDialog);
            String title = tab.getTitle();
            // A tab without a title yet, such as one still loading, is labelled with its address.
            tabItemView.setTabTitle(title == null || title.isEmpty() ? tab.getUrl() : title);
            if (tab == currentTab) tabItemView.activate();
            else tabItemView.deactivate();
            tabList.addView(tabItemView.getTabView());
        }
        tabsDialog.show();
    }

    @Override
    public void removeTab(Tab tab) {
        hideTabView();
        tabs.remove(tab);
        container.removeView((View) tab);
        ((WebView) tab).destroy();
        if (tabs.isEmpty()) {
            // With no tab left, the activity closes instead of showing an empty container.
            finish();
        } else {
            // Removing the current tab shows the newest remaining tab, and removing any other tab
            // keeps the current one. For example, with tabs A, B and C and C current, removing C
            // shows B, while removing A keeps C; showTab refreshes the count either way.
            showTab(tab == currentTab ? tabs.get(tabs.size() - 1) : currentTab);
        }
    }

    @Override
    public void hideTabView() {
        // Null until the tabs dialog has been opened once.
        if (tabsDialog != null) tabsDialog.dismiss();
    }

    @Override
    public void showTab(Tab tab) {
        // The other tabs are hidden rather than removed, so their pages stay loaded.
        for (BrowserWebView each : tabs) each.setVisibility(each == tab ? View.VISIBLE : View.GONE);
        currentTab = (BrowserWebView) tab;
        urlField.setText(currentTab.getUrl());
        tabsButton.setText(String.valueOf(tabs.size()));
        hideList();
    }
}
