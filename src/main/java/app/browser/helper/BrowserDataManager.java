package app.browser.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.preference.PreferenceManager;

import app.browser.database.BookmarkDatabase;

/**
 * Search and browsing-data helpers of the browser.
 */
public final class BrowserDataManager {

    /**
     * Query URL of each search engine, in the order of R.array.setting_entries_search_engine,
     * whose index the "sp_search_engine" preference holds.
     */
    private static final String[] SEARCH_ENGINES = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.ecosia.org/search?q=",
            "https://duckduckgo.com/?q=",
    };

    private BrowserDataManager() {
    }

    private static String searchEngine(Context context) {
        // The preference holds the index as a string; the default "4" is the last engine, and only
        // 0 to 4 fit the array.
        int index = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sp_search_engine", "4"));
        return SEARCH_ENGINES[index];
    }

    /**
     * A typed address opens as it is (https:// is added when it has no scheme); any other text
     * becomes a search with the chosen engine.
     */
    public static String queryWrapper(Context context, String query) {
        String text = query.trim();
        // Full http, https, asset and about addresses are kept exactly as typed.
        if (URLUtil.isNetworkUrl(text) || URLUtil.isAssetUrl(text) || URLUtil.isAboutUrl(text)) {
            return text;
        }
        if (!text.contains(" ") && Patterns.WEB_URL.matcher(text).matches()) {
            return "https://" + text;
        }
        // Encoding keeps spaces, "&" and "#" in the text from breaking the query parameter.
        return searchEngine(context) + Uri.encode(text);
    }

    /**
     * Start page of the chosen search engine.
     */
    public static String homepage(Context context) {
        Uri uri = Uri.parse(searchEngine(context));
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * Each clear opens and closes its own connection.
     */
    private static void clear(Context context, String table) {
        BookmarkDatabase database = new BookmarkDatabase(context);
        database.open(true);
        database.clearTable(table);
        database.close();
    }

    public static void clearBookmark(Context context) {
        clear(context, "BOOKMARKS");
    }

    public static void clearHistory(Context context) {
        clear(context, "HISTORY");
    }
}
