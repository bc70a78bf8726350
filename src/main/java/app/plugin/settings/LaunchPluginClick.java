/*
 * Starts the plugin's own app from its package name.
 */
package app.plugin.settings;

import android.content.Intent;
import android.view.View;

public final class LaunchPluginClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onClick(View view) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        Intent launchIntentForPackage = pluginSettingsFragment.context.getPackageManager().getLaunchIntentForPackage(pluginSettingsFragment.package_name);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; the click then does nothing.
        if (launchIntentForPackage != null) {
            pluginSettingsFragment.context.startActivity(launchIntentForPackage);
        }
    }

    public LaunchPluginClick(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
