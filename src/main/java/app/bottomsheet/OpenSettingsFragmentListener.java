/*
 * Handles the manage row of AddBottomSheet by resetting the status bar color and replacing the
 * settings container with a new RssFragment. It also records nav_home under "back_to" and
 * dismisses the sheet.
 */
package app.bottomsheet;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.feeds.list.RssFragment;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public final class OpenSettingsFragmentListener implements View.OnClickListener {
   public final AddBottomSheet fragment;

   public final SharedPreferences prefs;

   public OpenSettingsFragmentListener(AddBottomSheet fragment, SharedPreferences prefs) {
      this.fragment = fragment;
      this.prefs = prefs;
   }

   @Override
   public final void onClick(View view) {
      // The status bar goes back to MainActivity's default color before the fragment swap.
      fragment.requireActivity().getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
      FragmentManager fragmentManager = fragment.requireActivity().getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.settings, new RssFragment());
      // Adding the transaction to the back stack lets the back button pop the RssFragment.
      transaction.addToBackStack(null);
      transaction.commit();
      // The return target is stored after the commit call, which only schedules the swap.
      prefs.edit().putInt("back_to", R.id.nav_home).apply();
      fragment.dismiss();
   }
}
