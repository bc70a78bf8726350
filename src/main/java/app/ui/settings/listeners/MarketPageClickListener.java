/*
 * Opens the app's store listing by viewing a market: URI with ACTION_VIEW, and does nothing when
 * no installed app handles that scheme.
 */
package app.ui.settings.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

import java.util.Objects;

public final class MarketPageClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public MarketPageClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Objects.requireNonNull(actions);
        // Without an app that handles the market scheme, startActivity throws
        // ActivityNotFoundException and nothing opens.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.newsreader"));
        // Only ActivityNotFoundException is swallowed; any other exception from startActivity
        // still reaches the caller.
        try {
            actions.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
        }
        // Returns false whether or not the store opened, so default preference handling runs
        // either way.
        return false;
    }
}
