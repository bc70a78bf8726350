/*
 * Handles the favorites row of CatMoreBottomSheet by resetting list preferences and then
 * navigating.
 */
package app.bottomsheet;

import android.view.View;

import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class NavFavoritesListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public NavFavoritesListener(CatMoreBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // Clears "from", "search_term" and "type", and forces group "|0|", before the favorites
      // screen opens.
      fragment.sharedPref.edit().remove("from").putBoolean("favorites", true).putString("group", "|0|").remove("search_term").remove("type").apply();
      Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_favorites);
      fragment.dismiss();
   }
}
