/*
 * Routes a tap on a settings preference to SettingsActions.showColorProDialog with the tapped
 * preference.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class ColorProDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public ColorProDialogClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.showColorProDialog(preference);
        // False leaves the click unconsumed, so default preference handling still runs.
        return false;
    }
}
