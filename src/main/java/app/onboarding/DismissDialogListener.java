/*
 * Stateless dialog button handler that dismisses the dialog whichever button was pressed; a single
 * shared INSTANCE is provided.
 */
package app.onboarding;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
