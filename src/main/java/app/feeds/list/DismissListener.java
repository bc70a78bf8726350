/*
 * Closes whichever dialog it is attached to when any of its buttons is clicked, through one shared
 * instance.
 */
package app.feeds.list;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
