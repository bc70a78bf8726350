/*
 * Routes a tap on a settings preference to SettingsActions.openBilling, handing over the tapped
 * preference.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class BillingClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public BillingClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.openBilling(preference);
        // False leaves the click unconsumed, so the preference's default handling runs after
        // openBilling returns.
        return false;
    }
}
