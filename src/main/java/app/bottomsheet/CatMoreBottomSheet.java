/*
 * Shows the "more" bottom sheet, with rows chosen by the "group" preference. For group "|0|" it
 * counts plugins and shows favorites, search and native-plugins rows, plus mark-all-read while the
 * main unread badge is visible. For any other group it wires the add-plugin and web-plugins rows.
 * Listener classes read this sheet's public activity, context and sharedPref fields, so
 * onCreateView sets those fields before attaching any listener. Each action ends with dismiss, and
 * onPause dismisses as well.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.db.FeedDatabase;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.activities.ActivitiesFragment;

public class CatMoreBottomSheet extends BottomSheetDialogFragment {
   /**
    * These public fields are shared with the listener classes and stay null until onCreateView
    * runs.
    */
   public Activity activity;
   public Context context;
   public SharedPreferences sharedPref;

   /**
    * Applies the same purchase check as AddPluginListener: when not purchased, a count above 4
    * blocks adding.
    */
   private final void addPlugin(FeedDatabase pluginDb, View view) {
      pluginDb.open();
      Cursor cursor = pluginDb.countWebPlugins();
      if (!MainActivity.PURCHASED && cursor.getInt(0) > 4) {
         AppHelper.showProDialogNeeded(this.getActivity(), this.sharedPref, this.getString(R.string.pro_needed_reach_web_plugin));
      } else {
         AppHelper.showAddPluginDialog(this.getContext(), this.sharedPref, this.requireActivity());
      }

      pluginDb.close();
      this.dismiss();
   }

   private final void openWebPlugins(View view) {
      Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_plugins);
      this.dismiss();
   }

   private final void openNativePlugins(View view) {
      Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_plugins);
      this.dismiss();
   }

   /**
    * tabIndex is handed unchanged to ActivitiesFragment.setTabsRead after the database update.
    */
   private final void markAllRead(TextView countView, FeedDatabase pluginDb, int tabIndex, View view) {
      countView.setVisibility(View.GONE);
      pluginDb.open();
      pluginDb.markAllAsRead("00");
      ((MainActivity)this.context).snackBar(this.getString(R.string.all_activities_set_as_read), R.color.valid, R.drawable.outline_done_all_24);
      ActivitiesFragment.setTabsRead(this.activity, tabIndex);
      pluginDb.close();
      this.dismiss();
   }

   private final void openSettings(View view) {
      Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_settings);
      this.dismiss();
   }

   private final void openFavorites(View view) {
      // Clears "from", "search_term" and "type", and sets "favorites" and group "|0|", all before
      // navigating to the favorites screen.
      this.sharedPref.edit().remove("from").putBoolean("favorites", true).putString("group", "|0|").remove("search_term").remove("type").apply();
      Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_favorites);
      this.dismiss();
   }

   private final void openSearch(View view) {
      // Resets the saved tab position for group "|0|" to 0, so search opens on the first tab.
      this.sharedPref.edit().remove("from").putBoolean("search", true).putInt("tab_position_|0|", 0).putString("group", "|0|").apply();
      Navigation.findNavController(this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.nav_search);
      this.dismiss();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.dialog_bottom_sheet_cat_more, container, false);
      this.activity = this.requireActivity();
      this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context = this.requireContext());
      LinearLayout addPluginLayout = view.findViewById(R.id.add_plugin);
      // The badge is looked up in the activity, not in the sheet, because it belongs to the main
      // screen.
      TextView countView = this.activity.findViewById(R.id.main_count_new);
      LinearLayout setReadLayout = view.findViewById(R.id.set_read);
      LinearLayout nativePluginsLayout = view.findViewById(R.id.manage_natives_plugins);
      LinearLayout settingsLayout = view.findViewById(R.id.bottom_settings);
      LinearLayout searchLayout = view.findViewById(R.id.bottom_search);
      LinearLayout favoritesLayout = view.findViewById(R.id.bottom_favorites);
      LinearLayout webPluginsLayout = view.findViewById(R.id.manage_web_plugins);
      // This single FeedDatabase instance is given to the listeners, and each of them opens and
      // closes it around its own work.
      FeedDatabase pluginDb = new FeedDatabase(this.context);
      // The settings row is wired for every group.
      settingsLayout.setOnClickListener(new NavSettingsListener(this));
      String group = this.sharedPref.getString("group", "|0|");
      // The main group shows global actions, other groups show web plugin actions
      if (group.equals("|0|")) {
         pluginDb.open();
         // The database is opened here only to count the plugins; mark-all-read opens it again.
         Cursor plugins = pluginDb.fetchPlugins(false, this.sharedPref.getString("group", "|0|"));
         int pluginCount = plugins.getCount();
         plugins.close();
         pluginDb.close();
         setReadLayout.setVisibility(View.VISIBLE);
         nativePluginsLayout.setVisibility(View.VISIBLE);
         // Mark-all-read is offered only while the unread badge is showing.
         if (countView.getVisibility() == View.VISIBLE) {
            setReadLayout.setOnClickListener(new MarkAllReadListener(this, countView, pluginDb, pluginCount));
         } else {
            // Undoes the VISIBLE set just above when the badge is hidden.
            setReadLayout.setVisibility(View.GONE);
         }

         favoritesLayout.setVisibility(View.VISIBLE);
         favoritesLayout.setOnClickListener(new NavFavoritesListener(this));
         searchLayout.setVisibility(View.VISIBLE);
         searchLayout.setOnClickListener(new NavSearchListener(this));
         nativePluginsLayout.setOnClickListener(new NavNativePluginsListener(this));
         addPluginLayout.setVisibility(View.GONE);
         webPluginsLayout.setVisibility(View.GONE);
      } else {
         // In this branch only click listeners are attached, so row visibility stays as the layout
         // defines it.
         addPluginLayout.setOnClickListener(new AddPluginListener(this, pluginDb));
         webPluginsLayout.setOnClickListener(new NavWebPluginsListener(this));
      }

      return view;
   }

   @Override
   public void onPause() {
      super.onPause();
      this.dismiss();
   }
}
