/*
 * Handles the add-plugin row of CatMoreBottomSheet: it counts web plugins, then shows either a
 * pro-needed dialog or the add-plugin dialog, and finally closes the database and the sheet.
 */
package app.bottomsheet;

import android.database.Cursor;
import android.view.View;

import app.db.FeedDatabase;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public final class AddPluginListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public final FeedDatabase pluginDb;

   public AddPluginListener(CatMoreBottomSheet fragment, FeedDatabase pluginDb) {
      this.fragment = fragment;
      this.pluginDb = pluginDb;
   }

   @Override
   public final void onClick(View view) {
      pluginDb.open();
      Cursor cursor = pluginDb.countWebPlugins();
      // When PURCHASED is false, a count of 5 shows the pro dialog, while a count of 4 still opens
      // the add dialog.
      if (!MainActivity.PURCHASED && cursor.getInt(0) > 4) {
         AppHelper.showProDialogNeeded(fragment.getActivity(), fragment.sharedPref, fragment.getString(R.string.pro_needed_reach_web_plugin));
      } else {
         AppHelper.showAddPluginDialog(fragment.getContext(), fragment.sharedPref, fragment.requireActivity());
      }

      pluginDb.close();
      fragment.dismiss();
   }
}
