/*
 * Binds cursor rows of feed suggestions to list items and lets the user save or unsave each feed
 * in the "rss_feeds" preference string. bindView fills each row from the cursor, shows add or
 * remove depending on whether the saved string already holds the row's URL, and starts a thread
 * with the row's views. resolveFinalUrl follows redirects, stores the result in finalUrl and in
 * the remove button's tag, then wires the add button to addFeed. The preference string, finalUrl
 * and the cursor are shared by all rows.
 */
package app.feeds.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.AppHelper;
import app.feed.UrlResolver;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.io.IOException;

public class RssFeedAdapter extends ResourceCursorAdapter {

    private final SharedPreferences sharedPref;
    /**
     * Last resolved URL; addFeed reads it to build the saved entry, so it must be set for the
     * clicked row just before addFeed runs.
     */
    public String finalUrl;
    private String rssFeeds;

    public RssFeedAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        rssFeeds = sharedPref.getString("rss_feeds", "");
    }

    public void addFeed(Cursor cursor, String domain, ImageButton remove, ImageButton add, Context mContext, View v){
        // String.split drops trailing empty strings, so four saved entries give length 4 and a
        // fifth may be added, while five give 5 and the dialog shows.
        final String[] rssFeeds = sharedPref.getString("rss_feeds", "").split("&delimiters;");
        // Without the purchase, at most five feeds can be saved.
        if (MainActivity.PURCHASED || rssFeeds.length < 5) {
            // Reads the stored string again so the new entry is appended to the current value.
            String feeds = sharedPref.getString("rss_feeds", "");
            // Each entry is stored as title&spliters;url&spliters;domain&delimiters;
            sharedPref.edit().putString("rss_feeds", feeds + cursor.getString(cursor.getColumnIndex("title")) + "&spliters;" + finalUrl + "&spliters;" + domain + "&delimiters;").apply();
            remove.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            ((MainActivity) mContext).snackBar(mContext.getString(R.string.website_added), R.color.valid, 0);
        } else {
            AppHelper.showProDialogNeeded(mContext, sharedPref, mContext.getString(R.string.pro_needed_for_more_feeds));
        }
    }

    private void resolveFinalUrl(String url, ImageButton add, Cursor cursor, String domain, ImageButton remove, Context mContext)  {
        try {
            // Follows redirects to get the URL that is stored and later matched for removal. The
            // URL field and cursor are shared by all rows, so a click sets both back to this row.
            final int position = cursor.getPosition();
            // If this throws, finalUrl and the tag stay as they were and the add button keeps the
            // null listener set in bindView.
            final String resolved = UrlResolver.getFinalURL(url);
            finalUrl = resolved;
            // The remove listener reads this tag to rebuild the exact stored entry.
            remove.setTag(resolved);
            add.setOnClickListener(v -> {
                cursor.moveToPosition(position);
                finalUrl = resolved;
                addFeed(cursor, domain, remove, add, mContext, v);
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageButton add = view.findViewById(R.id.add_rss);

        int title_index = cursor.getColumnIndex("title");
        String title = cursor.getString(title_index);
        TextView mRssTitle = view.findViewById(R.id.rss_title);
        mRssTitle.setText(title);

        ImageButton remove = view.findViewById(R.id.remove_rss);
        TextView mRssdesc = view.findViewById(R.id.rss_desc);
        mRssdesc.setText(cursor.getString(cursor.getColumnIndex("description")));

        int url_index = cursor.getColumnIndex("url");
        String url = cursor.getString(url_index);

        String icon = cursor.getString(cursor.getColumnIndex("icon"));

        ImageView mRssicon = view.findViewById(R.id.rss_icon);

        String domain = AppHelper.getDomainName(url);

        TextView mRssurl = view.findViewById(R.id.rss_url);
        mRssurl.setText(url.replace("https://www.", "").replace("http://www.", ""));

        Glide.with(context).load(icon)
                .override(60, 60).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.outline_broken_image_24).into(mRssicon);

        rssFeeds = sharedPref.getString("rss_feeds", "");

        // Plain substring match against the unresolved URL, not against finalUrl.
        if (rssFeeds.contains(url)) {
            remove.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
        } else {
            remove.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
        }

        // Clears a handler left from the row this recycled view showed before, so add does nothing
        // until resolution finishes.
        add.setOnClickListener(null);
        new Thread(new UrlResolveTask(this, url, add, cursor, domain, remove, context)).start();

        remove.setOnClickListener(v -> {
            rssFeeds = sharedPref.getString("rss_feeds", "");
            String resolvedUrl = (String) remove.getTag();
            // Title and domain come from this bind, so the removed text matches what addFeed
            // appended only if the tag holds the same URL; replace drops every identical
            // occurrence.
            sharedPref.edit().putString("rss_feeds", rssFeeds.replace(title + "&spliters;" + resolvedUrl + "&spliters;" + domain + "&delimiters;", "")).apply();
            remove.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);

        });
    }

}
