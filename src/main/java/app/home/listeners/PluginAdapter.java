/*
 * Binds each plugin row of a database cursor into a card in the home list, with a title, a
 * coloured logo, a count of new items and a click handler. The logo comes from the installed app's
 * icon for external "app" plugins, from a favicon loaded with Glide for external "webview"
 * plugins, and from a bundled icon array for built-in ones. New-item counts query FeedDatabase
 * once per row. Clicks go to PluginClickListener, which reads this adapter's group, activity and
 * preferences to store the tab position and navigate.
 */
package app.home.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.db.FeedDatabase;
import app.util.AppHelper;

import fr.dalrovel.feedup.R;

public class PluginAdapter
extends ResourceCursorAdapter {
    /**
     * Assigned on every bindView; PluginClickListener reads it, and because that listener is
     * created in bindView, it is set before any row can be clicked.
     */
    public SharedPreferences sharedPref;
    /**
     * Group key such as "|0|" or "|1|"; PluginClickListener makes it part of the saved
     * tab-position key and uses it to pick the navigation destination.
     */
    public final String group;
    public final FragmentActivity activity;

    /**
     * Opens its own database connection for each call and reads the "new_total" column of the
     * plugin's record cursor. The badge is shown only for a count above zero, so a null or zero
     * value leaves the view as inflated. A non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    private void countNew(Context context, TextView textView, String pluginId) {
        FeedDatabase feedDb = new FeedDatabase(context);
        feedDb.open();
        Cursor pluginTotal = feedDb.fetchRecords(this.sharedPref, 1, 0L, pluginId);
        if (pluginTotal.getString(pluginTotal.getColumnIndex("new_total")) != null) {
            int newTotal = Integer.parseInt(pluginTotal.getString(pluginTotal.getColumnIndex("new_total")));
            if (newTotal > 0) {
                textView.setText(String.valueOf(newTotal));
                textView.setVisibility(View.VISIBLE);
            }
        }
        pluginTotal.close();
        feedDb.close();
    }

    public PluginAdapter(Context context, int layout, Cursor cursor, int flags, FragmentActivity activity, String group) {
        super(context, layout, cursor, flags);
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A value of 1 marks an external plugin, whose "type" column then picks the logo source;
        // any other value takes the built-in branch.
        int external = cursor.getInt(cursor.getColumnIndex("external"));
        TextView titleView = view.findViewById(R.id.plugin_title);
        CardView cardView = view.findViewById(R.id.native_icon);
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String colour = cursor.getString(cursor.getColumnIndex("colour"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        ConstraintLayout pluginContainer = view.findViewById(R.id.plugin_container);
        TextView newCountView = view.findViewById(R.id.tab_count_new);
        ImageView imageView = view.findViewById(R.id.plugin_logo);
        titleView.setText(cursor.getString(cursor.getColumnIndex("name")));
        String pluginId = cursor.getString(cursor.getColumnIndex("pid"));
        // The colour column must be a string that Color.parseColor accepts, such as "#3F51B5";
        // otherwise it throws IllegalArgumentException and the row fails to bind.
        imageView.setBackgroundColor(Color.parseColor(colour));
        if (external == 1) {
            // An external plugin whose type is neither "app" nor "webview" gets neither a logo
            // image nor a new-item count.
            if (type.equals("app")) {
                this.countNew(context, newCountView, pluginId);
                try {
                    // A package that is no longer installed raises NameNotFoundException; the
                    // stack trace is printed and the logo is left without the app icon.
                    imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(packageName));
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("webview")) {
                // External webview plugins show no new-item count. The favicon is requested for
                // the URL's domain, scaled to 40 by 40, cached on disk and replaced by a fallback
                // drawable on error, and the request is tied to the activity's lifecycle.
                Glide.with(this.activity).load("https://www.google.com/s2/favicons?sz=64&domain=" + AppHelper.getDomainName(url)).override(40, 40).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.outline_public_24).into(imageView);
            }
        } else {
            this.countNew(context, newCountView, pluginId);
            // Built-in plugins keep their icon index in "pid", so it must parse as an int that
            // lies within AppHelper.iconsArray, or binding throws.
            imageView.setImageResource(AppHelper.iconsArray[Integer.parseInt(pluginId)]);
        }
        // The listener receives the row's "_id", not its "pid".
        pluginContainer.setOnClickListener(new PluginClickListener(this, context, id));
    }

    /**
     * No position has a view type to recycle, so convertView is never recycled between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public int getViewTypeCount() {
        // One type whatever the count, as a list needs at least one; the ignored type above
        // keeps rows from being recycled.
        return 1;
    }

    private void onPluginClick(Context context, String pluginId, View view) {
        FeedDatabase feedDb = new FeedDatabase(context);
        feedDb.open();
        this.sharedPref.edit().remove("notes").remove("search").remove("favorites").putBoolean("temp_save_tab", true).putInt("tab_position_" + this.group, feedDb.getPluginPosition(pluginId, "1", this.group, false)).putString("group", this.group).apply();
        Navigation.findNavController(this.activity, R.id.nav_host_fragment).navigate(this.group.equals("|0|") ? R.id.nav_activities : R.id.nav_websites);
        feedDb.close();
    }
}
