/*
 * Shows the home bottom sheet with settings, theme-switch and notes rows. The theme row's icon and
 * label come from the "theme" preference. The notes row is hidden when the database finds no
 * active plugin "5". Navigation uses the NavController found when the view is created, and each
 * action dismisses the sheet.
 */
package app.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.db.FeedDatabase;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class HomeBottomSheet extends BottomSheetDialogFragment {
   private SharedPreferences sharedPref;
   /**
    * Used for preferences and the database, and cast to MainActivity for the theme switch, so it
    * must be a MainActivity.
    */
   private final Context context;

   public HomeBottomSheet(Activity activity, Context context) {
      this.context = context;
   }

   private final void openNotes(NavController navController, View view) {
      // Stores the notes flag, group "|0|" and pid "5" before navigating to the notes screen.
      this.sharedPref.edit().putBoolean("notes", true).putString("group", "|0|").putString("pid", "5").apply();
      navController.navigate(R.id.nav_notes);
      this.dismiss();
   }

   private final void openSettings(NavController navController, View view) {
      navController.navigate(R.id.nav_settings);
      this.dismiss();
   }

   private final void switchTheme(View view) {
      ((MainActivity)this.context).setSwitchTheme();
      this.dismiss();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.dialog_bottom_sheet_home, container, false);
      NavController navController = Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment);
      this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
      LinearLayout settingsLayout = view.findViewById(R.id.settings_home);
      LinearLayout themeLayout = view.findViewById(R.id.theme_home);
      LinearLayout notesLayout = view.findViewById(R.id.notes_home);
      TextView darkModeText = view.findViewById(R.id.dark_mode_text);
      ((ImageView)view.findViewById(R.id.dark_mode_image)).setImageResource(!this.sharedPref.getBoolean("theme", false) ? R.drawable.outline_dark_mode_24 : R.drawable.outline_light_mode_24);
      int textRes;
      if (!this.sharedPref.getBoolean("theme", false)) {
         textRes = R.string.dark_mode;
      } else {
         textRes = R.string.light_mode;
      }

      darkModeText.setText(textRes);
      FeedDatabase pluginDb = new FeedDatabase(this.context);
      pluginDb.open();
      // Hide the notes entry when the notes plugin is not active
      Cursor notesPlugin = pluginDb.isActivePlugin("5");
      // No matching row hides the row; any row leaves it visible.
      if (notesPlugin.getCount() == 0) {
         notesLayout.setVisibility(View.GONE);
      }
      // The cursor is closed before the database that produced it.
      notesPlugin.close();

      pluginDb.close();
      settingsLayout.setOnClickListener(new NavControllerSettingsListener(this, navController));
      themeLayout.setOnClickListener(clicked -> {
         ((MainActivity)context).setSwitchTheme();
         dismiss();
      });
      notesLayout.setOnClickListener(clicked -> {
         // The same preference writes as openNotes, applied before navigating.
         sharedPref.edit().putBoolean("notes", true).putString("group", "|0|").putString("pid", "5").apply();
         navController.navigate(R.id.nav_notes);
         dismiss();
      });
      return view;
   }

   @Override
   public void onPause() {
      super.onPause();
      this.dismiss();
   }
}
