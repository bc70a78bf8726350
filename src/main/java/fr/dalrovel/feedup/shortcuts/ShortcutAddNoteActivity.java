package fr.dalrovel.feedup.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import b.b.c.h;
import b.v.k;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class ShortcutAddNoteActivity extends h {

    public static void vCreateShortcutByActivityClass(Context context, String shortcutId, Class<?> aClazz, String shortLabel, int iconResId) {
        if (b.i.c.b.a_2.a(context)) {
            Intent[] intents = {new Intent(context, aClazz).setAction(Intent.ACTION_MAIN)};
            IconCompat icon = IconCompat.a(context, iconResId);
            if (TextUtils.isEmpty(shortLabel)) {
                throw new IllegalArgumentException("Shortcut must have a non-empty label");
            }
            if (intents.length == 0) {
                throw new IllegalArgumentException("Shortcut must have an intent");
            }
            int sdkInt = Build.VERSION.SDK_INT;
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcutId).setShortLabel(shortLabel).setIntents(intents);
            builder.setIcon(icon.g(context));
            if (!TextUtils.isEmpty(null)) {
                builder.setLongLabel(null);
            }
            if (!TextUtils.isEmpty(null)) {
                builder.setDisabledMessage(null);
            }
            builder.setRank(0);
            if (sdkInt >= 29) {
                builder.setLongLived(false);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean("extraLongLived", false);
                builder.setExtras(extras);
            }
            shortcutManager.requestPinShortcut(builder.build(), null);
        } else {
            Toast.makeText(context, context.getString(R.string.device_dont_support_shortcuts), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Retrieve the intent, its action and the context of the shortcut.
        Intent mIntent = getIntent();
        String action = mIntent.getAction();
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
            SharedPreferences prefs = k.a(context);
            prefs.edit().putString("group", "|0|").putBoolean("showNoteForm", true).apply();
            //Launch the application.
            Intent iDebut = new Intent();
            iDebut.setClass(context, MainActivity.class);
            startActivity(iDebut);
        }
        finish();
    }
}
