/*
 * UI-thread Runnable posted by FeedLookupTask after a fallback-URL row. It swaps the fragment's
 * matrixCursor into the adapter and notifies it.
 */
package app.feeds.list;

public final class RefreshAdapterAfterSecondFeedTask implements Runnable {

    @Override
    public final void run() {
        fragment.adapter.swapCursor(fragment.matrixCursor);
        fragment.adapter.notifyDataSetChanged();
    }

    public RefreshAdapterAfterSecondFeedTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
