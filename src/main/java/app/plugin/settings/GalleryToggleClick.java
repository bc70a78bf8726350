/*
 * Click handler that sets the gallery switch to the opposite of the stored default_gallery_ flag
 * for this plugin, not the opposite of the switch's current look.
 */
package app.plugin.settings;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Objects;

public final class GalleryToggleClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SwitchCompat toggle;
    public final SharedPreferences prefs;

    @Override
    public final void onClick(View view) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        SwitchCompat switchCompat = this.toggle;
        SharedPreferences sharedPreferences = this.prefs;
        Objects.requireNonNull(pluginSettingsFragment);
        // setChecked notifies the switch's listener only if the state changes. Example: with the
        // flag absent it reads false, so the switch becomes checked.
        switchCompat.setChecked(!sharedPreferences.getBoolean("default_gallery_" + pluginSettingsFragment.pid, false));
    }

    public GalleryToggleClick(PluginSettingsFragment pluginSettingsFragment, SwitchCompat switchCompat, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.toggle = switchCompat;
        this.prefs = sharedPreferences;
    }
}
