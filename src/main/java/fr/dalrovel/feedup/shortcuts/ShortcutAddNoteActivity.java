/*
 * An activity with no screen of its own, with two roles. Launched with ACTION_CREATE_SHORTCUT, it
 * asks the launcher to pin an "add a note" shortcut pointing back at itself, but only when
 * MainActivity.PURCHASED is true. Launched any other way, as when that shortcut is tapped, it
 * saves preferences that make MainActivity open group "|0|" with the note form and then starts
 * MainActivity. Both paths end with finish.
 */
package fr.dalrovel.feedup.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class ShortcutAddNoteActivity extends AppCompatActivity {

    /**
     * The pinned intent uses ACTION_MAIN, so tapping the shortcut reopens the given class outside
     * the create branch. The null callback means no confirmation is delivered.
     */
    public static void vCreateShortcutByActivityClass(Context context, String shortcutId, Class<?> aClazz, String shortLabel, int iconResId) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent[] intents = {new Intent(context, aClazz).setAction(Intent.ACTION_MAIN)};
            IconCompat icon = IconCompat.createWithResource(context, iconResId);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, shortcutId).setShortLabel(shortLabel).setIntents(intents).setIcon(icon).build();
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
        } else {
            // Launchers that cannot pin shortcuts only get a short toast, and nothing is created.
            Toast.makeText(context, context.getString(R.string.device_dont_support_shortcuts), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Retrieve the intent, its action and the context of the shortcut.
        Intent mIntent = getIntent();
        String action = mIntent.getAction();
        // The application context is used for toasts, preferences and the launch intent, while the
        // pin request receives the activity itself.
        Context context = getApplicationContext();
        //In case of shortcut creation
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            //If the user has the premium version
            if (MainActivity.PURCHASED)
                ShortcutAddNoteActivity.vCreateShortcutByActivityClass(this, "05", ShortcutAddNoteActivity.class, getString(R.string.add_a_note), R.drawable.shortcut_add_note);
            else
                Toast.makeText(context, context.getString(R.string.pro_needed), Toast.LENGTH_SHORT).show();
            //Default action, launch the application to the right group.
        } else {
            //Save the opened group in memory.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // apply writes asynchronously; MainActivity is expected to read "group" and
            // "showNoteForm" to open the note form.
            prefs.edit().putString("group", "|0|").putBoolean("showNoteForm", true).apply();
            //Launch the application.
            Intent iDebut = new Intent();
            iDebut.setClass(context, MainActivity.class);
            startActivity(iDebut);
        }
        // finish runs on every path, so the activity never stays on screen.
        finish();
    }
}
