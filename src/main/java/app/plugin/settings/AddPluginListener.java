/*
 * Handles a click on the add-plugin control by opening the database, reading the number of web
 * plugins, and then showing either the pro-needed dialog or the add-plugin dialog. The constructor
 * captures the fragment, database and preferences that onClick uses.
 */
package app.plugin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import app.db.FeedDatabase;

import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.plugins.PluginsFragment;

public final class AddPluginListener implements View.OnClickListener {
    public final PluginsFragment fragment;
    public final FeedDatabase database;
    public final SharedPreferences preferences;

    public AddPluginListener(PluginsFragment pluginsFragment, FeedDatabase db, SharedPreferences sharedPreferences) {
        this.fragment = pluginsFragment;
        this.database = db;
        this.preferences = sharedPreferences;
    }

    @Override
    public final void onClick(View v) {
        PluginsFragment pluginsFragment = this.fragment;
        FeedDatabase db = this.database;
        SharedPreferences sharedPreferences = this.preferences;
        db.open();
        Cursor countWebPlugins = db.countWebPlugins();
        // Without the pro version the number of web plugins is limited
        if (!MainActivity.PURCHASED && countWebPlugins.getInt(0) > 8) {
            AppHelper.showProDialogNeeded(pluginsFragment.getActivity(), sharedPreferences, pluginsFragment.getString(R.string.pro_needed_reach_web_plugin));
            return;
        }
        Context context = pluginsFragment.getContext();
        // The add dialog gets the fragment's context for display and its activity field for the
        // work that follows.
        AppHelper.showAddPluginDialog(context, sharedPreferences, pluginsFragment.activity);
    }
}
