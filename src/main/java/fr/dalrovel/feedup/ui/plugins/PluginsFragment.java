/*
 * Seeds and displays the plugin list. The static insertPlugins opens a FeedDatabase, registers two
 * tab groups, inserts a fixed set of web and native plugins, then adds each installed non-system
 * package whose name contains "me.feedup.plugin" as an app plugin positioned after the last stored
 * one, and closes the database. The fragment reads the "group" preference to choose which plugins
 * to fetch; for "|1|" it shows the websites texts and an add button whose click checks the web
 * plugin count against the purchase flag. Back navigates to the home destination.
 */
package fr.dalrovel.feedup.ui.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import app.db.FeedDatabase;
import app.plugin.settings.PluginsAdapter;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.util.List;

public class PluginsFragment extends Fragment {

    public FragmentActivity activity;
    public View root;
    /**
     * Kept across view recreations: onCreateView passes the current value into the new
     * PluginsAdapter, which is null on the first creation.
     */
    public PluginsAdapter adapter;
    public ListView listView;

    public static void insertPlugins(Context ctx) {
        // Stays open for every insert below and is closed only after the package scan.
        FeedDatabase database = new FeedDatabase(ctx);
        database.open();

        String title;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

        /* Map settings tabs with groups */
        database.insertTabsGroup(ctx.getString(R.string.web_plugin));
        database.insertTabsGroup(ctx.getString(R.string.natives));

        title = ctx.getString(R.string.browser);
        // The color is written as "#" plus the ARGB int in hex, e.g. an opaque 0xFF3366CC gives
        // "#ff3366cc". The third argument is a group string of the same form as the "group"
        // preference read in onCreateView; the web entries use "|1|" except this one with "|2|".
        database.insertPlugin("15", title, "|2|", true, "#"+Integer.toHexString(ctx.getColor(R.color.browser)), "1", ctx.getString(R.string.web_plugin), "", "https://www.google.fr", true, "webview", false, null, null, sharedPref);

        title = "Youtube";
        database.insertPlugin("", title, "|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.youtube)), "2", ctx.getString(R.string.web_plugin), "", "https://www.youtube.com", true, "webview", false, null, null, sharedPref);

        title = "Instagram";
        database.insertPlugin("", title, "|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.instagram)), "3", ctx.getString(R.string.web_plugin), "", "https://www.instagram.com/accounts/login/", true, "webview", false, null, null, sharedPref);

        title = "Facebook";
        database.insertPlugin("", title, "|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.facebook)), "4", ctx.getString(R.string.web_plugin), "", "https://www.facebook.com", true, "webview", false, null, null, sharedPref);

        title = "Twitch";
        database.insertPlugin("", title,"|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.twitch)), "5", ctx.getString(R.string.web_plugin), "", "https://www.twitch.tv", true, "webview", false, null, null, sharedPref);

        title = "Twitter";
        database.insertPlugin("", title, "|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.twitter)), "6", ctx.getString(R.string.web_plugin), "", "https://www.twitter.com", true, "webview", false, null, null, sharedPref);

        title = "LinkedIn";
        // Takes position "7", the one after the Twitter entry above.
        database.insertPlugin("", title, "|1|", true, "#"+Integer.toHexString(ctx.getColor(R.color.linkedin)), "7", ctx.getString(R.string.web_plugin), "", "https://www.linkedin.com", true, "webview", false, null, null, sharedPref);

        title = ctx.getString(R.string.activity_feeds);
        // Native entries use their own position sequence: "1", then "3" through "8".
        database.insertPlugin("6", title, "|0|", true, "#"+Integer.toHexString(ctx.getColor(R.color.rss)), "1",ctx.getString(R.string.native_rss_plugin), "", "", false, "native", false, null, null, sharedPref);

        title = ctx.getString(R.string.photos);
        database.insertPlugin("1", title, "|0|",  false, "#"+Integer.toHexString(ctx.getColor(R.color.photos)), "3",ctx.getString(R.string.native_photos_plugin), "", "", false, "images", false, null, null, sharedPref);

        title = ctx.getString(R.string.notes);
        database.insertPlugin("5", title, "|0|", true, "#"+Integer.toHexString(ctx.getColor(R.color.notes)),  "4",ctx.getString(R.string.native_notes_plugin), "", "", false, "native", false, null, null, sharedPref);

        title = ctx.getString(R.string.meteo);
        database.insertPlugin("8", title, "|0|", true, "#"+Integer.toHexString(ctx.getColor(R.color.meteo)),  "5",ctx.getString(R.string.native_meteo_plugin), "", "", false, "native", false, null, null, sharedPref);

        title = ctx.getString(R.string.quotes);
        database.insertPlugin("7", title, "|0|", true, "#"+Integer.toHexString(ctx.getColor(R.color.quotes)), "6",ctx.getString(R.string.native_quotes_plugin), "", "", false, "native", false, null, null, sharedPref);

        title = ctx.getString(R.string.events);
        database.insertPlugin("4", title, "|0|", false, "#"+Integer.toHexString(ctx.getColor(R.color.events)),  "7",ctx.getString(R.string.native_events_plugin), "", "", false, "native", false, null, null, sharedPref);

        title = "Twitch";
        // This second Twitch entry differs from the web one: it is of type "api", has the
        // following-directory URL and passes true in the boolean after the type.
        database.insertPlugin("14", title, "|0|", false, "#"+Integer.toHexString(ctx.getColor(R.color.twitch)), "8", ctx.getString(R.string.native_twitch_plugin), "", "https://www.twitch.tv/directory/following", false, "api", true, null, null, sharedPref);

        /* Insert Apps Plugins */
        List<PackageInfo> packList = ctx.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo packInfo = packList.get(i);
            // Bitmask test that keeps only packages without FLAG_SYSTEM.
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                String packageName = packInfo.applicationInfo.packageName;
                if (!packageName.equals("fr.dalrovel.feedup")) {
                    // A substring match, so the marker may appear anywhere in the package name,
                    // not only at its start.
                    if (packageName.contains("me.feedup.plugin")) {

                        /* App plugins are placed after the last plugin position */
                        Cursor cursorAppMaxPosition = database.lastPositionPlugin(sharedPref);
                        // Without a row the package is skipped and nothing is inserted for it.
                        if (cursorAppMaxPosition.getCount() > 0) {
                            String pluginCategory = AppHelper.convertNumericCategory(packageName);
                            String packLabel = packInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                            // Position is the stored last position plus 2, e.g. a last position of
                            // 8 gives "10"; the category is derived from the package name again
                            // here.
                            database.insertPlugin(AppHelper.convertNumericCategory(packageName), packLabel, "|0|", false, "#000000", String.valueOf(cursorAppMaxPosition.getInt(0) + 2), "", "", "", true, "app", false, packageName, null, sharedPref);
                            // Flags the category under the key "default_browser_" plus the derived
                            // category string.
                            sharedPref.edit().putBoolean("default_browser_" + pluginCategory, true).apply();
                        }
                        // Closed whether or not a row was found.
                        cursorAppMaxPosition.close();
                    }
                }
            }
        }
        database.close();
    }

    /**
     * Without a purchase, adding is blocked once countWebPlugins reports more than 8, so a ninth
     * plugin can still be added and a tenth is refused. The database is opened for the count only.
     */
    private void onAddPluginClick(FeedDatabase database, SharedPreferences sharedPref, View v) {
        database.open();
        Cursor countWebPlugin = database.countWebPlugins();
        if (!MainActivity.PURCHASED && countWebPlugin.getInt(0) > 8)
            AppHelper.showProDialogNeeded(getActivity(), sharedPref, getString(R.string.pro_needed_reach_web_plugin));
        else AppHelper.showAddPluginDialog(getContext(), sharedPref, this.activity);
        countWebPlugin.close();
        database.close();
    }

    private void onBackClick(View v) {
        // Resolved from the hosting activity's navigation host, not from this fragment's view.
        final NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        nav.navigate(R.id.nav_home);
    }

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Throws if the fragment is not attached, so the later window calls always have an
        // activity.
        activity = requireActivity();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        FeedDatabase database = new FeedDatabase(activity);

        this.activity.getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
        // With "theme" false (the default) the light status bar flag gives dark icons; otherwise 0
        // clears all UI visibility flags, since this call replaces them.
        this.activity.getWindow().getDecorView().setSystemUiVisibility(!sharedPref.getBoolean("theme", false) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);

        root = inflater.inflate(R.layout.fragment_plugins, container, false);

        // Records home as the destination to return to.
        sharedPref.edit().putInt("back_to", R.id.nav_home).apply();

        ImageView addPlugin = root.findViewById(R.id.add_plugin);
        ImageView imvBack = root.findViewById(R.id.imv_back);

        TextView pluginsTitle = root.findViewById(R.id.plugins_title);
        TextView pluginsSubtitle = root.findViewById(R.id.plugins_subtitle);
        TextView pluginsDescription = root.findViewById(R.id.plugins_description);

        listView = root.findViewById(R.id.plugins_list);
        listView.setDivider(null);
        // Shown while the list has no adapter or an empty one, which covers the case where
        // setAdapter below is skipped.
        listView.setEmptyView(root.findViewById(R.id.empty));

        /* Websites group */
        if (sharedPref.getString("group", "|0|").equals("|1|")) {
            // Only in this branch are the add button made visible and given a listener.
            pluginsTitle.setText(R.string.websites);
            pluginsSubtitle.setVisibility(View.GONE);
            pluginsDescription.setText(R.string.websites_description);
            addPlugin.setVisibility(View.VISIBLE);
            // The lambda keeps this database instance; onAddPluginClick reopens it on each click
            // after the close at the end of this method.
            addPlugin.setOnClickListener(v -> onAddPluginClick(database, sharedPref, v));
        }
        imvBack.setOnClickListener(this::onBackClick);
        database.open();
        // Same preference key and "|0|" default as the branch above, so the list and the header
        // agree on the group.
        Cursor cursor = database.fetchPlugins(true, sharedPref.getString("group", "|0|"));
        // FLAG_AUTO_REQUERY lets the cursor adapter refresh when the underlying data changes.
        adapter = new PluginsAdapter(activity, R.layout.model_item_plugins, cursor, CursorAdapter.FLAG_AUTO_REQUERY, activity, listView, adapter);

        /* Only set Adapter if database is not empty*/
        if (adapter.getCount() > 0) {
            listView.setAdapter(adapter);
        }
        database.close();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.root = null;
        // Detaches the adapter from the list view before the fragment's view goes away.
        listView.setAdapter(null);
    }

}
