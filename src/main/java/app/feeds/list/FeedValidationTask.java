package app.feeds.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.feed.UrlResolver;
import app.util.AppHelper;

import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;

import java.io.IOException;
import java.net.URL;

/**
 * Background [Runnable] that resolves the given URL through
 * [UrlResolver] and parses the resolved URL as a feed via Rome.
 * The feed's link (possibly null) is handed to a
 * [FeedAddResultTask] posted on the UI thread; on parse and I/O
 * errors it gets no link.
 */
public final class FeedValidationTask implements Runnable {

    @Override
    public final void run() {
        String url = this.url;
        Activity activity = this.activity;
        SharedPreferences prefs = this.prefs;
        Context context = this.context;
        try {
            // Resolving twice follows a further redirect from the first resolved URL.
            String resolved = UrlResolver.getFinalURL(url);
            String twiceResolved = UrlResolver.getFinalURL(resolved);
            final URL feedUrl = new URL(twiceResolved);
            // Network and parsing run here, so this task must stay off the UI thread.
            SyndFeed feed = AppHelper.readFeed(feedUrl);
            String link = feed.getLink();
            // The unresolved url is passed on, so the stored entry keeps what the user typed.
            activity.runOnUiThread(new FeedAddResultTask(link, url, prefs, context));
        }
        catch (FeedException feedException1) {
            // On a parse or I/O failure the result task gets no link, so the user is told the
            // address has no feed.
            feedException1.printStackTrace();
            activity.runOnUiThread(new FeedAddResultTask(null, url, prefs, context));
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
            activity.runOnUiThread(new FeedAddResultTask(null, url, prefs, context));
        }
    }

    public FeedValidationTask(String url, Activity activity, SharedPreferences prefs, Context context) {
        super();
        this.url = url;
        this.activity = activity;
        this.prefs = prefs;
        this.context = context;
    }

    public final String url;
    public final Activity activity;
    public final SharedPreferences prefs;
    public final Context context;
}
