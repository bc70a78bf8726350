/*
 * Offers a fixed set of accent colors. setClick links each color view to a color resource through
 * a ThemeColorListener. On click, that listener stores the resolved color and asks AppHelper to
 * apply the theme.
 */
package app.bottomsheet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public class ColorBottomSheet extends BottomSheetDialogFragment {
   public SharedPreferences sharedPref;
   /**
    * Holds the inflated root. setClick looks views up in it, so it may only be called after
    * onCreateView has assigned it.
    */
   public View v;

   /**
    * Resolves the resource against the activity theme and stores the resulting int with the
    * "change_color" flag, then dismisses before the theme change.
    */
   private final void applyThemeColor(int colorRes, View view) {
      this.sharedPref.edit().putBoolean("change_color", true).putInt("accent_color", this.getResources().getColor(colorRes, this.requireActivity().getTheme())).apply();
      this.dismiss();
      AppHelper.changeToTheme(this.requireActivity());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.v = inflater.inflate(R.layout.dialog_bottom_sheet_colors, container, false);
      this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
      this.setClick(R.id.color_red, R.color.red);
      this.setClick(R.id.color_pink, R.color.pink);
      this.setClick(R.id.color_purple, R.color.purple);
      this.setClick(R.id.color_purple_100, R.color.purple_100);
      this.setClick(R.id.color_blue_dark, R.color.blue_dark);
      this.setClick(R.id.color_blue, R.color.blue);
      this.setClick(R.id.color_cyan, R.color.cyan);
      this.setClick(R.id.color_green, R.color.gmail);
      this.setClick(R.id.color_lemon, R.color.lemon);
      this.setClick(R.id.color_dark, R.color.dark);
      return this.v;
   }

   @Override
   public void onPause() {
      super.onPause();
      this.dismiss();
   }

   /**
    * Each call adds one listener, so a view id bound twice keeps only the later color.
    */
   public void setClick(int viewId, int colorRes) {
      this.v.findViewById(viewId).setOnClickListener(new ThemeColorListener(this, colorRes));
   }
}
