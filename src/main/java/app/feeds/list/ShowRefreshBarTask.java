package app.feeds.list;

/**
 * Tiny UI-thread [Runnable] that makes the fragment's refresh bar
 * visible.
 */
public final class ShowRefreshBarTask implements Runnable {

    @Override
    public final void run() {
        // Visibility 0 is View.VISIBLE; must run on the UI thread.
        this.fragment.refresh_bar.setVisibility(0);
    }

    public ShowRefreshBarTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
