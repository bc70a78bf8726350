/*
 * View click listener that dismisses the Dialog given at construction, whichever view was clicked.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

/**
 * Instance of View.OnClickListener to dismiss a Dialog
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
