/*
 * Cancels the dialog whose button was pressed; since it keeps no state, one shared INSTANCE serves
 * every use.
 */
package app.bottomsheet;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
   public static final CancelDialogListener INSTANCE = new CancelDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
