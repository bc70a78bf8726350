/*
 * Ends a refresh: it goes to the home destination only when no group is set and the search field
 * lacks focus, then hides the refresh bar in every case.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class RefreshRunnable implements Runnable {
  public final HomeFragment fragment;

  @Override
  public final void run() {
    // A missing "group" key reads as "" and counts the same as a stored empty string.
    if (fragment.sharedPref.getString("group", "").isEmpty() && !fragment.engineSearch.hasFocus()) {
      fragment.navController.navigate(R.id.nav_home);
    }
    fragment.refresh_bar.setVisibility(View.INVISIBLE);
  }

  public RefreshRunnable(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
