/*
 * Routes a preference tap to SettingsActions.showPlusDialog with the tapped preference.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class PlusDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public PlusDialogClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.showPlusDialog(preference);
        // False leaves the click unconsumed, so default handling still runs.
        return false;
    }
}
