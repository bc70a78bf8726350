/*
 * Opens MeteoHelper's meteo dialog with this screen's preferences, context and activity, passing
 * null as the last argument.
 */
package app.plugin.settings;

import android.content.SharedPreferences;
import android.view.View;

import app.feed.MeteoHelper;

public final class ShowMeteoClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SharedPreferences prefs;

    @Override
    public final void onClick(View view) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        MeteoHelper.showMeteoDialog(this.prefs, pluginSettingsFragment.context, pluginSettingsFragment.activity, null);
    }

    public ShowMeteoClick(PluginSettingsFragment pluginSettingsFragment, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.prefs = sharedPreferences;
    }
}
