package app.feeds.list;

import app.util.AppHelper;

/**
 * UI-thread task appending one feed row to the fragment's matrix cursor.
 */
public final class AddFeedRowTask implements Runnable {

    @Override
    public final void run() {
        RssFragment fragment = this.fragment;
        String url = this.url;
        String title = this.title;
        String tag = this.tag;
        String newUrl = this.finalUrl;
        // Row order is id, url, title, tag, final URL, domain; the id is always 0.
        fragment.matrixCursor.addRow(new Object[] { 0, url, title, tag, newUrl, AppHelper.getDomainName(newUrl) });
    }

    public AddFeedRowTask(RssFragment rssFragment, String url, String title, String tag, String finalUrl) {
        super();
        this.fragment = rssFragment;
        this.url = url;
        this.title = title;
        this.tag = tag;
        this.finalUrl = finalUrl;
    }

    public final RssFragment fragment;
    public final String url;
    public final String title;
    public final String tag;
    public final String finalUrl;
}
