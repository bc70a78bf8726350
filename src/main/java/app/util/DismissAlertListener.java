/*
 * Dialog button listener that only dismisses the dialog it is attached to; it holds no state, so
 * the shared INSTANCE can serve any dialog.
 */
package app.util;

import android.content.DialogInterface;

/**
 * Instance of DialogInterface.OnClickListener to dismiss an alert dialog
 */
public final class DismissAlertListener implements DialogInterface.OnClickListener {

    public DismissAlertListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static final DismissAlertListener INSTANCE = new DismissAlertListener();
}
