/*
 * Starts BrowserActivity and sets the boolean "show_history" preference to true.
 */
package app.home.listeners;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenHistoryClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    fragment.startActivity(new Intent(fragment.context, BrowserActivity.class));
    // Unlike the other listeners here, the preference is written after the activity is requested,
    // not before.
    fragment.sharedPref.edit().putBoolean("show_history", true).apply();
  }

  public OpenHistoryClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
