/*
 * Single click handler for a row that shows either an add button or a delete button. It calls
 * FeedsAdapter.displayAdd or displayDelete depending on which button is visible, passing the
 * buttons, preferences and position captured when the listener was built.
 */
package app.onboarding;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

public final class ToggleFavoriteListener implements View.OnClickListener {
    public final ImageButton addButton;
    public final ImageButton deleteButton;
    public final FeedsAdapter favorites;
    public final int position;
    public final SharedPreferences sharedPref;

    @Override
    public final void onClick(View view) {
        // A visible add button means the item is not yet chosen, so the add
        // path runs.
        if (this.addButton.getVisibility() == View.VISIBLE) {
            this.favorites.displayAdd(this.addButton, this.deleteButton, this.sharedPref, this.position);
        } else {
            // Any other state of the add button, whether invisible or gone, takes the delete path.
            this.favorites.displayDelete(this.addButton, this.deleteButton, this.sharedPref, this.position);
        }
    }

    /**
     * The parameter order matches the add and delete listeners: adapter, add button, delete
     * button, preferences, then position.
     */
    public ToggleFavoriteListener(FeedsAdapter feedsAdapter, ImageButton imageButton, ImageButton imageButton2, SharedPreferences sharedPreferences, int n) {
        this.favorites = feedsAdapter;
        this.addButton = imageButton;
        this.deleteButton = imageButton2;
        this.sharedPref = sharedPreferences;
        this.position = n;
    }
}
