/*
 * Handles the remove-plugin button on a plugin's settings screen, and the action depends on the
 * plugin type. Web and RSS plugins get a themed confirmation dialog whose "yes" button hands off
 * to RemovePluginClick. An app plugin whose package is installed sends the user to the system
 * app-details screen. An app plugin whose package is gone is deleted at once, and the user returns
 * to the plugin list.
 */
package app.plugin.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.db.FeedDatabase;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public final class PluginRemoveListener implements View.OnClickListener {
    public final PluginSettingsFragment plugin;
    public final SharedPreferences preferences;

    public PluginRemoveListener(PluginSettingsFragment pluginSettingsFragment, SharedPreferences sharedPreferences) {
        this.plugin = pluginSettingsFragment;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(View v) {
        PluginSettingsFragment fragment = this.plugin;
        SharedPreferences sharedPreferences = this.preferences;
        // Both "webview" and "rss" skip this block and reach the confirmation dialog. "app" is
        // handled inside it, and any other type returns without doing anything.
        if (!fragment.type.equals("webview")) {
            if (!fragment.type.equals("rss")) {
                if (!fragment.type.equals("app")) {
                    return;
                }
                boolean packageExist = AppHelper.isPackageExist(fragment.package_name, fragment.context);
                if (packageExist) {
                    // Installed app plugins are removed from the system app settings
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", fragment.package_name, null));
                    fragment.startActivity(intent);
                    return;
                }
                // No confirmation is asked here, because the package is already absent. The row is
                // deleted by id and the database is closed before the toast and the navigation.
                FeedDatabase db = new FeedDatabase(fragment.context);
                db.open();
                db.removePlugin(fragment.id);
                db.close();
                Context context = fragment.context;
                Toast.makeText(context, context.getString(R.string.plugin_removed), Toast.LENGTH_LONG).show();
                NavController navController = Navigation.findNavController(fragment.activity, R.id.nav_host_fragment);
                // Navigating to the plugin list takes the user away from the settings screen of
                // the plugin that no longer exists.
                navController.navigate(R.id.nav_plugins);
                return;
            }
        }
        // A stored "theme" value of true selects the dark dialog style, and a missing value gives
        // the light one.
        boolean theme = sharedPreferences.getBoolean("theme", false);
        int style = theme ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fragment.context, style);
        alertBuilder.setTitle(R.string.remove_this_plugin);
        alertBuilder.setMessage(R.string.are_you_sure_remove_plugin);
        alertBuilder.setPositiveButton(fragment.getString(R.string.yes), new RemovePluginClick(fragment, sharedPreferences));
        // "No" uses the shared DismissDialogClick instance, so no new listener object is made for
        // each dialog.
        alertBuilder.setNegativeButton(fragment.getString(R.string.no), DismissDialogClick.instance);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
