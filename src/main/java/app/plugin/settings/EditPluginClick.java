/*
 * Opens the settings screen for one plugin. A tap builds a new PluginSettingsFragment, passes it
 * the plugin's values as arguments and swaps it into the settings container. The values are final
 * fields captured when the listener is built, so later changes to the plugin do not reach an
 * existing listener.
 */
package app.plugin.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.dalrovel.feedup.R;

import java.util.Objects;

public final class EditPluginClick implements View.OnClickListener {
    public final PluginsAdapter owner;
    public final String id;
    public final String pid;
    public final String title;
    public final String type;
    public final int oauth;
    public final String url;
    public final int active;
    public final int external;
    public final String colour;
    public final String description;
    public final String packageName;

    @Override
    public final void onClick(View view) {
        // Fails with NullPointerException before any fragment is built if no adapter was given.
        Objects.requireNonNull(owner);
        Fragment settingsFragment = new PluginSettingsFragment();
        FragmentManager fragmentManager = owner.activity.getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // The settings fragment reads these bundle keys back. packageName goes under package_name,
        // and oauth, active and external are stored as ints.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("pid", pid);
        bundle.putString("title", title);
        bundle.putString("type", type);
        bundle.putInt("oauth", oauth);
        bundle.putString("url", url);
        bundle.putInt("active", active);
        bundle.putInt("external", external);
        bundle.putString("colour", colour);
        bundle.putString("description", description);
        bundle.putString("package_name", packageName);
        settingsFragment.setArguments(bundle);
        beginTransaction.replace(R.id.settings, settingsFragment);
        // Adding the transaction to the back stack makes Back return to the previous screen;
        // commit only schedules the swap, which happens after this call returns.
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    public EditPluginClick(PluginsAdapter pluginsAdapter, String id, String pid, String title, String type, int oauth, String url, int active, int external, String colour, String description, String packageName) {
        this.owner = pluginsAdapter;
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.type = type;
        this.oauth = oauth;
        this.url = url;
        this.active = active;
        this.external = external;
        this.colour = colour;
        this.description = description;
        this.packageName = packageName;
    }
}
