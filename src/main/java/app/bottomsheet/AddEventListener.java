package app.bottomsheet;

import android.view.View;

/**
 * Opens the calendar editor for a new event from the add sheet.
 */
public final class AddEventListener implements View.OnClickListener {
   public final AddBottomSheet fragment;

   public AddEventListener(AddBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // The clicked view is passed on to the sheet, which opens the editor from it.
      this.fragment.openAddEvent(view);
   }
}
