package app.feeds.list;

public final class HideRefreshBarTask implements Runnable {

    @Override
    public final void run() {
        // Visibility 4 is View.INVISIBLE, so the bar keeps its layout space.
        this.fragment.refresh_bar.setVisibility(4);
    }

    public HideRefreshBarTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
