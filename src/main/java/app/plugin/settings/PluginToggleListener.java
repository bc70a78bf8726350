/*
 * Reacts to the plugin's on/off switch. The status text is set to name the opposite action, and
 * then the plugin is enabled or disabled through PluginSettingsFragment's static helpers, which
 * share the same preferences.
 */
package app.plugin.settings;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public final class PluginToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PluginSettingsFragment plugin;
    public final TextView statusText;
    public final SharedPreferences prefs;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        TextView textView = this.statusText;
        SharedPreferences sharedPreferences = this.prefs;
        if (isChecked) {
            textView.setText(pluginSettingsFragment.getString(R.string.deactivate_this_plugin));
            // Only an external plugin of type app is synchronized, and that happens before
            // enablePlugin runs.
            if (pluginSettingsFragment.external == 1 && pluginSettingsFragment.type.equals("app")) {
                AppHelper.synchronize(sharedPreferences, pluginSettingsFragment.context);
            }
            PluginSettingsFragment.enablePlugin(pluginSettingsFragment.id, pluginSettingsFragment.pid, pluginSettingsFragment.context, pluginSettingsFragment.activity, sharedPreferences, pluginSettingsFragment.root);
            // Returning here keeps the disable steps below from running after an enable.
            return;
        }
        textView.setText(pluginSettingsFragment.getString(R.string.activate_this_plugin));
        PluginSettingsFragment.disablePlugin(pluginSettingsFragment.id, pluginSettingsFragment.activity, sharedPreferences);
        // Disabling resets the saved tab for the current group to 0. Example: with no group
        // stored, the key is tab_position_|0|.
        pluginSettingsFragment.sharedPrefEdit.putInt("tab_position_" + sharedPreferences.getString("group", "|0|"), 0).apply();
    }

    public PluginToggleListener(PluginSettingsFragment pluginSettingsFragment, TextView textView, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.statusText = textView;
        this.prefs = sharedPreferences;
    }
}
