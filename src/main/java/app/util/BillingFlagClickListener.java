/*
 * Closes a premium-offer dialog when a view is clicked; when built with fromBilling true it first
 * stores "from_billing" as true in the preferences and finishes the given activity.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Instance of View.OnClickListener for the processing of premium offer dialog
 */
public final class BillingFlagClickListener implements View.OnClickListener {
    public final boolean fromBilling;
    public final SharedPreferences prefs;
    public final Activity activity;
    public final Dialog dialog;

    public BillingFlagClickListener(boolean fromBilling, SharedPreferences prefs, Activity activity, Dialog dialog) {
        this.fromBilling = fromBilling;
        this.prefs = prefs;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.fromBilling) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the flag is readable before finish() runs.
            this.prefs.edit().putBoolean("from_billing", true).apply();
            this.activity.finish();
        }
        this.dialog.dismiss();
    }
}
