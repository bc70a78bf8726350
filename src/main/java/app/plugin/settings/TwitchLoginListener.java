/*
 * Opens the Twitch OAuth authorization page when the login control is clicked.
 */
package app.plugin.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class TwitchLoginListener implements View.OnClickListener {
    public final PluginSettingsFragment plugin;

    public TwitchLoginListener(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }

    @Override
    public final void onClick(View v) {
        PluginSettingsFragment fragment = this.plugin;
        // Because response_type is "token", the implicit flow returns the access token to the
        // redirect URI. The scope asks only to read the user's follows.
        String url = "https://id.twitch.tv/oauth2/authorize?client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=https://www.app.example/twitch&response_type=token&scope=user:read:follows";
        // ACTION_VIEW hands the URL to whichever app handles it, usually a browser.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        fragment.startActivity(intent);
    }
}
