/*
 * Routes a tap on a settings preference to SettingsActions.showWebsitesPlugins, passing the tapped
 * preference.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

public final class WebsitesPluginsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public WebsitesPluginsClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        actions.showWebsitesPlugins(preference);
        // False leaves the click unconsumed, so the preference's default handling still runs.
        return false;
    }
}
