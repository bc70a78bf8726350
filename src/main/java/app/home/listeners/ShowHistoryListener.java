/*
 * Opens the browser activity from the home screen and sets a "show_history" flag in preferences.
 * The activity is started before the flag is saved, and apply() writes the flag to memory at once
 * but to disk asynchronously.
 */
package app.home.listeners;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.browser.activity.BrowserActivity;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class ShowHistoryListener implements View.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.startActivity(new Intent(this.fragment.context, BrowserActivity.class));
        this.fragment.sharedPref.edit().putBoolean("show_history", true).apply();
    }

    public ShowHistoryListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }
}
