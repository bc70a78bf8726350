/*
 * Keeps the preference default_gallery_ plus the plugin's pid in step with a switch, removing the
 * key when unchecked; PhotoAdapter reads default_gallery_1 to choose the external viewer.
 */
package app.plugin.settings;

import android.widget.CompoundButton;

public final class DefaultGalleryToggle implements CompoundButton.OnCheckedChangeListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        (isChecked ? plugin.sharedPrefEdit.putBoolean("default_gallery_" + plugin.pid, true) : plugin.sharedPrefEdit.remove("default_gallery_" + plugin.pid)).apply();
    }

    public DefaultGalleryToggle(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
