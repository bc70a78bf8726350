/*
 * Shows the user's saved feeds and lets them add new ones, either by searching a remote feed
 * directory or by typing a feed address. A search runs on a background thread. It fetches JSON
 * results, derives a feed URL and a website URL for each entry, and starts one lookup thread per
 * entry; those threads post their row, adapter and refresh-bar changes with runOnUiThread. Saved
 * feeds live in one preference string, each entry closed by a delimiter token, and displayFeeds
 * reads it back into a second cursor. The static check field keeps the last started background
 * thread so back can interrupt it.
 */
package app.feeds.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;

import app.feed.UrlResolver;
import app.util.AppHelper;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssFragment extends Fragment {


    public View root;
    public ListView listView;
    public ListView listViewFeeds;
    /**
     * Adapter for the search result list; swapCursor on it is how a newly created matrixCursor
     * becomes visible.
     */
    public RssFeedAdapter adapter;
    /**
     * Backs the search result list. A search click replaces it with a new cursor, and result rows
     * are appended to it from tasks posted to the UI thread.
     */
    public MatrixCursor matrixCursor;
    /**
     * Rebuilt from the rss_feeds preference on every displayFeeds call.
     */
    public MatrixCursor matrixCursorFeeds;
    public Context context;
    public Activity activity;
    public ProgressBar refresh_bar;
    /**
     * Static, so it is shared by every instance. Each new lookup overwrites it, so an interrupt
     * reaches only the most recently started thread.
     */
    private static Thread check;
    /**
     * Used as the _id of every saved-feed row and as the default for back_to, so a stored 0 counts
     * as no target.
     */
    public static final int NONE = 0;


    /**
     * Blocks on network I/O, so it must run off the UI thread; the search click starts it on a new
     * thread.
     */
    public void searchFeeds(String query) {
        String locale = "en";
        BufferedReader reader = null;
        HttpURLConnection c = null;

        // Any device language with code fr, whatever its country, selects fr_FR; every other
        // language selects en.
        String def = Locale.getDefault().getLanguage();

        if (def.equals("fr")) {
            locale = "fr_FR";
        }

        try {
            // The query is encoded as UTF-8 form data, e.g. tech news becomes tech+news;
            // String.valueOf turns a null query into the text null.
            c = (HttpURLConnection) new URL("https://cloud.feedly.com/v3/search/feeds/?locale=" + locale + "&query=" + URLEncoder.encode(String.valueOf(query), "UTF-8")).openConnection();
            c.connect();
            InputStream in = c.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            // only the last line of the response is kept
            String response = "";
            String line;
            while ((line = reader.readLine()) != null) {
                response = line;
            }
            JSONObject jsonObject = new JSONObject(response);
            // A body without a results array throws JSONException and takes the error path below.
            JSONArray result = jsonObject.getJSONArray("results");
            // Each lookup hides the refresh bar when done; with no result none starts.
            if (result.length() == 0) activity.runOnUiThread(new HideRefreshBarTask(this));
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                String feedUrl = object.getString("feedId").contains("feeds.feedburner.com") ? object.getString("feedId").replace("feed/http", "http") + "?format=xml" : object.getString("feedId").replace("feed/http", "http");
                // The website URL is taken as given, and gets ?format=xml only when it contains
                // the same host.
                String websiteUrl = object.getString("website").contains("feeds.feedburner.com") ? object.getString("website") + "?format=xml" : object.getString("website");
                String websiteName = object.getString("title");
                // The icon is optional: a missing visualUrl leaves it as an empty string instead
                // of failing the entry.
                String websiteIcon = "";
                try {
                    websiteIcon = object.getString("visualUrl");
                } catch (JSONException ignored) {
                }
                // Unlike the icon, a missing description throws and ends the whole loop; lookup
                // threads already started for earlier entries keep running.
                String description = object.getString("description");
                // Every entry gets its own thread, so all entries are looked up in parallel.
                check = new Thread(new FeedLookupTask(this, feedUrl, websiteName, description, websiteIcon, websiteUrl));
                check.start();

            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            activity.runOnUiThread(new HideRefreshBarTask(this));
            activity.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_LONG).show());
        } finally {
            if (c != null) {
                c.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Splits the stored string on the delimiter token. String.split drops trailing empty pieces
     * and the loop skips any other empty piece, so an unset preference gives an empty list. Each
     * whole entry, inner separators included, goes into the url column.
     */
    private void displayFeeds(SharedPreferences prefs, ListView listView) {
        String[] array = prefs.getString("rss_feeds", "").split("&delimiters;");
        matrixCursorFeeds = new MatrixCursor(new String[]{"_id", "url"});
        for (String a : array) {
            if (!a.isEmpty()) {
                matrixCursorFeeds.addRow(new Object[]{NONE, a});
            }
        }
        listView.setAdapter(null);
        // A fresh adapter is built on each call, so the list always shows the cursor just rebuilt.
        ResourceCursorAdapter adapter = new FeedListAdapter(context, R.layout.model_item_feeds, matrixCursorFeeds, 1);
        listView.setAdapter(adapter);
        adapter.swapCursor(matrixCursorFeeds);
        adapter.notifyDataSetChanged();
    }



    private void showAddFeedPanel(SharedPreferences prefs, LinearLayout feedsRssContainer, LinearLayout searchRssContainer, EditText rssSearchField, ImageView searchFeedsBtn, ImageView imvBack, View feedBackground) {
        // The stored string is split to count saved feeds. Five feeds give five pieces, so without
        // the purchase flag the pro dialog appears; four feeds open the search panel. An empty
        // preference still splits into one piece.
        if (prefs.getString("rss_feeds", "").split("&delimiters;").length >= 5 && !MainActivity.PURCHASED) {
            AppHelper.showProDialogNeeded(getActivity(), prefs, getString(R.string.pro_needed_for_more_feeds));
        } else {
            feedsRssContainer.setVisibility(View.GONE);
            searchRssContainer.setVisibility(View.VISIBLE);
            // Focus is requested before the keyboard is shown, so the keyboard attaches to the
            // search field.
            rssSearchField.requestFocus();
            AppHelper.showKeyboard(activity, rssSearchField);
            searchFeedsBtn.setVisibility(View.INVISIBLE);
            imvBack.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Done acts like pressing the search button. Returning true marks the action as handled; any
     * other action returns false so the editor's default handling runs.
     */
    private boolean onSearchImeAction(ImageButton searchBtn, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            searchBtn.performClick();
            AppHelper.hideKeyboard(activity);
            return true;
        }
        return false;
    }





    /**
     * Makes two independent attempts, first with the feed URL and then with the website URL, and
     * may post a result row for each. It blocks on the network, so it needs a background thread.
     */
    private void resolveFeedUrls(String feedUrl, String websiteName, String feedDescription, String websiteIcon, String websiteUrl) {
        try {
            // The address is resolved once and the result resolved again before the feed is read;
            // the once-resolved URL is what goes into the row.
            String finalFeedURL = UrlResolver.getFinalURL(feedUrl);
            URL url = new URL(UrlResolver.getFinalURL(finalFeedURL));
            SyndFeed feed = AppHelper.readFeed(url);
            String redirectUrl = feed.getLink();
            // A feed that parses but has no link adds no row and no refresh.
            if (redirectUrl != null) {
                // The feed's link decides which row task is posted: one for links that contain the
                // checked proxy host and another for all others.
                if (!redirectUrl.contains("feedproxy.google.com"))
                    activity.runOnUiThread(new CursorRowAdder(this, websiteName, feedDescription, websiteIcon, finalFeedURL));
                else
                    activity.runOnUiThread(new AddFeedRowTask(this, websiteName, feedDescription, websiteIcon, finalFeedURL));
                activity.runOnUiThread(new RefreshAdapterTask(this));
            }
        } catch (IOException | StringIndexOutOfBoundsException | FeedException e) {
            e.printStackTrace();
        }
        // Runs even when the first attempt threw, because each attempt catches its own errors.
        try {
            String finalUrl = UrlResolver.getFinalURL(websiteUrl);
            URL url = new URL(UrlResolver.getFinalURL(websiteUrl));
            SyndFeed feed = AppHelper.readFeed(url);
            String redirectUrl = feed.getLink();
            if (redirectUrl != null) {
                if (!redirectUrl.contains("feedproxy.google.com"))
                    activity.runOnUiThread(new AddSecondFeedRowTask(this, websiteName, feedDescription, websiteIcon, finalUrl));
                else
                    activity.runOnUiThread(new AddProxiedFeedRowTask(this, websiteName, feedDescription, websiteIcon, finalUrl));
                activity.runOnUiThread(new RefreshAdapterAfterSecondFeedTask(this));
            }
        } catch (IOException | StringIndexOutOfBoundsException | FeedException e) {
            e.printStackTrace();
        }
        // Reached after both attempts when their failures are of the caught types, so the refresh
        // bar is hidden once per lookup.
        activity.runOnUiThread(new HideRefreshBarTask(this));
    }

    /**
     * Builds the same request, parsing and per-entry lookup threads as searchFeeds, and likewise
     * must be called off the UI thread.
     */
    private void searchFeedsWorker(String query) {
        String locale = "en";
        BufferedReader reader = null;
        HttpURLConnection c = null;
        String def = Locale.getDefault().getLanguage();
        if (def.equals("fr")) {
            locale = "fr_FR";
        }
        try {
            c = (HttpURLConnection) new URL("https://cloud.feedly.com/v3/search/feeds/?locale=" + locale + "&query=" + URLEncoder.encode(String.valueOf(query), "UTF-8")).openConnection();
            c.connect();
            InputStream in = c.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            // only the last line of the response is kept
            String response = "";
            String line;
            while ((line = reader.readLine()) != null) {
                response = line;
            }
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("results");
            // Each lookup hides the refresh bar when done; with no result none starts.
            if (result.length() == 0) activity.runOnUiThread(new HideRefreshBarTask(this));
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                String feedUrl = object.getString("feedId").contains("feeds.feedburner.com") ? object.getString("feedId").replace("feed/http", "http") + "?format=xml" : object.getString("feedId").replace("feed/http", "http");
                String websiteUrl = object.getString("website").contains("feeds.feedburner.com") ? object.getString("website") + "?format=xml" : object.getString("website");
                String websiteName = object.getString("title");
                String websiteIcon = "";
                try {
                    websiteIcon = object.getString("visualUrl");
                } catch (JSONException ignored) {
                }
                String description = object.getString("description");
                check = new Thread(new FeedLookupTask(this, feedUrl, websiteName, description, websiteIcon, websiteUrl));
                check.start();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            activity.runOnUiThread(new HideRefreshBarTask(this));
            activity.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_LONG).show());
        } finally {
            if (c != null) {
                c.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The new six-column cursor, which includes domain, is assigned before the search thread
     * starts, so rows from this search land in it.
     */
    private void onSearchClicked(EditText rssSearchField, View view) {
        activity.runOnUiThread(new ShowRefreshBarTask(this));
        AppHelper.hideKeyboard(activity);
        String query = rssSearchField.getText().toString();
        matrixCursor = new MatrixCursor(new String[]{"_id", "title", "description", "icon", "url", "domain"});
        new Thread(() -> searchFeeds(query)).start();
    }

    private void onRssDialogClicked(SharedPreferences prefs, View view) {
        showRSSDialog(prefs, activity, context);
    }

    /**
     * Interrupts the last background thread, then chooses where back leads: a saved back_to target
     * first, otherwise out of the search panel, otherwise to the plugins screen.
     */
    private void onBackClicked(ImageView imvBack, ImageView searchFeedsBtn, SharedPreferences prefs, LinearLayout searchRssContainer, LinearLayout feedsRssContainer, View feedBackground) {
        if (check != null) {
            check.interrupt();
        }
        imvBack.setVisibility(View.VISIBLE);
        searchFeedsBtn.setVisibility(View.GONE);
        // A target saved in back_to wins over every other back behaviour.
        int back = prefs.getInt("back_to", NONE);
        if (back != NONE) {
            // Navigation errors are swallowed so the preference is still removed, which means a
            // saved target is used at most once.
            try {
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(back);
            } catch (Exception ignored) {
            }
            prefs.edit().remove("back_to").apply();
        } else {
            // Leaving the search panel re-reads the preference, so feeds added while searching
            // show up in the saved list.
            if (searchRssContainer.getVisibility() == View.VISIBLE) {
                AppHelper.hideKeyboard(activity);
                searchRssContainer.setVisibility(View.GONE);
                feedsRssContainer.setVisibility(View.VISIBLE);
                displayFeeds(prefs, listViewFeeds);
            } else {
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_plugins);
            }
        }
    }

    private void showRefreshBar() {
        refresh_bar.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one result row whose sixth value is the domain taken from url; the cursor must be one
     * of the six-column cursors a search click creates.
     */
    private void addSearchResultFirst(String title, String description, String icon, String url) {
        matrixCursor.addRow(new Object[]{0, title, description, icon, url, AppHelper.getDomainName(url)});
    }

    private void addSearchResultSecond(String title, String description, String icon, String url) {
        matrixCursor.addRow(new Object[]{0, title, description, icon, url, AppHelper.getDomainName(url)});
    }

    /**
     * Needed because each search replaces matrixCursor with an object the adapter has not seen
     * yet.
     */
    private void refreshSearchAdapter() {
        adapter.swapCursor(matrixCursor);
        adapter.notifyDataSetChanged();
    }

    private void addSearchResultThird(String title, String description, String icon, String url) {
        matrixCursor.addRow(new Object[]{0, title, description, icon, url, AppHelper.getDomainName(url)});
    }

    private void addSearchResultFourth(String title, String description, String icon, String url) {
        matrixCursor.addRow(new Object[]{0, title, description, icon, url, AppHelper.getDomainName(url)});
    }

    private void refreshSearchAdapterAgain() {
        adapter.swapCursor(matrixCursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space, so the views around it do not
     * shift.
     */
    private void hideRefreshBar() {
        refresh_bar.setVisibility(View.INVISIBLE);
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void addFeedResult(String redirectUrl, String rssUrl, SharedPreferences prefs, Context context) {
        int text;
        if (redirectUrl != null) {
            String domain = AppHelper.getDomainName(rssUrl);
            String rssFeeds = prefs.getString("rss_feeds", "");
            // Appends to the stored string without checking for an existing entry, so adding the
            // same feed twice stores it twice.
            prefs.edit().putString("rss_feeds", rssFeeds + domain + "&spliters;" + rssUrl + "&spliters;" + domain + "&delimiters;").apply();
            text = R.string.website_added;
        } else
            text = R.string.url_unsupported;

        // Shows a Toast, so it must be called on a thread with a Looper, such as the UI thread.
        Toast.makeText(context, context.getString(text), Toast.LENGTH_LONG).show();
    }

    /**
     * Does blocking network I/O, so it needs a background thread; its only UI change is the result
     * task posted with runOnUiThread.
     */
    public static void validateFeed(String url, Activity activity, SharedPreferences prefs, Context context) {
        try {
            // The typed address is resolved and the result resolved again before the feed is read.
            URL feedUrl = new URL(UrlResolver.getFinalURL(UrlResolver.getFinalURL(url)));
            SyndFeed feed = AppHelper.readFeed(feedUrl);
            String redirectUrl = feed.getLink();
            // A feed that parses but has no link reaches the result task with null, the same as a
            // failure.
            activity.runOnUiThread(new FeedAddResultTask(redirectUrl, url, prefs, context));
        } catch (FeedException | IOException e) {
            e.printStackTrace();
            // without a link the user is told the address has no feed
            activity.runOnUiThread(new FeedAddResultTask(null, url, prefs, context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_rss, container, false);
        // Kept in fields because background threads and posted tasks need them after onCreateView
        // returns.
        activity = requireActivity();
        context = requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        listView = root.findViewById(R.id.rss_list);
        listView.setDivider(null);
        listView.setEmptyView(root.findViewById(R.id.empty));
        // Starts with five columns; the first search click replaces it with a six-column cursor
        // that includes domain.
        matrixCursor = new MatrixCursor(new String[]{"_id", "title", "description", "icon", "url"});
        adapter = new RssFeedAdapter(context, R.layout.model_item_rss, matrixCursor, 1);
        listView.setAdapter(adapter);

        listViewFeeds = root.findViewById(R.id.feeds_rss_list);
        listViewFeeds.setDivider(null);
        // Both lists use the same empty view.
        listViewFeeds.setEmptyView(root.findViewById(R.id.empty));
        displayFeeds(prefs, listViewFeeds);

        EditText rssSearchField = root.findViewById(R.id.rss_search_field);
        ImageView imvBack = root.findViewById(R.id.imv_back);
        ImageView addFeedsBtn = root.findViewById(R.id.search_feeds);
        ImageView rssDialogBtn = root.findViewById(R.id.add_feeds);
        LinearLayout searchRssContainer = root.findViewById(R.id.search_rss_container);
        LinearLayout feedsRssContainer = root.findViewById(R.id.feeds_rss_container);
        ImageButton searchBtn = root.findViewById(R.id.search_rss_icon);
        refresh_bar = root.findViewById(R.id.refresh_bar);

        addFeedsBtn.setOnClickListener(new AddFeedClickListener(this, prefs, feedsRssContainer, searchRssContainer,rssSearchField, addFeedsBtn,rssDialogBtn));

        // With the plugins preference set, the action bar holding the add buttons is hidden.
        if (prefs.getBoolean("plugins", false)) {
            LinearLayout rssActionBar = root.findViewById(R.id.rss_action_bar);
            rssActionBar.setVisibility(View.GONE);
        }

        rssSearchField.setOnEditorActionListener(new ImeSubmitListener(this, searchBtn));
        searchBtn.setOnClickListener(new SearchClickListener(this, rssSearchField));

        rssDialogBtn.setOnClickListener(new ShowRssDialogListener(this, prefs));

        // Interrupts the last background thread, shows the search-feeds button again and hides the
        // manual-add button before choosing where back leads. The choice follows the same back_to,
        // search-panel and plugins order as onBackClicked.
        imvBack.setOnClickListener(v -> {
            if (check != null) {
                check.interrupt();
            }
            addFeedsBtn.setVisibility(View.VISIBLE);
            rssDialogBtn.setVisibility(View.GONE);
            int back = prefs.getInt("back_to", NONE);
            if (back != NONE) {
                try {
                    Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(back);
                } catch (Exception ignored) {
                }
                prefs.edit().remove("back_to").apply();
            } else {
                if (searchRssContainer.getVisibility() == View.VISIBLE) {
                    AppHelper.hideKeyboard(activity);
                    searchRssContainer.setVisibility(View.GONE);
                    feedsRssContainer.setVisibility(View.VISIBLE);
                    displayFeeds(prefs, listViewFeeds);
                } else {
                    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_plugins);
                }
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is dropped and the saved-feed list is detached from its adapter when the
        // view goes away.
        root = null;
        listViewFeeds.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses, so it does not stay open over the next
        // screen.
        AppHelper.hideKeyboard(activity);
    }

    public void showRSSDialog(SharedPreferences prefs, Activity activity, Context context) {
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_link, null);

        // The dark dialog style is used only when the theme preference is true.
        int theme = prefs.getBoolean("theme", false) ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, theme);
        alertDialog.setTitle(R.string.add_rss_feed_manually);
        alertDialog.setView(dialogLayout);
        EditText editText = dialogLayout.findViewById(R.id.url);
        editText.requestFocus();
        AppHelper.showKeyboard(context, editText);
        alertDialog.setNegativeButton(R.string.cancel, DismissDialogListener.INSTANCE);
        alertDialog.setPositiveButton(R.string.submit, (dialog, which) -> {
            String url = editText.getText().toString();
            // isValidUrl checks only the form of the address; whether it really is a feed is
            // decided by the background validation.
            if (URLUtil.isValidUrl(url)) {
                // Stored in check so the back button can interrupt this validation too.
                check = new Thread(new FeedValidationTask(url, activity, prefs, context));
                check.start();
            } else {
                Toast.makeText(context, context.getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.show();
    }
}
