/*
 * Stateless button handler that only dismisses the dialog, so the one shared instance serves any
 * dialog.
 */
package app.plugin.settings;

import android.content.DialogInterface;

public final class DismissDialogClick implements DialogInterface.OnClickListener {
    public static final DismissDialogClick instance = new DismissDialogClick();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
