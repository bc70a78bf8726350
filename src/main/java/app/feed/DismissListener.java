package app.feed;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed; since it holds no state, the single shared INSTANCE
 * serves every dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
