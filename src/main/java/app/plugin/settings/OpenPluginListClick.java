/*
 * Replaces the settings container with a new RssFragment and records the change on the back stack,
 * so Back returns here.
 */
package app.plugin.settings;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.feeds.list.RssFragment;

import fr.dalrovel.feedup.R;

public final class OpenPluginListClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onClick(View view) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached to an
        // activity.
        FragmentManager fragmentManager = this.plugin.requireActivity().getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.settings, new RssFragment());
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    public OpenPluginListClick(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
