/*
 * Both lookups run one after the other on the calling thread, each in its own try block, so a
 * failure on url still lets fallbackUrl be tried. Row and refresh tasks are posted in order, so
 * each refresh sees the row queued before it. Each added row records the once-resolved URL s
 * rather than the address Rome read. Each row also reuses the same title, description and icon.
 */
package app.feeds.list;

import android.app.Activity;

import app.feed.UrlResolver;
import app.util.AppHelper;

import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;

import java.io.IOException;
import java.net.URL;

/**
 * Background [Runnable] that resolves [url] and then [fallbackUrl]
 * through [UrlResolver] and parses each resolved URL as a feed via
 * Rome. For every feed that declares a link it posts a UI-thread
 * task appending a row to the fragment's cursor (a different task
 * when the link points to feedproxy.google.com), then refreshes the
 * adapter. Errors are only logged. In the end the refresh bar is
 * hidden.
 */
public final class FeedLookupTask implements Runnable {

    @Override
    public final void run() {
        try {
            String s = UrlResolver.getFinalURL(url);
            // Rome parses the result of resolving s a second time, while the row keeps s.
            String twiceResolved = UrlResolver.getFinalURL(s);
            final URL url2 = new URL(twiceResolved);
            SyndFeed syndFeed = AppHelper.readFeed(url2);
            String url1 = syndFeed.getLink();
            // A feed with no link adds no row and posts no refresh, though the refresh bar is
            // still hidden at the end.
            if (url1 != null) {
                {
                    if (!url1.contains("feedproxy.google.com")) {
                        fragment.activity.runOnUiThread(new CursorRowAdder(fragment, title, description, icon, s));
                    }
                    else {
                        fragment.activity.runOnUiThread(new AddFeedRowTask(fragment, title, description, icon, s));
                    }
                }
                fragment.activity.runOnUiThread(new RefreshAdapterTask(fragment));
            }
        } catch (FeedException feedException1) {
            feedException1.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (StringIndexOutOfBoundsException stringOutOfBoundException) {
            stringOutOfBoundException.printStackTrace();
        }

        try {
            String s = UrlResolver.getFinalURL(fallbackUrl);
            // fallbackUrl is resolved once for s and once more for url2. Both start from
            // fallbackUrl, so neither is a second pass over the other.
            String url2 = UrlResolver.getFinalURL(fallbackUrl);
            final URL url2site = new URL(url2);
            SyndFeed syndFeed = AppHelper.readFeed(url2site);
            String url1 = syndFeed.getLink();
            if (url1 != null) {
                Activity activity;
                if (!url1.contains("feedproxy.google.com")) {
                    activity = fragment.activity;
                    activity.runOnUiThread(new AddSecondFeedRowTask(fragment, title, description, icon, s));
                }
                else {
                    activity = fragment.activity;
                    activity.runOnUiThread(new AddProxiedFeedRowTask(fragment, title, description, icon, s));
                }
                // Posted after the row task, so the swap and notify include the fallback row.
                fragment.activity.runOnUiThread(new RefreshAdapterAfterSecondFeedTask(fragment));
            }
        } catch (FeedException feedException1) {
            feedException1.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (StringIndexOutOfBoundsException stringOutOfBoundException) {
            stringOutOfBoundException.printStackTrace();
        }

        // Posted last, after every row and refresh task from both lookups, so the bar hides only
        // after both have finished or failed.
        fragment.activity.runOnUiThread(new HideRefreshBarTask(fragment));
    }

    /**
     * url drives the first lookup and fallbackUrl the second. The same title, description and icon
     * go into every row this task adds.
     */
    public FeedLookupTask(RssFragment rssFragment, String url, String title, String description, String icon, String fallbackUrl) {
        super();
        this.fragment = rssFragment;
        this.url = url;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.fallbackUrl = fallbackUrl;
    }

    public final RssFragment fragment;
    public final String url;
    public final String title;
    public final String description;
    public final String icon;
    public final String fallbackUrl;
}
