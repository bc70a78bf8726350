/*
 * Turns notes mode off, drops the search term and sets "group" to "|1|", then navigates to the
 * websites destination.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenWebsitesClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    // Same edits as the activities listener except the group value, which is "|1|" here and "|0|"
    // there.
    fragment.sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|1|").apply();
    fragment.navController.navigate(R.id.nav_websites);
  }

  public OpenWebsitesClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
