/*
 * Puts a new RssFragment into the activity's R.id.settings container through the activity's
 * support fragment manager, records this on the back stack, and resets the status bar color.
 */
package app.home.listeners;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import app.feeds.list.RssFragment;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenSettingsClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
    // replace removes any fragment already in the container, so each click shows a new RssFragment
    // instead of stacking them.
    transaction.replace(R.id.settings, new RssFragment());
    // Without this entry the back key could not undo the replacement and bring back the earlier
    // content.
    transaction.addToBackStack(null);
    transaction.commit();
    // The window's status bar is set to the app default color while the settings fragment is
    // shown.
    fragment.requireActivity().getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
  }

  public OpenSettingsClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
