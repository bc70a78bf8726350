/*
 * Handles the positive button of a dialog holding a URL field: the entered text is checked against
 * Android's web URL pattern and passed to AppHelper.addPluginWeb with the stored context, activity
 * and preferences, or else an error snackbar with a red colour and close icon is shown on the main
 * screen.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.EditText;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

/**
 * Instance of DialogInterface.OnClickListener to add a plugin from an entered url
 */
public final class AddPluginUrlListener implements DialogInterface.OnClickListener{
    public final Context context;
    public final EditText urlField;
    public final Activity activity;
    public final SharedPreferences prefs ;

    public AddPluginUrlListener(EditText urlField, Context context, Activity activity, SharedPreferences prefs) {
        this.urlField = urlField;
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = this.urlField.getText().toString();
        if(Patterns.WEB_URL.matcher(url).matches()) {
            AppHelper.addPluginWeb(this.context,url,this.activity,this.prefs);
        }else{
            // The cast requires that the listener was built with a MainActivity as its context;
            // any other context throws ClassCastException here.
            MainActivity mainActivity = (MainActivity)this.context;
            mainActivity.snackBar(this.context.getString(R.string.not_valid_url), R.color.red, R.drawable.outline_close_24);
        }
        // Dismissal runs on both branches, so an invalid URL also closes the dialog.
        dialog.dismiss();
    }
}
