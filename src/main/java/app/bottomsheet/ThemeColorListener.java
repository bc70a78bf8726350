/*
 * Stores the chosen accent color for ColorBottomSheet and applies it.
 */
package app.bottomsheet;

import android.view.View;

import app.util.AppHelper;

public final class ThemeColorListener implements View.OnClickListener {
   public final ColorBottomSheet fragment;

   public final int colorRes;

   public ThemeColorListener(ColorBottomSheet fragment, int colorRes) {
      this.fragment = fragment;
      this.colorRes = colorRes;
   }

   @Override
   public final void onClick(View view) {
      // Converts the color resource to an int against the current theme, then saves it with the
      // "change_color" flag.
      fragment.sharedPref.edit().putBoolean("change_color", true).putInt("accent_color", fragment.getResources().getColor(colorRes, fragment.requireActivity().getTheme())).apply();
      // The sheet is dismissed before the theme change is applied.
      fragment.dismiss();
      AppHelper.changeToTheme(fragment.requireActivity());
   }
}
