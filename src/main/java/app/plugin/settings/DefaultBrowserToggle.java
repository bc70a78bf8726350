/*
 * Keeps the preference default_browser_ plus the plugin's pid in step with a switch. Unchecking
 * removes the key instead of storing false, so readers fall back to their own default.
 */
package app.plugin.settings;

import android.widget.CompoundButton;

public final class DefaultBrowserToggle implements CompoundButton.OnCheckedChangeListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        (isChecked ? plugin.sharedPrefEdit.putBoolean("default_browser_" + plugin.pid, true) : plugin.sharedPrefEdit.remove("default_browser_" + plugin.pid)).apply();
    }

    public DefaultBrowserToggle(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
