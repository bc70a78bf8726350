/*
 * Handles a click on a plugin card by recording which tab to open, switching the current group and
 * navigating to that group's list. It reads the adapter's preferences, group and activity, and
 * PluginAdapter.bindView assigns those preferences before it creates this listener.
 */
package app.home.listeners;

import android.content.Context;
import android.view.View;

import androidx.navigation.Navigation;

import app.db.FeedDatabase;

import fr.dalrovel.feedup.R;

public final class PluginClickListener implements View.OnClickListener {
    public final PluginAdapter adapter;
    public final Context context;
    public final String pluginId;

    @Override
    public final void onClick(View view) {
        FeedDatabase feedDb = new FeedDatabase(this.context);
        feedDb.open();
        // Notes, search and favorites modes are cleared. The plugin's position within the group is
        // saved under "tab_position_" plus the group, for example "tab_position_|1|", together
        // with temp_save_tab.
        this.adapter.sharedPref.edit().remove("notes").remove("search").remove("favorites").putBoolean("temp_save_tab", true).putInt("tab_position_" + this.adapter.group, feedDb.getPluginPosition(this.pluginId, "1", this.adapter.group, false)).putString("group", this.adapter.group).apply();
        // Group "|0|" goes to the activities screen; any other group goes to websites.
        Navigation.findNavController(this.adapter.activity, R.id.nav_host_fragment).navigate(this.adapter.group.equals("|0|") ? R.id.nav_activities : R.id.nav_websites);
        // The database stays open until navigation has been requested.
        feedDb.close();
    }

    public PluginClickListener(PluginAdapter pluginAdapter, Context context, String pluginId) {
        this.adapter = pluginAdapter;
        this.context = context;
        this.pluginId = pluginId;
    }
}
