/*
 * Close-button handler that dismisses the dialog and then sets the activity's status bar back to
 * the photos colour, which is the same reset StatusBarResetOnDismiss applies.
 */
package app.photos;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import fr.dalrovel.feedup.R;

public final class DismissAndResetClick implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getColor(R.color.photos));
    }

    public DismissAndResetClick(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
}
