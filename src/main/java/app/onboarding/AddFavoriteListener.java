/*
 * Click handler that forwards to FeedsAdapter.displayAdd, passing the add and delete buttons, the
 * preferences and the item position captured when the listener was built; the adapter does all the
 * work.
 */
package app.onboarding;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

public final class AddFavoriteListener implements View.OnClickListener {
    public final ImageButton addButton;
    public final ImageButton deleteButton;
    public final FeedsAdapter favorites;
    public final int position;
    public final SharedPreferences sharedPref;

    @Override
    public final void onClick(View view) {
        this.favorites.displayAdd(this.addButton, this.deleteButton, this.sharedPref, this.position);
    }

    /**
     * The parameters come in a fixed order: adapter, add button, delete button, preferences, then
     * the row's position.
     */
    public AddFavoriteListener(FeedsAdapter feedsAdapter, ImageButton imageButton, ImageButton imageButton2, SharedPreferences sharedPreferences, int n) {
        this.favorites = feedsAdapter;
        this.addButton = imageButton;
        this.deleteButton = imageButton2;
        this.sharedPref = sharedPreferences;
        this.position = n;
    }
}
