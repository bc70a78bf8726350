/*
 * Binds the rows of a database cursor to feed cards in a RecyclerView, choosing which parts of
 * each card to show from the row's type, url, image, favourite and unread columns.
 * onCreateViewHolder inflates one card layout for every row and loads the default preferences.
 * onBindViewHolder first resets a recycled card, then fills in the title, relative date, content,
 * unread badge, link preview, image or video, the block for the row's type, the ad banner and the
 * "more" sheet. Each card's video player is stopped when the card leaves the window, prepared
 * again when it returns, and released on rebind or recycle. The set of ids read so far is shared
 * by all binds and cleared in swapCursor, so an unread row is marked and counted once per cursor.
 */
package app.feed.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.feed.MeteoHelper;
import app.bottomsheet.MoreBottomSheet;
import app.util.AppHelper;
import app.db.FeedDatabase;
import app.photos.PhotoAdapter;

import fr.dalrovel.feedup.BillingActivity;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Cursor-backed adapter for the feed; it also serves as the click listener handed to the nested
 * photo grids of type "1" rows.
 */
public class FeedAdapter extends CursorRecyclerAdapter<FeedAdapter.FeedViewHolder> implements PhotoAdapter.ClickListener {
    /**
     * Holds the views of one card, looked up once per holder so that binding never searches the
     * view tree; new_status and play_video are package-visible, the rest private.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        final ImageView new_status;
        private final TextView dateTextView;
        private final ImageView favorite_icon;
        private final MaterialButton more;
        private final MaterialButton specific;
        private final ImageView main_image;
        private final StyledPlayerView main_video;
        private final TextView author;
        private final TextView content;
        private final RecyclerView photos;
        private final TextView city;
        private final TextView region;
        private final TextView wind;
        private final TextView rain;
        private final TextView temperature;
        private final ImageView meteo_image;
        private final MaterialButton share;
        private final ImageView pre_icon_title;
        private final TextView secondary_title;
        private final AdView ad_view;
        private final RelativeLayout square_ads;
        private final ImageButton meteo_settings;
        private final TextView remove_ads;
        final ImageView play_video;
        private final ConstraintLayout inflater_meteo;

        /**
         * Each field is found by id in the inflated card; an id missing from the layout leaves its
         * field null, and the bind that uses it then fails.
         */
        public FeedViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.primary_title);
            city = itemView.findViewById(R.id.city);
            secondary_title = itemView.findViewById(R.id.secondrary_title);
            specific = itemView.findViewById(R.id.specific);
            meteo_image = itemView.findViewById(R.id.meteo_image);
            region = itemView.findViewById(R.id.region);
            meteo_settings = itemView.findViewById(R.id.meteo_settings);
            temperature = itemView.findViewById(R.id.temperature);
            wind = itemView.findViewById(R.id.wind);
            rain = itemView.findViewById(R.id.rain);
            content = itemView.findViewById(R.id.content);
            inflater_meteo = itemView.findViewById(R.id.inflater_meteo);
            ad_view = itemView.findViewById(R.id.ad_view);
            square_ads = itemView.findViewById(R.id.square_ads);
            play_video = itemView.findViewById(R.id.play_video);
            remove_ads = itemView.findViewById(R.id.remove_ads);
            author = itemView.findViewById(R.id.author);
            pre_icon_title = itemView.findViewById(R.id.pre_icon_title);
            favorite_icon = itemView.findViewById(R.id.favorite);
            more = itemView.findViewById(R.id.more);
            main_video = itemView.findViewById(R.id.main_video);
            new_status = itemView.findViewById(R.id.new_status);
            main_image = itemView.findViewById(R.id.main_image);
            photos = itemView.findViewById(R.id.photos);
            share = itemView.findViewById(R.id.share);
        }
    }

    /**
     * Used as the Glide lifetime, to find the main unread counter, and passed on to the note,
     * weather and photo helpers.
     */
    private final Activity activity;
    /**
     * The same object as activity; it is cast to MainActivity for snack bars and sheets, so the
     * adapter only works inside a MainActivity.
     */
    private final Context context;
    private final MainActivity.RefreshListener refresh;
    /**
     * Opened in the constructor; used to mark rows read and to load the photos of type "1" rows.
     */
    private final FeedDatabase dbManager;
    private final SmartTabLayout tabs;
    /**
     * Replaced by a new Handler on every bind; it carries the delayed unread-counter update and
     * the timed interrupt of the weather thread.
     */
    private Handler handler;
    /**
     * Assigned in onCreateViewHolder, which RecyclerView runs before any bind, so it is set
     * whenever onBindViewHolder reads it.
     */
    private SharedPreferences sharedPref;
    /**
     * Number of binds since the last banner; it runs from 0 to 9 and is reset to 0 when a banner
     * is shown.
     */
    public int ad_counter;
    /**
     * Ids of rows already marked read and counted down for the current cursor; Set.add returns
     * false for a duplicate.
     */
    private final Set<String> read = new HashSet<>();
    public final String typeCategory;


    /**
     * Fills one card from the row under the cursor: it resets the card, applies the parts common
     * to all rows, then the block for the row's type, and finally the ad banner and the "more"
     * button.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FeedViewHolder holder, Cursor cursor) {
        // Handler() binds to the looper of the calling thread, the main thread here, so delayed
        // work posted through it may touch views.
        handler = new Handler();
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String news;
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String favorite = cursor.getString(cursor.getColumnIndex("favorite"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));

        // A null "new" column counts as "0", meaning not new, so the string comparison below
        // cannot meet a null.
        if (cursor.getString(cursor.getColumnIndex("new")) != null) {
            news = cursor.getString(cursor.getColumnIndex("new"));
        } else {
            news = "0";
        }

        holder.title.setText(title);
        // A row collapsed by a delete or an un-favourite gets its height back when it is rebound.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A recycled holder starts as the layout has it: the parts only some rows show are hidden,
        // the content and the unread dot are shown, the texts open no link until this row sets
        // one, and the video player of its earlier row is released.
        releasePlayer(holder);
        for (View part : Arrays.asList(holder.pre_icon_title, holder.secondary_title, holder.favorite_icon, holder.author,
                holder.main_image, holder.main_video, holder.play_video, holder.photos, holder.inflater_meteo, holder.specific, holder.share)) {
            part.setVisibility(View.GONE);
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.new_status.setBackgroundResource(R.drawable.dot_new);
        for (TextView textView : Arrays.asList(holder.secondary_title, holder.content, holder.title)) {
            textView.setOnClickListener(null);
        }
        // dateE[0] is the text before the first space in the stored date; the weather case
        // compares it with today's date.
        String[] dateE = date.split(" ");
        long now = System.currentTimeMillis();
        long time = AppHelper.convertDateToMilliseconds(date);

        // Minute resolution with the abbreviated form: a row dated 90 seconds ago shows as one
        // minute ago, and anything under a minute shows as zero minutes.
        CharSequence converted_time = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

        holder.dateTextView.setText(converted_time);
        // Tapping the relative date shows the stored date in full, with its dashes turned into
        // slashes.
        holder.dateTextView.setOnClickListener(view -> ((MainActivity) context).snackBar(date.replace("-", "/"), 0, R.drawable.outline_schedule_24));

        String content_value;

        // When favorite is null neither branch runs, so the icon stays hidden.
        if (favorite != null) {
            if (favorite.equals("1")) {
                holder.favorite_icon.setColorFilter(context.getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
                holder.favorite_icon.setVisibility(View.VISIBLE);
            } else {
                holder.favorite_icon.setVisibility(View.GONE);
            }
        }

        // An empty content column is replaced by the marker "0", so the checks below and the event
        // and weather cases treat empty and "0" alike.
        if (cursor.getString(cursor.getColumnIndex("content")).isEmpty()) {
            content_value = "0";
        } else {
            content_value = cursor.getString(cursor.getColumnIndex("content"));
        }

        // The "0" marker hides the content text instead of printing it.
        if (!content_value.isEmpty() && !content_value.equals("0")) {
            holder.content.setText(content_value);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        // A title longer than 30 characters is repeated on the secondary line with a theme-derived
        // colour on the main title; a 31-character title shows in both places, a 30-character one
        // does not.
        if (title.length() > 30) {
            holder.title.setTextColor(AppHelper.getColorByThemeAttr(context, R.attr.drawableTopCompat, R.color.white));
            holder.secondary_title.setText(title);
            holder.secondary_title.setVisibility(View.VISIBLE);
        }

        // The row is marked read in the database at bind time, while the badge stays visible for
        // ten seconds before the counters drop. The cursor still says unread until it is listed
        // again, so a row bound again meanwhile is not counted twice.
        if (news.equals("1") && read.add(id)) {
            // The id column must parse as a long, so a non-numeric id throws here.
            dbManager.markAsRead(Long.parseLong(id));
            holder.new_status.setVisibility(View.VISIBLE);

            // Both counter views are looked up at bind time and captured by the delayed task; the
            // tab is chosen by the tab position stored in preferences, 0 by default.
            TextView count = activity.findViewById(R.id.main_count_new);
            View tab = tabs.getTabAt(sharedPref.getInt("tab_position_|0|", 0));
            // After a delay, decrement the unread counters of the main view and the current tab
            handler.postDelayed(() -> {
                TextView tabCountNew = tab.findViewById(R.id.tab_count_new);
                // If either counter view is missing, the task only hides this card's badge.
                if (count != null && tabCountNew != null) {
                    TextView tabCount = tab.findViewById(R.id.tab_count);
                    // Counters are read back from their displayed text and lowered by one: a main
                    // count of "3" becomes "2", while "1" drops to 0 and the counter is hidden.
                    int tabNew = Integer.parseInt(tabCountNew.getText().toString()) - 1;
                    int mainNew = Integer.parseInt(count.getText().toString()) - 1;
                    if (mainNew <= 0) {
                        count.setVisibility(View.GONE);
                    } else {
                        count.setText(String.valueOf(mainNew));
                    }
                    // When the tab's new count reaches zero, the plain tab count takes its place;
                    // otherwise the plain count stays hidden and the new count is updated.
                    if (tabNew <= 0) {
                        tabCountNew.setVisibility(View.GONE);
                        tabCount.setVisibility(View.VISIBLE);
                    } else {
                        tabCount.setVisibility(View.GONE);
                        tabCountNew.setText(String.valueOf(tabNew));
                    }
                }
                holder.new_status.setVisibility(View.GONE);
            }, 10000);
        } else {
            // A row that is not new, or was already counted for this cursor, keeps the badge view
            // but with a transparent background; the reset above restores the dot for the next row
            // bound to this holder.
            holder.new_status.setBackgroundColor(context.getColor(R.color.transparent));
        }

        // With a valid url the main title shows the link's domain, the row title moves to the
        // secondary line, and a favicon for that domain goes into the leading icon.
        if (URLUtil.isValidUrl(url)) {
            String domain = AppHelper.getDomainName(url);
            holder.title.setText(domain);
            holder.title.setVisibility(View.VISIBLE);
            holder.secondary_title.setText(title);
            holder.secondary_title.setVisibility(View.VISIBLE);
            // The favicon is fetched from a public favicon service at a small size and cached on
            // disk; if that fails, Glide falls back to the site's own favicon.ico.
            Glide.with(activity)
                    .load("https://www.google.com/s2/favicons?sz=64&domain=" + (domain))
                    .override(32, 32)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error("https://" + domain + "/favicon.ico")
                    .into(holder.pre_icon_title);
            holder.pre_icon_title.setVisibility(View.VISIBLE);
            // The title, secondary title and content all open the url in whatever app handles
            // ACTION_VIEW for it.
            for (TextView textView : Arrays.asList(holder.secondary_title, holder.content, holder.title)) {
                textView.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            }

            holder.share.setVisibility(View.VISIBLE);
            // Shares the title and url as plain text through the system chooser; any failure to
            // start the chooser is swallowed.
            holder.share.setOnClickListener(view -> {
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + "\n" + url + "\n");
                    context.startActivity(Intent.createChooser(shareIntent, "Home"));
                } catch (Exception ignored) {
                }
            });
        }

        // The image column can hold the literal text "null", which is treated like an empty value;
        // a value containing ".mp4" anywhere is played as video, and anything else is loaded as an
        // image.
        if (image != null && !image.isEmpty() && !image.equals("null")) {
            if (image.contains(".mp4")) {
                // Player builder can only be built once
                SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context).build();
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(image));
                // The media item replaces anything queued with the position reset; prepare starts
                // buffering, but nothing plays until playWhenReady is set by the play button.
                exoPlayer.setMediaItems(Collections.singletonList(mediaItem), true);
                exoPlayer.prepare();

                // The controller does not pop up on its own; the overlay button starts playback
                // and hides itself.
                holder.main_video.setControllerAutoShow(false);
                holder.main_video.setPlayer(exoPlayer);
                holder.main_video.setVisibility(View.VISIBLE);
                holder.play_video.setVisibility(View.VISIBLE);
                holder.play_video.setOnClickListener(view -> {
                    try {
                        holder.play_video.setVisibility(View.GONE);
                        exoPlayer.setPlayWhenReady(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                // When loading fails the listener hides the image view; returning false in both
                // callbacks leaves Glide to apply the error or loaded drawable as usual.
                Glide.with(activity)
                        .load(image)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.main_image.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .override(600, 600)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.outline_broken_image_24)
                        .placeholder(R.drawable.placeholder)
                        .into(holder.main_image);

                holder.main_image.setVisibility(View.VISIBLE);
                // The image opens the row url; a row without a valid link, which skipped the URL
                // block above, gets no tap action.
                holder.main_image.setOnClickListener(URLUtil.isValidUrl(url) ? v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))) : null);
            }
        }

        // Every card's remove-ads label opens the billing screen, whether or not the banner is
        // visible.
        holder.remove_ads.setOnClickListener(view -> {
            Intent open_remove_ads = new Intent(context, BillingActivity.class);
            context.startActivity(open_remove_ads);
        });

        // The type column selects an extra block: "1" photo grid, "4" calendar event, "5" editable
        // note, "7" author line, "8" weather panel, "14" title from extra. Other values keep only
        // the common parts set above.
        switch (type) {
            case "1":
                // The photo cursor goes to the nested PhotoAdapter along with its count; the
                // singular or plural label depends on whether the count is above one.
                Cursor photos = dbManager.fetchPhotos(id);
                int count = photos.getCount();
                String format = count > 1 ? context.getString(R.string.photos_takens) : context.getString(R.string.photos_taken);
                holder.title.setText(count + " " + format);
                holder.content.setText(context.getString(R.string.the) + " " + date.replace("-", "/"));
                // Grid columns by photo count: 1 photo gives 1 column, 2 to 4 give 2, and 5 or
                // more give 3; a count of 0 falls into the 2-column case.
                int span = (count == 1) ? 1 : (count < 5) ? 2 : 3;
                holder.photos.setLayoutManager(new GridLayoutManager(context, span));
                PhotoAdapter photoAdapter = new PhotoAdapter(context, photos, count, sharedPref, activity, id);
                photoAdapter.setClickListener(this);
                holder.photos.setAdapter(photoAdapter);
                holder.photos.setVisibility(View.VISIBLE);
                break;
            case "4":
                // For events the status column holds the location; an empty location, or content
                // that is empty or "0", is shown as not available.
                String location = (status.equals("")) ? context.getString(R.string.n_a) : status;
                String description = ((content_value.equals("")) || (content_value.equals("0"))) ? context.getString(R.string.n_a) : content_value;

                holder.content.setText(context.getString(R.string.event_date) + " " + date.replace("-", "/") + System.getProperty("line.separator")
                        + context.getString(R.string.location) + " " + location + System.getProperty("line.separator")
                        + context.getString(R.string.description) + " " + description);

                holder.pre_icon_title.setImageResource(R.drawable.outline_event_24);
                holder.pre_icon_title.setColorFilter(context.getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
                holder.pre_icon_title.setVisibility(View.VISIBLE);
                // extra holds the calendar event id, appended to the calendar content URI; with an
                // empty extra no view button is shown.
                if (!extra.isEmpty()) {
                    holder.specific.setVisibility(View.VISIBLE);
                    holder.specific.setIconResource(R.drawable.outline_visibility_24);
                    holder.specific.setText(R.string.view);

                    holder.specific.setOnClickListener(view -> {
                        try {
                            Intent calendar = new Intent(Intent.ACTION_VIEW);
                            calendar.setData(Uri.parse("content://com.android.calendar/events/" + extra));
                            // NEW_TASK starts the calendar in its own task; if no app can open the
                            // event, a red error snack bar appears instead.
                            calendar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(calendar);
                        } catch (Exception e) {
                            ((MainActivity) context).snackBar(context.getString(R.string.error_occurred), R.color.red, R.drawable.outline_highlight_off_24);
                        }
                    });
                }
                holder.content.setVisibility(View.VISIBLE);
                break;
            case "5":
                holder.pre_icon_title.setImageResource(R.drawable.outline_text_snippet_24);
                holder.pre_icon_title.setColorFilter(context.getColor(R.color.grey), PorterDuff.Mode.SRC_IN);
                holder.pre_icon_title.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.VISIBLE);
                // The note's share sends only its content, and unlike the other share buttons it
                // has no try block around starting the chooser.
                holder.share.setOnClickListener(view -> {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content_value + "\n");
                    context.startActivity(Intent.createChooser(shareIntent, "Home"));
                });

                holder.specific.setVisibility(View.VISIBLE);
                holder.specific.setIconResource(R.drawable.outline_edit_24);
                holder.specific.setText(R.string.modify);

                // Both the edit button and a tap on the content open the note form for this row's
                // id.
                holder.specific.setOnClickListener(view -> AppHelper.showNoteForm(context, activity, sharedPref, id, null));
                holder.content.setOnClickListener(view -> AppHelper.showNoteForm(context, activity, sharedPref, id, null));
                break;
            case "7":
                // For this type the extra column is shown as the author, and sharing sends the
                // title and content.
                holder.author.setText(extra);
                holder.author.setVisibility(View.VISIBLE);
                holder.share.setVisibility(View.VISIBLE);
                holder.share.setOnClickListener(view -> {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title + "\n" + content_value + "\n");
                        context.startActivity(Intent.createChooser(shareIntent, "Home"));
                    } catch (Exception ignored) {
                    }
                });
                break;
            case "8":
                holder.meteo_settings.setOnClickListener(view -> MeteoHelper.showMeteoDialog(sharedPref, context, activity, refresh));
                holder.content.setVisibility(View.GONE);
                holder.inflater_meteo.setVisibility(View.VISIBLE);
                // Weather fields are stored in the content column, separated by "&spliters;"
                String[] meteo = content_value.split("&spliters;");

                // The stored icon path carries no scheme, so "http:" is prepended before loading.
                String meteo_url = "http:" + meteo[3];

                holder.region.setText(meteo[1]);

                String language = (Locale.getDefault().getLanguage());

                // Only the language code decides which set of readings is shown; sharing always
                // sends fields 2, 4 and 5 with a °C unit.
                if (language.equals("fr")) {
                    holder.temperature.setText(meteo[2] + context.getString(R.string.degrees));
                    holder.wind.setText(meteo[4] + context.getString(R.string.kmh));
                    holder.rain.setText(meteo[5] + context.getString(R.string.mm));
                } else {
                    holder.temperature.setText(meteo[7] + context.getString(R.string.degrees));
                    holder.wind.setText(meteo[8] + context.getString(R.string.kmh));
                    holder.rain.setText(meteo[9] + context.getString(R.string.mm));
                }

                holder.city.setText(meteo[0]);

                // Swapping "64x64" for "128x128" in the icon url requests the larger icon size.
                Glide
                        .with(activity)
                        .load(meteo_url.replace("64x64", "128x128"))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.outline_broken_image_24)
                        .into(holder.meteo_image);

                holder.share.setVisibility(View.VISIBLE);
                holder.share.setOnClickListener(view -> {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, meteo[0] + "\n" + meteo[2] + "°C\n" + meteo[4] + context.getString(R.string.kmh) + " " + meteo[5] + context.getString(R.string.mm));
                        context.startActivity(Intent.createChooser(shareIntent, "Home"));
                    } catch (Exception ignored) {
                    }
                });

                // The update button appears only on the weather row dated today, matched on the
                // day part before the first space.
                String current_date = AppHelper.convertDate(System.currentTimeMillis(), "yyyy-LL-dd");

                if (current_date.equals(dateE[0])) {
                    holder.specific.setVisibility(View.VISIBLE);
                    holder.specific.setText(R.string.update);
                    holder.specific.setIconResource(R.drawable.outline_autorenew_24);

                    // Fetches weather for the stored city, with a default when none is set, on a
                    // new thread that is interrupted after five seconds. The new_content flag is
                    // set and the list refreshed at once, without waiting for the fetch.
                    holder.specific.setOnClickListener(view -> {
                        Thread thread = new Thread(() -> MeteoHelper.getMeteo(sharedPref.getString("meteo_city", "New-York, United States"), sharedPref, context));
                        thread.start();
                        handler.postDelayed(thread::interrupt, 5000);
                        ((MainActivity) context).snackBar(context.getString(R.string.meteo_updating), R.color.valid, R.drawable.outline_done_24);
                        sharedPref.edit().putBoolean("new_content", true).apply();
                        refresh.refresh();
                    });
                }
                break;
            case "14":
                holder.title.setText(extra);
                break;
        }
        // Banners appear only when no purchase was made and the favourites preference is off; the
        // counter moves with each bind, not with positions, so scrolling back can place a banner
        // on a different row.
        if (!MainActivity.PURCHASED && !sharedPref.getBoolean("favorites", false)) {
            // Show an ad banner once every ten bound items
            if (ad_counter == 9) {
                holder.square_ads.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.ad_view.loadAd(adRequest);
                ad_counter = 0;
            } else {
                holder.square_ads.setVisibility(View.GONE);
                ad_counter++;
            }
        }

        // The sheet receives the card view, its position at tap time, the numeric row id, this
        // adapter and the image value.
        holder.more.setOnClickListener(view -> {

            // The row's own position is read when the button is tapped; the shared cursor may
            // have moved to another row since this one was bound.
            MoreBottomSheet moreBottomSheet = new MoreBottomSheet(
                    holder.itemView,
                    (MainActivity) context,
                    holder.getBindingAdapterPosition(),
                    Integer.parseInt(id),
                    this,
                    image
            );

            moreBottomSheet.show(((MainActivity) context).getSupportFragmentManager(), "ModalBottomSheetMore");
        });
    }

    /**
     * The activity also serves as the context; the database helper is created and opened once for
     * the adapter's lifetime.
     */
    public FeedAdapter(Cursor cursor, Activity activity, MainActivity.RefreshListener refresh, String typeCategory, SmartTabLayout tabs) {
        super(cursor);

        this.activity = activity;
        this.refresh = refresh;
        this.typeCategory = typeCategory;
        this.tabs = tabs;
        this.context = activity;
        this.dbManager = new FeedDatabase(this.activity);
        this.dbManager.open();
    }

    /**
     * One card layout serves every view type; the default preferences are fetched again on each
     * creation.
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View main = inflater.inflate(R.layout.model_item_activity, parent, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return new FeedViewHolder(main);
    }

    /**
     * Paired with onViewDetachedFromWindow: only a player set up by a video row exists here, since
     * releasePlayer clears it for all other rows.
     */
    @Override
    public void onViewAttachedToWindow(FeedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        StyledPlayerView main_video = holder.main_video;
        // Playback is prepared again when a row comes back on screen, since it was stopped when
        // the row left.
        if (main_video.getPlayer() != null) {
            main_video.getPlayer().prepare();
        }
    }

    @Override
    public void onViewDetachedFromWindow(FeedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        StyledPlayerView main_video = holder.main_video;
        // The player is stopped when a row leaves the window, freeing its media while the row is
        // off screen; it is kept so that the row can prepare it again when it comes back.
        if (main_video.getPlayer() != null) {
            main_video.getPlayer().stop();
        }
    }

    @Override
    public void onViewRecycled(FeedViewHolder holder) {
        super.onViewRecycled(holder);
        // A row that leaves the list, as when the page closes, releases its player.
        releasePlayer(holder);
    }

    /**
     * Releases the player and detaches it from the view, so later getPlayer() checks see null and
     * never touch a released player; called on every bind and recycle, it leaves each holder with
     * at most one player.
     */
    private static void releasePlayer(FeedViewHolder holder) {
        if (holder.main_video.getPlayer() != null) {
            holder.main_video.getPlayer().release();
            holder.main_video.setPlayer(null);
        }
    }

    /**
     * The base class swaps the data first; clearing the set afterwards lets ids be counted afresh
     * against the new cursor.
     */
    @Override
    public void swapCursor(Cursor newCursor) {
        super.swapCursor(newCursor);
        // The new cursor has the rows read so far as read
        read.clear();
    }
}
