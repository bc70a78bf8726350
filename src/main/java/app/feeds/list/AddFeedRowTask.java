/*
 * UI-thread Runnable that appends one row to the fragment's matrixCursor, taking the domain column
 * from the URL. FeedLookupTask posts it for the first lookup when the parsed feed's link contains
 * feedproxy.google.com. The list shows the row only after a later refresh task swaps the cursor
 * in.
 */
package app.feeds.list;

import app.util.AppHelper;

public final class AddFeedRowTask implements Runnable {

    @Override
    public final void run() {
        // Row order is id, title, description, icon, URL, domain; the id is always 0.
        fragment.matrixCursor.addRow(new Object[] { 0, title, description, icon, url, AppHelper.getDomainName(url) });
    }

    public AddFeedRowTask(RssFragment rssFragment, String title, String description, String icon, String url) {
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
