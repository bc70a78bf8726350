/*
 * Logs out: confirms with a snackbar, shows the login panel, hides the logout panel and deletes
 * the stored twitch_token.
 */
package app.plugin.settings;

import android.view.View;
import android.widget.LinearLayout;

import fr.dalrovel.feedup.R;

public final class LogoutClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final LinearLayout loginLayout;
    public final LinearLayout logoutLayout;

    @Override
    public final void onClick(View view) {
        PluginSettingsFragment pluginSettingsFragment = this.plugin;
        LinearLayout linearLayout = this.loginLayout;
        LinearLayout linearLayout2 = this.logoutLayout;
        PluginSettingsFragment.snackBar(pluginSettingsFragment.getString(R.string.logout_successfully), R.color.valid, R.drawable.outline_done_24, pluginSettingsFragment.root, pluginSettingsFragment.context);
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout2.setVisibility(View.GONE);
        // The token is removed last, and apply writes it asynchronously, so the panels switch
        // before the preference is saved.
        pluginSettingsFragment.sharedPrefEdit.remove("twitch_token").apply();
    }

    public LogoutClick(PluginSettingsFragment pluginSettingsFragment, LinearLayout linearLayout, LinearLayout linearLayout2) {
        this.plugin = pluginSettingsFragment;
        this.loginLayout = linearLayout;
        this.logoutLayout = linearLayout2;
    }
}
