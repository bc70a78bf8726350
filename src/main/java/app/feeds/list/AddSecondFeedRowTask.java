/*
 * UI-thread Runnable that FeedLookupTask posts for the fallback URL when the parsed feed's link
 * does not contain feedproxy.google.com. It appends one row to the fragment's matrixCursor.
 */
package app.feeds.list;

import app.util.AppHelper;

public final class AddSecondFeedRowTask implements Runnable {

    @Override
    public final void run() {
        // Columns are id 0, title, description, icon, URL and the domain taken from that URL.
        fragment.matrixCursor.addRow(new Object[] { 0, title, description, icon, url, AppHelper.getDomainName(url) });
    }

    public AddSecondFeedRowTask(RssFragment rssFragment, String title, String description, String icon, String url) {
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
