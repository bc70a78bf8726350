/*
 * UI-thread Runnable that reports the outcome of a feed check. A non-null link means the feed
 * parsed, so an entry for the URL is appended to the "rss_feeds" preference and a "website added"
 * toast is shown. A null link shows the unsupported-URL toast and stores nothing.
 */
package app.feeds.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public final class FeedAddResultTask implements Runnable {

    @Override
    public final void run() {
        String link = this.link;
        String url = this.url;
        SharedPreferences prefs = this.prefs;
        Context context1 = this.context;
        int resId;
        if (link != null) {
            String domainValue = AppHelper.getDomainName(url);
            String feedsPrefs = prefs.getString("rss_feeds", "");
            // With domain d and URL u the appended text is d&spliters;u&spliters;d&delimiters;.
            // Adding the same URL twice stores two entries, and apply() writes asynchronously.
            prefs.edit()
                    .putString("rss_feeds", feedsPrefs + domainValue + "&spliters;" + url + "&spliters;" + domainValue + "&delimiters;")
                    .apply();
            resId = R.string.website_added;
        }
        else {
            resId = R.string.url_unsupported;
        }
        Toast.makeText(context1, context1.getString(resId), Toast.LENGTH_LONG).show();
    }

    public FeedAddResultTask(String link, String url, SharedPreferences prefs, Context context) {
        super();
        this.link = link;
        this.url = url;
        this.prefs = prefs;
        this.context = context;
    }

    public final String link;
    public final String url;
    public final SharedPreferences prefs;
    public final Context context;
}
