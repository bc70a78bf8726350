/*
 * Routes a tap to SettingsActions.clearCache, passing both a preference fixed at construction and
 * the one actually tapped, which need not be the same object.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;
    /**
     * Chosen when the listener is built and passed to clearCache ahead of the tapped preference.
     */
    public final Preference preference;

    public ClearCacheClickListener(SettingsActions actions, Preference preference) {
        this.actions = actions;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.clearCache(this.preference, preference);
        // False leaves the click unconsumed for default preference handling.
        return false;
    }
}
