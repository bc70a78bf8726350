/*
 * Sets "group" to "|0|" and navigates to the plugins destination, the same one
 * OpenPluginsClickListener opens with "|1|".
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenPluginsSettingClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    fragment.sharedPref.edit().putString("group", "|0|").apply();
    fragment.navController.navigate(R.id.nav_plugins);
  }

  public OpenPluginsSettingClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
