/*
 * Turns notes mode off and removes the saved search term, then starts BrowserActivity on top of
 * the home fragment's activity.
 */
package app.home.listeners;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenBrowserClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    // The edits go in one apply(), so both are in memory before the activity is requested.
    fragment.sharedPref.edit().putBoolean("notes", false).remove("search_term").apply();
    fragment.startActivity(new Intent(fragment.activity, BrowserActivity.class));
  }

  public OpenBrowserClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
