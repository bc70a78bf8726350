/*
 * A screenless activity that either asks the launcher to pin a "browser" shortcut to itself, when
 * started with ACTION_CREATE_SHORTCUT and MainActivity.PURCHASED is true, or starts MainActivity
 * with a "from_shortcut" extra when the shortcut is tapped. It finishes right after either action.
 */
package fr.dalrovel.feedup.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class ShortcutBrowserActivity extends AppCompatActivity {

    /**
     * The shortcut's intent carries ACTION_MAIN, so a tap lands in the launch branch of onCreate
     * rather than the creation branch.
     */
    public static void vCreateShortcutByActivityClass(Context context, String shortcutId, Class<?> aClazz, String shortLabel, int iconResId) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent[] intents = {new Intent(context, aClazz).setAction(Intent.ACTION_MAIN)};
            IconCompat iconCompat = IconCompat.createWithResource(context, iconResId);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, shortcutId).setShortLabel(shortLabel).setIntents(intents).setIcon(iconCompat).build();
            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
        } else {
            // Without pinning support, the user only sees a toast.
            Toast.makeText(context, context.getString(R.string.device_dont_support_shortcuts), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        String action = mIntent.getAction();
        Context context = getApplicationContext();
        // Only the launcher's shortcut-creation request takes this branch; every other start,
        // including a tap on the pinned shortcut, falls through to launching MainActivity.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            //If the user has the premium version
            if (MainActivity.PURCHASED)
                ShortcutBrowserActivity.vCreateShortcutByActivityClass(this, "2", ShortcutBrowserActivity.class, getString(R.string.browser), R.drawable.shortcut_browser);
            else
                Toast.makeText(context, context.getString(R.string.pro_needed), Toast.LENGTH_SHORT).show();
        } else {
            //Launch the application on browser.
            Intent iDebut = new Intent();
            iDebut.setClass(context, MainActivity.class);
            // Unlike the note shortcut, no preferences are written; the extra alone tells
            // MainActivity it was opened from this shortcut.
            iDebut.putExtra("from_shortcut", true);
            startActivity(iDebut);
        }
        // Finishing on both paths keeps this activity out of the back stack.
        finish();
    }
}
