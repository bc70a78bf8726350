/*
 * Turns notes mode off, drops the saved search term and sets "group" to "|0|", then navigates to
 * the activities destination.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenActivitiesClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    // apply() updates the in-memory preferences at once, so the destination reads these values
    // even before the disk write ends.
    fragment.sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|0|").apply();
    fragment.navController.navigate(R.id.nav_activities);
  }

  public OpenActivitiesClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
