/*
 * Handles the view-notes row of AddBottomSheet: it switches preferences to the notes filter,
 * refreshes the current fragment and dismisses the sheet.
 */
package app.bottomsheet;

import android.content.SharedPreferences;
import android.view.View;

import app.util.AppHelper;

public final class SetNotesFilterListener implements View.OnClickListener {
   public final AddBottomSheet fragment;

   public final SharedPreferences prefs;

   public SetNotesFilterListener(AddBottomSheet fragment, SharedPreferences prefs) {
      this.fragment = fragment;
      this.prefs = prefs;
   }

   @Override
   public final void onClick(View view) {
      // Clears "from" and "search_term", sets "notes" and pid "5", and applies all of it before
      // the refresh.
      prefs.edit().remove("from").putBoolean("notes", true).remove("search_term").putString("pid", "5").apply();
      AppHelper.refreshFragment(fragment.requireActivity());
      fragment.dismiss();
   }
}
