/*
 * Resolves a feed URL for one list row and then sets up that row's button to add the feed. It
 * records the cursor position at construction and stores the resolved URL both on the adapter and
 * as the action button's tag. It also sets a click listener that moves the shared cursor back to
 * the row and restores the URL before calling the adapter's add method. If resolving throws
 * IOException, nothing is stored and no listener is set.
 */
package app.feeds.list;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageButton;

import app.feed.UrlResolver;

import java.io.IOException;

public final class UrlResolveTask implements Runnable {
    public final RssFeedAdapter adapter;
    public final String feedUrl;
    public final ImageButton clickButton;
    public final Cursor cursor;
    public final String domain;
    public final ImageButton actionButton;
    public final Context context;
    public final int position;

    public UrlResolveTask(RssFeedAdapter adapter, String feedUrl, ImageButton clickButton, Cursor cursor, String domain, ImageButton actionButton, Context context) {
        this.adapter = adapter;
        this.feedUrl = feedUrl;
        this.clickButton = clickButton;
        this.cursor = cursor;
        // Read at construction, so the listener can return the shared cursor to this row after it
        // has moved elsewhere.
        this.position = cursor.getPosition();
        this.domain = domain;
        this.actionButton = actionButton;
        this.context = context;
    }

    @Override
    public final void run() {
        final RssFeedAdapter receiver = this.adapter;
        final String url = this.feedUrl;
        final ImageButton button = this.clickButton;
        final Cursor cursorNullable = this.cursor;
        final ImageButton imageButton = this.actionButton;
        final Context context = this.context;
        try {
            // The adapter's URL field and cursor are shared by all rows, so a click sets both back
            // to this row.
            final String resolved = UrlResolver.getFinalURL(url);
            receiver.finalUrl = resolved;
            // the row's remove takes out the entry its add writes
            imageButton.setTag(resolved);

            button.setOnClickListener(it -> {
                cursorNullable.moveToPosition(position);
                receiver.finalUrl = resolved;
                receiver.addFeed(cursorNullable, domain, imageButton, button, context, it);
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
