package app.feeds.list;

import android.view.View;

public final class HideRefreshBarTask implements Runnable {

    @Override
    public final void run() {
        // INVISIBLE, not GONE, so the bar keeps its layout space.
        this.fragment.refresh_bar.setVisibility(View.INVISIBLE);
    }

    public HideRefreshBarTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
