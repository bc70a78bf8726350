/*
 * Click listener that opens the fragment's RSS dialog with the stored preferences. It reads the
 * fragment's activity and context fields at click time, not at construction.
 */
package app.feeds.list;

import android.content.SharedPreferences;
import android.view.View;

public final class ShowRssDialogListener implements View.OnClickListener {
    public ShowRssDialogListener(RssFragment rssFragment, SharedPreferences sharedPreferences) {
        super();
        this.fragment = rssFragment;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.showRSSDialog(this.prefs, this.fragment.activity, this.fragment.context);
    }

    public final RssFragment fragment;
    public final SharedPreferences prefs;
}
