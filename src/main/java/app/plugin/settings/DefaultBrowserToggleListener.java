/*
 * Sets one plugin's default-browser switch to the opposite of the value stored for that plugin in
 * preferences, not to the opposite of the switch's current state.
 */
package app.plugin.settings;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class DefaultBrowserToggleListener implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SwitchCompat browserSwitch;
    public final SharedPreferences preferences;

    public DefaultBrowserToggleListener(PluginSettingsFragment pluginSettingsFragment, SwitchCompat switchCompat, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.browserSwitch = switchCompat;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(View v) {
        PluginSettingsFragment fragment = this.plugin;
        // The key is "default_browser_" followed by the fragment's pid, so pid 3 reads
        // "default_browser_3". A missing key reads as false, which checks the switch.
        StringBuilder sb = new StringBuilder();
        sb.append("default_browser_");
        sb.append(fragment.pid);
        boolean checked = !preferences.getBoolean(sb.toString(), false);
        browserSwitch.setChecked(checked);
    }
}
