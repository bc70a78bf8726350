package app.plugin.settings;

import android.view.View;

import b.p.c.a_2;
import b.p.c.y;

import app.feeds.list.RssFragment;

import fr.dalrovel.feedup.R;

/**
 * Replaces the settings container with the feed list and adds it to the back stack, so Back
 * returns here.
 */
public final class OpenPluginListClick implements View.OnClickListener {
    public final PluginSettingsFragment plugin;

    @Override
    public final void onClick(View view) {
        y fragmentManager = this.plugin.requireActivity().getSupportFragmentManager();
        a_2 beginTransaction = new a_2(fragmentManager);
        beginTransaction.g(R.id.settings, new RssFragment());
        beginTransaction.c(null);
        beginTransaction.d();
    }

    public OpenPluginListClick(PluginSettingsFragment pluginSettingsFragment) {
        this.plugin = pluginSettingsFragment;
    }
}
