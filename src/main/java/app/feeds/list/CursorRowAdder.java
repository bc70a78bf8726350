/*
 * Adds one search result row to the fragment's shared result cursor when run. The id column gets 0
 * and the last column gets the domain taken from the URL.
 */
package app.feeds.list;

import app.util.AppHelper;

public final class CursorRowAdder implements Runnable {
    public final RssFragment fragment;
    public final String title;
    public final String feedDescription;
    public final String icon;
    public final String url;

    public CursorRowAdder(RssFragment fragment, String title, String feedDescription, String icon, String url) {
        this.fragment = fragment;
        this.title = title;
        this.feedDescription = feedDescription;
        this.icon = icon;
        this.url = url;
    }

    @Override
    public final void run() {
        RssFragment fragment = this.fragment;
        String title = this.title;
        String feedDescription = this.feedDescription;
        String icon = this.icon;
        String url = this.url;
        // The six values must match the six columns of the cursor that a search click creates, in
        // order, or addRow rejects the row.
        fragment.matrixCursor.addRow(new Object[]{0, title, feedDescription, icon, url, AppHelper.getDomainName(url)});
    }
}
