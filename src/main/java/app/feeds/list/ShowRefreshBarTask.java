package app.feeds.list;

import android.view.View;

/**
 * Tiny UI-thread [Runnable] that makes the fragment's refresh bar
 * visible.
 */
public final class ShowRefreshBarTask implements Runnable {

    @Override
    public final void run() {
        // Must run on the UI thread.
        this.fragment.refresh_bar.setVisibility(View.VISIBLE);
    }

    public ShowRefreshBarTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
