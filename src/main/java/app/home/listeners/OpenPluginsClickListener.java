/*
 * Sets "group" to "|1|" and navigates to the plugins destination.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenPluginsClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    // OpenPluginsSettingClickListener opens the same destination with "|0|", so this value is what
    // tells the two apart.
    fragment.sharedPref.edit().putString("group", "|1|").apply();
    fragment.navController.navigate(R.id.nav_plugins);
  }

  public OpenPluginsClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
