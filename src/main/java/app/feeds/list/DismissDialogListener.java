/*
 * Dialog button listener that only dismisses its dialog. It holds no state, so the shared INSTANCE
 * can serve any number of dialogs.
 */
package app.feeds.list;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public DismissDialogListener() {
        super();
    }

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();
}
