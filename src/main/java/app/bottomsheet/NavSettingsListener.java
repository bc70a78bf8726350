/*
 * Handles the settings row of CatMoreBottomSheet: it finds the activity's NavController, navigates
 * to settings and dismisses the sheet.
 */
package app.bottomsheet;

import android.view.View;

import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class NavSettingsListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public NavSettingsListener(CatMoreBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_settings);
      fragment.dismiss();
   }
}
