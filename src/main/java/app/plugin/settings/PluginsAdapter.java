/*
 * Binds plugin rows from a database cursor into list items. Each item shows the plugin's title,
 * description, logo, active status and up/down arrows. Tapping an arrow changes the plugin order
 * in the database and installs a freshly built adapter on the same list, and tapping the row opens
 * an edit handler with all of the row's values. showPluginSettings packs those values into a
 * Bundle and shows PluginSettingsFragment in the settings container.
 */
package app.plugin.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.db.FeedDatabase;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public class PluginsAdapter extends ResourceCursorAdapter {
    public final FragmentActivity activity;
    /**
     * This field is replaced with the newly built adapter each time movePlugin runs.
     */
    public PluginsAdapter adapter;
    public final ListView listView;
    /**
     * It is reloaded on every bindView, and the move-arrow lambdas read it.
     */
    public SharedPreferences sharedPref;

    /**
     * Every value goes into the fragment arguments under its column-style key, and the view
     * parameter is not read. addToBackStack lets the back button return to the list.
     */
    void showPluginSettings(String id, String pid, String title, String type, int oauth, String url, int active, int external, String colour, String description, String packageName, View view) {
        PluginSettingsFragment fragmentPluginSettings = new PluginSettingsFragment();
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle arg = new Bundle();
        arg.putString("id", id);
        arg.putString("pid", pid);
        arg.putString("title", title);
        arg.putString("type", type);
        arg.putInt("oauth", oauth);
        arg.putString("url", url);
        arg.putInt("active", active);
        arg.putInt("external", external);
        arg.putString("colour", colour);
        arg.putString("description", description);
        arg.putString("package_name", packageName);
        fragmentPluginSettings.setArguments(arg);
        ft.replace(R.id.settings, fragmentPluginSettings);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void bindView(View view, Context context, Cursor cursor) {
        // Column values are looked up by name, so the cursor must contain every column read below.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String descriptionText = cursor.getString(cursor.getColumnIndex("description"));
        int external = cursor.getInt(cursor.getColumnIndex("external"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String rowId = cursor.getString(cursor.getColumnIndex("_id"));
        int oauth = cursor.getInt(cursor.getColumnIndex("oauth"));
        int orderNum = cursor.getInt(cursor.getColumnIndex("order_num"));
        String colour = cursor.getString(cursor.getColumnIndex("colour"));
        int active = cursor.getInt(cursor.getColumnIndex("active"));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        TextView title = view.findViewById(R.id.plugin_title);
        TextView description = view.findViewById(R.id.plugin_description);
        CardView nativeIcon = view.findViewById(R.id.native_icon);
        ConstraintLayout container = view.findViewById(R.id.plugin_container);
        description.setText(descriptionText);
        ImageView logo = view.findViewById(R.id.plugin_logo);
        ImageView moveUp = view.findViewById(R.id.move_upper);
        ImageView moveDown = view.findViewById(R.id.move_lower);
        ImageView status = view.findViewById(R.id.plugin_status);
        ImageView nativePlugin = view.findViewById(R.id.plugin_type);
        String label = cursor.getString(cursor.getColumnIndex("name"));
        title.setText(label);
        String pidValue = cursor.getString(cursor.getColumnIndex("pid"));
        String pluginId = cursor.getString(cursor.getColumnIndex("_id"));
        // These are defaults. The type icon and status are changed further down for external
        // plugins and for active ones.
        nativePlugin.setImageResource(R.drawable.outline_plugin_24);
        status.setImageResource(R.drawable.inactiv);
        // The colour column must be a string that Color.parseColor accepts, such as "#FF5722".
        // Otherwise it throws IllegalArgumentException.
        logo.setBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndex("colour"))));
        // The first plugin cannot move up, the last one cannot move down
        if (orderNum == 1) {
            moveUp.setVisibility(View.INVISIBLE);
        }
        // The first row is found by order_num equal to 1, while the last row is found by its
        // cursor position.
        if (cursor.getPosition() == cursor.getCount() - 1) {
            moveDown.setVisibility(View.INVISIBLE);
        }
        // Each lambda captures this row's orderNum and rowId, so a tap moves the plugin that was
        // bound here.
        moveUp.setOnClickListener(v -> movePlugin(moveUp, orderNum, true, context, rowId, listView, sharedPref));
        moveDown.setOnClickListener(v -> movePlugin(moveDown, orderNum, false, context, rowId, listView, sharedPref));
        if (external != 1) {
            // Built-in plugins use their pid as an index into AppHelper.iconsArray, so pid "2"
            // picks element 2. A pid that is not a number throws NumberFormatException.
            logo.setImageResource(AppHelper.iconsArray[Integer.parseInt(pidValue)]);
        } else if (type.equals("app")) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Drawable icon = packageManager.getApplicationIcon(packageName);
                logo.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            nativePlugin.setImageResource(R.drawable.outline_open_in_new_24);
            description.setText(R.string.external_plugin);
        } else if (type.equals("webview")) {
            nativePlugin.setImageResource(R.drawable.outline_public_24);
            description.setText(R.string.web_plugin);
            // The favicon comes from Google's s2 favicon service for the URL's domain. Glide loads
            // it at 60×60, caches it on disk, and shows the globe icon if the load fails.
            String faviconUrl = new StringBuilder("https://www.google.com/s2/favicons?sz=64&domain=").append(AppHelper.getDomainName(url)).toString();
            Glide.with(this.activity).load(faviconUrl).override(60, 60).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.outline_public_24).into(logo);
        }
        if (active == 1) {
            status.setImageResource(R.drawable.activ);
        }
        String pidString = String.valueOf(pidValue);
        container.setOnClickListener(new EditPluginClick(this, pluginId, pidString, label, type, oauth, url, active, external, colour, descriptionText, packageName));
    }

    /**
     * The adapter argument is stored as the current adapter, and movePlugin uses it and then
     * replaces it.
     */
    public PluginsAdapter(Context context, int layout, Cursor cursor, int flags, FragmentActivity activity, ListView listView, PluginsAdapter adapter) {
        super(context, layout, cursor, flags);
        this.activity = activity;
        this.adapter = adapter;
        this.listView = listView;
    }

    private void movePlugin(ImageView view, int orderNum, boolean moveUp, Context context, String id, ListView listView, SharedPreferences sharedPref) {
        // The first visible position is saved so the rebuilt list can scroll back to it.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Removing the arrow's listener means a second tap does nothing before the list is
        // rebuilt.
        view.setOnClickListener(null);
        FeedDatabase db = new FeedDatabase(context);
        db.open();
        db.movePlugin(orderNum, id, moveUp);
        // When no group is stored, "|0|" is used to filter the plugins that are fetched again.
        String group = sharedPref.getString("group", "|0|");
        // Rebuild the adapter so the new order is shown, keeping the scroll position
        listView.setAdapter(this.adapter = new PluginsAdapter(this.activity, R.layout.model_item_plugins, db.fetchPlugins(true, group), FLAG_AUTO_REQUERY, this.activity, listView, this.adapter));
        listView.setSelection(firstVisiblePosition);
        // The list has left this adapter, so its cursor is closed.
        this.changeCursor(null);
        db.close();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * No row is recycled, since bindView hides the move arrows without showing them again.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type matches the ignore type returned above.
        return 1;
    }
}
