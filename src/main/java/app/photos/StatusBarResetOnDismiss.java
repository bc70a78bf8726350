/*
 * Dismiss listener that sets the activity's status bar back to the photos colour. A cancelled
 * dialog is also dismissed, so this runs however the dialog closes.
 */
package app.photos;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Window;

import fr.dalrovel.feedup.R;

public final class StatusBarResetOnDismiss implements DialogInterface.OnDismissListener {
    public final Activity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getColor(R.color.photos));
    }

    public StatusBarResetOnDismiss(Activity activity) {
        this.activity = activity;
    }
}
