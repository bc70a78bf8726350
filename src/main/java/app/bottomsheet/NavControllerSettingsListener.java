/*
 * Handles the settings row of HomeBottomSheet using the NavController captured when the sheet was
 * built, then dismisses the sheet.
 */
package app.bottomsheet;

import android.view.View;

import androidx.navigation.NavController;

import fr.dalrovel.feedup.R;

public final class NavControllerSettingsListener implements View.OnClickListener {
   public final HomeBottomSheet fragment;

   public final NavController navController;

   public NavControllerSettingsListener(HomeBottomSheet fragment, NavController navController) {
      this.fragment = fragment;
      this.navController = navController;
   }

   @Override
   public final void onClick(View view) {
      // The stored controller is used directly, with no fresh lookup from the activity.
      navController.navigate(R.id.nav_settings);
      fragment.dismiss();
   }
}
