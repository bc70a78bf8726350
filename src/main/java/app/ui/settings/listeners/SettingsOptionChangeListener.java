/*
 * Passes each proposed value change of a preference, together with the preference itself, to
 * SettingsActions.onSynchronizeChanged.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class SettingsOptionChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActions actions;

    public SettingsOptionChangeListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        actions.onSynchronizeChanged(preference, obj);
        // False rejects the change, so the preference does not store the new value itself; any
        // saving is left to onSynchronizeChanged.
        return false;
    }
}
