/*
 * Cursor adapter for the saved-feed list. It binds each row from the cursor's "url" column, whose
 * value is split on "&spliters;" into a title, a feed URL and further fields. bindView shows the
 * title and the scheme-less URL, loads a favicon for the URL's domain, and wires the delete button
 * to a themed confirmation dialog. Confirming removes the entry from the "rss_feeds" preference
 * and its "last_rss_" key, deletes the feed from FeedDatabase between open and close, and hides
 * the row instead of reloading the cursor.
 */
package app.feeds.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.db.FeedDatabase;
import app.util.AppHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.dalrovel.feedup.R;

public class FeedListAdapter extends ResourceCursorAdapter {
    public static final int NONE = 0;
    public FeedListAdapter(Context context, int layout, Cursor cursor, int flags) {
        super(context, layout, cursor, flags);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // One FeedDatabase per adapter; every removal opens it and closes it around its own work.
        this.dbManager = new FeedDatabase(context);
    }

    /**
     * Removes the entry whose stored text is url, hides its row and deletes the database feed
     * keyed by the third split field, parts[2].
     */
    private void removeFeed(String url, String domain, String[] parts,
                            LinearLayout feedsItem, DialogInterface dialog, int which) {
        dbManager.open();
        String feedsPrefs;
        // The rss_feeds field keeps the string as it was before this removal.
        feedsPrefs = rss_feeds = sharedPref.getString("rss_feeds", "");
        // String.replace drops every occurrence, so duplicate entries all go at once. A url not
        // present leaves the preference unchanged.
        feedsPrefs = feedsPrefs.replace(url + "&delimiters;", "");
        sharedPref.edit().putString("rss_feeds", feedsPrefs)
                .remove("last_rss_" + domain).apply();
        dbManager.deleteFeed(parts[2]);
        feedsItem.setVisibility(View.GONE);
        dbManager.close();
    }

    /**
     * Static so it can be passed as FeedListAdapter::dismissDialog for the dialogs' No buttons.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showConfirmDialog(Context context, String url, String domain,
                                   String[] parts, LinearLayout feedsItem, View view) {
        final int theme;
        // A true "theme" preference selects the dark dialog style; missing or false selects the
        // light one.
        if (sharedPref.getBoolean("theme", false)) {
            theme = R.style.AlertDialogCustomDark;
        }
        else {
            theme = R.style.AlertDialogCustom;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        builder.setTitle(R.string.caution);
        builder.setMessage(R.string.are_you_sure_remove_feeds);
        // Yes runs the same removal as removeFeed, deleting the database feed by parts[2].
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dbManager.open();
            String feedsPrefs;
            feedsPrefs = rss_feeds = sharedPref.getString("rss_feeds", "");
            feedsPrefs = feedsPrefs.replace(url + "&delimiters;", "");
            sharedPref.edit().putString("rss_feeds", feedsPrefs)
                    .remove("last_rss_" + domain).apply();
            dbManager.deleteFeed(parts[2]);
            feedsItem.setVisibility(View.GONE);
            dbManager.close();
        });
        builder.setNegativeButton(R.string.no, FeedListAdapter::dismissDialog);
        builder.create().show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // The value must split into at least two fields; otherwise parts[1] throws
        // ArrayIndexOutOfBoundsException while binding.
        final String url = cursor.getString(cursor.getColumnIndex("url"));
        final LinearLayout feedsItem = view.findViewById(R.id.feeds_item);
        final TextView textView = view.findViewById(R.id.rss_url);
        final ImageButton deleteButton = view.findViewById(R.id.delete_feeds);
        final String[] parts = url.split("&spliters;");
        ImageView imageView = view.findViewById(R.id.rss_icon);
        final String domain = AppHelper.getDomainName(parts[1]);
        TextView textView2 = view.findViewById(R.id.feeds_title);
        // Favicon from Google's s2 service at 64 px, scaled to 60x60 and disk-cached. If that load
        // fails, Glide tries the site's own /favicon.ico over https.
        Glide.with(context).load("https://www.google.com/s2/favicons?sz=64&domain=" + domain).override(60, 60).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error("https://" + domain + "/favicon.ico")
                .into(imageView);
        textView2.setText(parts[0]);
        // Only the display text loses the scheme; url and domain keep it.
        textView.setText(parts[1].replace("https://", "").replace("http://", ""));
        // Falls back to the colorAccent colour when no accent_color is stored.
        deleteButton.setColorFilter(sharedPref.getInt("accent_color", ContextCompat.getColor(context, R.color.colorAccent)));
        // The theme is read on each click, so a theme change applies to the next dialog without
        // rebinding.
        deleteButton.setOnClickListener(v -> {
            int theme;
            if (sharedPref.getBoolean("theme", false)) {
                theme = R.style.AlertDialogCustomDark;
            }
            else {
                theme = R.style.AlertDialogCustom;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
            builder.setTitle(R.string.caution);
            builder.setMessage(R.string.are_you_sure_remove_feeds);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                dbManager.open();
                String feedsPrefs;
                feedsPrefs = rss_feeds = sharedPref.getString("rss_feeds", "");
                // Here url is the whole cursor value, so the removed text is exactly that entry
                // plus its terminator.
                feedsPrefs = feedsPrefs.replace(url + "&delimiters;", "");
                sharedPref.edit().putString("rss_feeds", feedsPrefs)
                        .remove("last_rss_" + domain).apply();
                // This path deletes the database feed by the domain derived from parts[1].
                dbManager.deleteFeed(domain);
                // The row stays in the cursor; hiding the view keeps it off screen until the list
                // is rebuilt.
                feedsItem.setVisibility(View.GONE);
                dbManager.close();
            });
            builder.setNegativeButton(R.string.no, FeedListAdapter::dismissDialog);
            builder.create().show();
        });
    }

    /**
     * Last preference string read by a removal, before the entry was taken out.
     */
    private String rss_feeds;
    private final SharedPreferences sharedPref;
    private final FeedDatabase dbManager;
}
