/*
 * UI-thread Runnable posted after a first-lookup row to show the fragment's matrixCursor in the
 * list.
 */
package app.feeds.list;

public final class RefreshAdapterTask implements Runnable {

    @Override
    public final void run() {
        fragment.adapter.swapCursor(fragment.matrixCursor);
        // When matrixCursor is already the adapter's cursor, swapCursor returns without changes,
        // so this notify is what redraws the new rows.
        fragment.adapter.notifyDataSetChanged();
    }

    public RefreshAdapterTask(RssFragment rssFragment) {
        super();
        this.fragment = rssFragment;
    }

    public final RssFragment fragment;
}
