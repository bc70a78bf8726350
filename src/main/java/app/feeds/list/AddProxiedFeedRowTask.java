package app.feeds.list;

import app.util.AppHelper;

/**
 * UI-thread task appending a feed row; used when the feed link points to feedproxy.google.com.
 */
public final class AddProxiedFeedRowTask implements Runnable {

    @Override
    public final void run() {
        RssFragment fragment = this.fragment;
        String url = this.url;
        String title = this.title;
        String tag = this.tag;
        String newUrl = this.finalUrl;
        // Same row layout as AddFeedRowTask: id 0, url, title, tag, final URL, domain.
        fragment.matrixCursor.addRow(new Object[] { 0, url, title, tag, newUrl, AppHelper.getDomainName(newUrl) });
    }

    public AddProxiedFeedRowTask(RssFragment rssFragment, String url, String title, String tag, String finalUrl) {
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
