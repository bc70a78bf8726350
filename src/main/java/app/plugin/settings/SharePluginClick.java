/*
 * Opens the system share sheet with a plain-text link to the plugin and also stores that text in
 * the fragment's shareMessage.
 */
package app.plugin.settings;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.R;

import java.util.Objects;

public final class SharePluginClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onClick(View view) {
        PluginSettingsFragment plugin2 = this.plugin;
        Objects.requireNonNull(plugin2);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", plugin2.getString(R.string.app_name));
        StringBuilder sb = new StringBuilder();
        // An app plugin links to its store listing by package name; any other type links with the
        // plugin name and URL as query parameters. Either way the text ends with a newline.
        if (plugin2.type.equals("app")) {
            sb.append("https://play.google.com/store/apps/details?id=");
            sb.append(plugin2.package_name);
        } else {
            sb.append("https://www.app.example/plugin?name=");
            sb.append(plugin2.plugin_name);
            sb.append("&url=");
            sb.append(plugin2.url);
        }
        sb.append("\n");
        plugin2.shareMessage = sb.toString();
        intent.putExtra("android.intent.extra.TEXT", plugin2.shareMessage);
        // The chooser title is the literal text Home.
        plugin2.context.startActivity(Intent.createChooser(intent, "Home"));
    }

    public SharePluginClick(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
