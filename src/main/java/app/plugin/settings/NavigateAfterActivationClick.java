/*
 * Leaves plugin settings. It goes home when the from_activation flag is set and to the plugin list
 * otherwise, then clears the flag.
 */
package app.plugin.settings;

import android.content.SharedPreferences;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class NavigateAfterActivationClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SharedPreferences prefs;

    @Override
    public final void onClick(View view) {
        NavController controller = Navigation.findNavController(this.plugin.activity, R.id.nav_host_fragment);
        int i = R.id.nav_plugins;
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences.getBoolean("from_activation", false)) {
            i = R.id.nav_home;
        }
        controller.navigate(i);
        // The flag is cleared only after navigating, so the next click from here goes to the
        // plugin list; removing the key leaves it absent rather than false.
        if (this.prefs.getBoolean("from_activation", false)) {
            this.prefs.edit().remove("from_activation").apply();
        }
    }

    public NavigateAfterActivationClick(PluginSettingsFragment pluginSettingsFragment, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.prefs = sharedPreferences;
    }
}
