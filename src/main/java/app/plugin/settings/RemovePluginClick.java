/*
 * Confirm handler for removing a plugin. It deletes the plugin's database row, drops the two
 * preferences keyed by its URL's domain and returns to the plugin list. The button index i is not
 * read.
 */
package app.plugin.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.db.FeedDatabase;
import app.util.AppHelper;

import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class RemovePluginClick implements DialogInterface.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SharedPreferences prefs;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        SharedPreferences sharedPreferences = this.prefs;
        // Example: if the domain comes back as news.example, the keys news.example and
        // news.example_desktop are removed.
        String domainExtract = AppHelper.getDomainName(pluginSettingsFragment.url);
        FeedDatabase feedDatabase = new FeedDatabase(pluginSettingsFragment.context);
        // The database is opened and closed within this call, before any navigation.
        feedDatabase.open();
        feedDatabase.removePlugin(pluginSettingsFragment.id);
        feedDatabase.close();
        sharedPreferences.edit().remove(domainExtract).remove(domainExtract + "_desktop").apply();
        Navigation.findNavController(pluginSettingsFragment.activity, R.id.nav_host_fragment).navigate(R.id.nav_plugins);
    }

    public RemovePluginClick(PluginSettingsFragment pluginSettingsFragment, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.prefs = sharedPreferences;
    }
}
