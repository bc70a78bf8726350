/*
 * Opens the bookmark at the tapped list position in whatever app handles ACTION_VIEW for its URL.
 */
package app.home.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.browser.database.BookmarkEntry;
import fr.dalrovel.feedup.ui.home.HomeFragment;

import java.util.List;

public final class ResultItemClickListener implements AdapterView.OnItemClickListener {
  public final HomeFragment fragment;

  /**
   * Raw list; each element must be a BookmarkEntry or the cast on click throws ClassCastException.
   */
  public final List items;

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // position indexes items directly, so this list has to stay in the same order as the adapter's
    // rows.
    this.fragment.context.startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse(((BookmarkEntry) this.items.get(position)).getURL())));
  }

  public ResultItemClickListener(HomeFragment fragment, List items) {
    super();
    this.fragment = fragment;
    this.items = items;
  }
}
