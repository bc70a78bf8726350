/*
 * Dialog button listener that closes the dialog, then starts BillingActivity from the stored
 * context.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import fr.dalrovel.feedup.BillingActivity;

/**
 * Instance of DialogInterface.OnClickListener to show Premium offer to user
 */
public final class OpenBillingClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    public OpenBillingClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // No new-task flag is added, so the stored context needs to be one that can start
        // activities directly, such as an Activity.
        this.context.startActivity(new Intent(this.context, BillingActivity.class));
    }
}
