/*
 * Routes a preference tap to SettingsActions.openShortcuts with the tapped preference.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class ShortcutsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public ShortcutsPreferenceClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.openShortcuts(preference);
        // False leaves the click unconsumed, so default preference handling follows.
        return false;
    }
}
