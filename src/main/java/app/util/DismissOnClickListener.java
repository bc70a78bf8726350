/*
 * Stateless dialog button listener that dismisses the dialog; the button index is ignored, so one
 * shared INSTANCE fits any button.
 */
package app.util;

import android.content.DialogInterface;

/**
 * Instance of DialogInterface.OnClickListener to exit the current dialog
 */
public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    public static final DismissOnClickListener INSTANCE = new DismissOnClickListener();

    public DismissOnClickListener() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
}
