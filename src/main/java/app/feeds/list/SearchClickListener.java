package app.feeds.list;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.EditText;

import app.util.AppHelper;

public final class SearchClickListener implements View.OnClickListener {
    public final RssFragment fragment;
    public final EditText searchField;

    public SearchClickListener(RssFragment fragment, EditText searchField) {
        this.fragment = fragment;
        this.searchField = searchField;
    }

    // shows the refresh bar, hides the keyboard and runs the feed search
    // on a background thread with a fresh result cursor
    @Override
    public final void onClick(View it) {
        // The refresh bar is posted to the UI thread before the search thread starts, so it shows
        // while the search runs.
        fragment.activity.runOnUiThread(new ShowRefreshBarTask(fragment));
        AppHelper.hideKeyboard(fragment.activity);
        String query = searchField.getText().toString();
        // The cursor is replaced before the search thread starts, so rows from that search go into
        // the new cursor.
        fragment.matrixCursor = new MatrixCursor(new String[]{"_id", "title", "description", "icon", "url", "domain"});
        new Thread(() -> {
            fragment.searchFeeds(query);
        }).start();
    }
}
