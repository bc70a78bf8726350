/*
 * Sends each proposed change of a preference to SettingsActions.onNotificationsToggled, along with
 * a SwitchPreference fixed at construction and the new value.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class SwitchPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActions actions;
    public final SwitchPreference switchPreference;

    public SwitchPreferenceChangeListener(SettingsActions actions, SwitchPreference switchPreference) {
        this.actions = actions;
        this.switchPreference = switchPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        actions.onNotificationsToggled(switchPreference, preference, obj);
        // False rejects the change, so the framework does not store the new value; any update of
        // the switch's state is left to onNotificationsToggled.
        return false;
    }
}
