/*
 * Backs the onboarding feed picker list. Each element of websites is one feed entry in the form
 * name&spliters;url&spliters;description. The saved selection is the "rss_feeds" string in default
 * shared preferences, where each chosen entry is appended with a "&delimiters;" terminator.
 * getView shows a row's domain, description and favicon, then shows one of the two buttons
 * depending on whether the entry is saved. Taps go through the three click handlers to displayAdd,
 * which drops the entry, or to displayDelete, which appends it while at most four are saved and
 * otherwise shows a limit dialog.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.util.AppHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import fr.dalrovel.feedup.R;

public class FeedsAdapter extends BaseAdapter {

    final public static int DEFAULT_VALUE = 0;
    private final Context context;
    private final String[] websites;
    /**
     * Scratch fields overwritten on each call: every method that reads rss_feeds reloads it from
     * preferences first, and domain is only used within the getView call that sets it.
     */
    private String rss_feeds;
    private String domain;

    public FeedsAdapter(Context context, String[] websites) {
        this.context = context;
        this.websites = websites;
    }

    /**
     * Matches the DialogInterface.OnClickListener signature, so the limit dialog can pass it as a
     * method reference; which is ignored.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public int getCount() {
        return websites.length;
    }

    /**
     * Rows bind straight from websites by position, so no item object or id is exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void onAddClicked(ImageButton removeFeeds, ImageButton addFeeds, SharedPreferences sharedPref, int position, View view) {
        displayAdd(removeFeeds, addFeeds, sharedPref, position);
    }

    private void onDeleteClicked(ImageButton removeFeeds, ImageButton addFeeds, SharedPreferences sharedPref, int position, View view) {
        displayDelete(removeFeeds, addFeeds, sharedPref, position);
    }

    /**
     * A visible removeFeeds means the entry is currently saved, so a tap on the row removes it;
     * otherwise the tap tries to save it, subject to the limit.
     */
    private void onToggleClicked(ImageButton removeFeeds, ImageButton addFeeds, SharedPreferences sharedPref, int position, View view) {
        if (removeFeeds.getVisibility() == View.VISIBLE) {
            displayAdd(removeFeeds, addFeeds, sharedPref, position);
        } else {
            displayDelete(removeFeeds, addFeeds, sharedPref, position);
        }
    }

    /**
     * Shows the add button and deletes the saved entry; String.replace drops every occurrence of
     * entry plus terminator, so a duplicated entry goes too. The URL is field 1 of the entry, so
     * an entry without it throws before the edit is applied, after the buttons have already
     * switched.
     */
    public void displayAdd(ImageButton removeFeeds, ImageButton addFeeds, SharedPreferences sharedPref, int position) {
        removeFeeds.setVisibility(View.GONE);
        addFeeds.setVisibility(View.VISIBLE);

        // Remove feed from the saved list
        rss_feeds = sharedPref.getString("rss_feeds", "");
        // Stored entries end with "&delimiters;", so removing the exact entry plus its terminator
        // leaves the rest of the list well formed. The key removed is the one synchronization
        // keeps for this position's feed URL.
        sharedPref.edit().putString("rss_feeds", rss_feeds.replace(websites[position] + "&delimiters;", "")).remove("last_rss_" + AppHelper.getDomainName(websites[position].split("&spliters;")[1])).apply();
    }

    /**
     * Splitting on "delimiters;" drops the trailing empty piece, so n saved entries give n pieces
     * and an empty list also gives one. For example, four entries give 4, which is below 5, so a
     * fifth is appended; five entries give 5 and open the dialog instead.
     */
    public void displayDelete(ImageButton removeFeeds, ImageButton addFeeds, SharedPreferences sharedPref, int position) {
        rss_feeds = sharedPref.getString("rss_feeds", "");

        if (rss_feeds.split("delimiters;").length < 5 ) {
            // The end state is removeFeeds shown and addFeeds hidden, which marks the row as
            // saved.
            removeFeeds.setVisibility(View.VISIBLE);
            addFeeds.setVisibility(View.VISIBLE);
            addFeeds.setVisibility(View.GONE);
            //Modification site
            sharedPref.edit().putString("rss_feeds", rss_feeds + websites[position] + "&delimiters;").apply();

        } else {
            ////////// DIALOG PRO REQUIRED //////////
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_pro_needed, null);
            // The dialog uses the dark style when the stored "theme" flag is true.
            boolean theme = sharedPref.getBoolean("theme", false);
            int theme_style = theme ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
            TextView pro_needed_title = view.findViewById(R.id.pro_needed_title);
            pro_needed_title.setText(R.string.free_version_limit_reached);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, theme_style);
            dialog.setTitle(R.string.limit_reached);
            dialog.setView(view);
            dialog.setNegativeButton(R.string.understood, FeedsAdapter::dismissDialog);
            dialog.show();
        }
    }
    
    @SuppressLint("CheckResult")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row view when one is given; the code below rebinds its text, icon,
        // button state and listeners.
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.model_onboarding_feeds_item, parent, false);
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        ImageButton addFeeds = view.findViewById(R.id.add_feeds);
        ImageButton removeFeeds = view.findViewById(R.id.remove_feeds);
        TextView domainView = view.findViewById(R.id.feeds_domain);
        LinearLayout feedsContainer = view.findViewById(R.id.feeds_container);
        TextView feedsDesc = view.findViewById(R.id.feeds_desc);
        ImageView iconView = view.findViewById(R.id.icon_onboarding_feeds);

        // Add or Delete feeds
        rss_feeds = sharedPref.getString("rss_feeds", "");


        //// Parsing data
        try {
            // Fields are name, URL and description in that order; an entry with fewer than three
            // fields throws here or at index 2.
            String[] websiteArray = (websites[position].split("&spliters;"));
            String url = websiteArray[1];

            // Vérifier si l'url contient frandroid et phonandroid
            if (url.contains("frandroid")) {
                domain = "frandroid.com";
            } else if (url.contains("phonandroid")) {
                domain = "phonandroid.com";
            } else {
                // The chosen domain labels the row and drives the icon request. The favicon
                // service is asked for a 64 px icon, which is scaled to 60×60 and disk-cached,
                // with the site's own /favicon.ico as the fallback.
                domain = AppHelper.getDomainName(websiteArray[1]);
            }

            //// Set domain and description
            domainView.setText(domain);
            feedsDesc.setText(websiteArray[2]);
            //// Set icon page
            Glide.with(context)
                    .load("https://www.google.com/s2/favicons?sz=64&domain=" + domain)
                    .override(60,60)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error("https://" + domain + "/favicon.ico")
                    .into(iconView);

            // The row shows as added when its whole entry is saved; otherwise it is reset to the
            // "not added" state, as a recycled view may keep buttons from a previous position.
            if (rss_feeds.contains(websites[position] + "&delimiters;")) {
                removeFeeds.setVisibility(View.VISIBLE);
                addFeeds.setVisibility(View.GONE);
            } else {
                removeFeeds.setVisibility(View.GONE);
                addFeeds.setVisibility(View.VISIBLE);
            }

            // removeFeeds calls displayAdd, which unsaves the entry, and addFeeds calls
            // displayDelete, which saves it. Listeners are reset on every bind so they carry the
            // current position rather than that of the view's earlier row.
            removeFeeds.setOnClickListener(v -> onAddClicked(removeFeeds, addFeeds, sharedPref, position, v));
            addFeeds.setOnClickListener(v -> onDeleteClicked(removeFeeds, addFeeds, sharedPref, position, v));
            feedsContainer.setOnClickListener(v -> onToggleClicked(removeFeeds, addFeeds, sharedPref, position, v));

        } catch (Exception e) {
            // A parsing or binding failure is only logged; the view is still returned, bound only
            // as far as the code got.
            e.printStackTrace();
        }

        return view;
    }
}
