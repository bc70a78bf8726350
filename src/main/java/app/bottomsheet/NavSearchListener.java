/*
 * Handles the search row of CatMoreBottomSheet by updating preferences and then navigating.
 */
package app.bottomsheet;

import android.view.View;

import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class NavSearchListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public NavSearchListener(CatMoreBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Sets the search flag, resets the saved tab position for group "|0|" to 0 and forces that
      // group.
      fragment.sharedPref.edit().remove("from").putBoolean("search", true).putInt("tab_position_|0|", 0).putString("group", "|0|").apply();
      Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_search);
      fragment.dismiss();
   }
}
