/*
 * UI-thread Runnable that appends one row to the fragment's matrixCursor. FeedLookupTask posts it
 * for the fallback URL when the parsed feed's link contains feedproxy.google.com.
 * RefreshAdapterAfterSecondFeedTask then pushes the cursor to the adapter.
 */
package app.feeds.list;

import app.util.AppHelper;

public final class AddProxiedFeedRowTask implements Runnable {

    @Override
    public final void run() {
        // Same row layout as AddFeedRowTask: id 0, title, description, icon, URL, domain.
        fragment.matrixCursor.addRow(new Object[] { 0, title, description, icon, url, AppHelper.getDomainName(url) });
    }

    public AddProxiedFeedRowTask(RssFragment rssFragment, String title, String description, String icon, String url) {
        super();
        this.fragment = rssFragment;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.url = url;
    }

    public final RssFragment fragment;
    public final String title;
    public final String description;
    public final String icon;
    public final String url;
}
