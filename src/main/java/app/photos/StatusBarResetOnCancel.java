/*
 * On cancel, asks the activity to reset its status bar; context must be a MainActivity, or the
 * cast throws ClassCastException.
 */
package app.photos;

import android.content.Context;
import android.content.DialogInterface;

import fr.dalrovel.feedup.MainActivity;

public final class StatusBarResetOnCancel implements DialogInterface.OnCancelListener {
    public final Context context;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ((MainActivity) this.context).resetStatusBar();
    }

    public StatusBarResetOnCancel(Context context) {
        this.context = context;
    }
}
