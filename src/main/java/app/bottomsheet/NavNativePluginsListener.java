/*
 * Handles the native-plugins row of CatMoreBottomSheet by navigating to nav_plugins, the same
 * destination the web-plugins listener uses.
 */
package app.bottomsheet;

import android.view.View;

import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class NavNativePluginsListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public NavNativePluginsListener(CatMoreBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_plugins);
      fragment.dismiss();
   }
}
