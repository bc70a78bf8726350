/*
 * Shows a bottom sheet whose visible action depends on the pid string given at construction. "4"
 * reveals an add-event row that sends a calendar edit intent. "5" reveals an add-note row, plus a
 * view-notes row unless the "notes" preference is already true. "6" reveals a row that swaps an
 * RssFragment into the settings container. Clicks go to lambdas or small listener classes that
 * hold this sheet and end by dismissing it. Any other pid leaves every row as the layout inflates
 * it.
 */
package app.bottomsheet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.feeds.list.RssFragment;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class AddBottomSheet extends BottomSheetDialogFragment {
   /**
    * Assigned in onCreateView and read by the note-form calls, so it is null until the view has
    * been created.
    */
   private Context context;
   public final String pid;

   public AddBottomSheet(String pid) {
      this.pid = pid;
   }

   /**
    * Passes an empty string and null to the note form, then closes the sheet; the "5" lambda in
    * onCreateView does the same.
    */
   private final void openNoteForm(SharedPreferences prefs, View view) {
      AppHelper.showNoteForm(this.context, this.getActivity(), prefs, "", null);
      this.dismiss();
   }

   private final void openSettings(SharedPreferences prefs, View view) {
      // The status bar color is reset before the RssFragment transaction is committed.
      this.requireActivity().getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
      FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.settings, new RssFragment());
      transaction.addToBackStack(null);
      transaction.commit();
      // Saves nav_home under "back_to" for whichever code later reads that key.
      prefs.edit().putInt("back_to", R.id.nav_home).apply();
      this.dismiss();
   }

   private final void showNotesFilter(SharedPreferences prefs, View view) {
      // One apply covers the whole batch: "from" and "search_term" are cleared, "notes" is set
      // true and pid "5" is stored, all before the refresh call.
      prefs.edit().remove("from").putBoolean("notes", true).remove("search_term").putString("pid", "5").apply();
      AppHelper.refreshFragment(this.requireActivity());
      this.dismiss();
   }

   /**
    * The sheet is dismissed first, then an EDIT intent typed as a single event item is started for
    * whichever app handles it.
    */
   final void openAddEvent(View view) {
      this.dismiss();
      Intent intent = new Intent("android.intent.action.EDIT");
      intent.setType("vnd.android.cursor.item/event");
      this.startActivity(intent);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.dialog_bottom_sheet_add, container, false);
      // The assignment inside the argument also stores the context in the field for later clicks.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context = this.requireContext());
      // The plugin id decides which action the sheet offers
      switch(this.pid) {
      case "4":
         LinearLayout addEventLayout = view.findViewById(R.id.add_event);
         addEventLayout.setVisibility(View.VISIBLE);
         addEventLayout.setOnClickListener(new AddEventListener(this));
         break;
      case "5":
         LinearLayout addNoteLayout = view.findViewById(R.id.add_note);
         LinearLayout viewNotesLayout = view.findViewById(R.id.view_notes);
         addNoteLayout.setVisibility(View.VISIBLE);
         addNoteLayout.setOnClickListener(clicked -> {
            AppHelper.showNoteForm(context, getActivity(), prefs, "", null);
            dismiss();
         });
         // The view-notes row is offered only while the notes filter is off, so clicking it a
         // second time is not possible.
         if (!prefs.getBoolean("notes", false)) {
            viewNotesLayout.setVisibility(View.VISIBLE);
            viewNotesLayout.setOnClickListener(new SetNotesFilterListener(this, prefs));
         }
         break;
      // This is the last case, so it needs no break.
      case "6":
         LinearLayout manageRssLayout = view.findViewById(R.id.manage_rss);
         manageRssLayout.setVisibility(View.VISIBLE);
         manageRssLayout.setOnClickListener(new OpenSettingsFragmentListener(this, prefs));
      }

      return view;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Dismissing on pause means the sheet does not survive the host going to the background, for
      // example when the event intent opens another app.
      this.dismiss();
   }
}
