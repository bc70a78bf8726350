/*
 * Static helpers for the screens, sharing state only through the default SharedPreferences and the
 * FeedDatabase instances they open for their work. The date helpers turn the "period" preference
 * into a from/to range, either in the "yyyy-LL-dd HH:mm:ss" text the records use or in epoch
 * milliseconds. synchronize runs one background thread that reads each stored RSS feed, then the
 * weather, photo and event fetchers of active plugins, then notifies app plugins by broadcast;
 * Twitch gets its own thread. setSynchronization repeats that work through an alarm, and the theme
 * helpers set locale and style for an activity.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.rometools.rome.feed.synd.SyndEnclosure;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import org.jdom2.Element;

import app.db.FeedDatabase;
import app.feed.CalendarImporter;
import app.feed.MeteoHelper;
import app.feed.TwitchFetcher;
import app.feed.UrlResolver;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.categories.Photos;
import fr.dalrovel.feedup.services.AppBroadcastReceiver;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: dates, keyboard, dialogs, themes, plugins and synchronization.
 */
public final class AppHelper {

    /**
     * One day in milliseconds (86,400,000), used by dateFromTo to step back whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Icon of each built-in plugin, indexed by its pid (1 photos, 4 events, 5 notes, 6 RSS,
     * 7 quotes, 8 weather, 14 Twitch, 15 browser).
     */
    public static final int[] iconsArray = {
            R.drawable.outline_plugin_24, R.drawable.placeholder, R.drawable.outline_plugin_24,
            R.drawable.outline_plugin_24, R.drawable.outline_event_24, R.drawable.outline_edit_24,
            R.drawable.outline_rss, R.drawable.outline_text_snippet_24, R.drawable.outline_light_mode_24,
            R.drawable.outline_plugin_24, R.drawable.outline_plugin_24, R.drawable.outline_plugin_24,
            R.drawable.outline_plugin_24, R.drawable.outline_plugin_24, R.drawable.outline_visibility_24,
            R.drawable.outline_public_24};

    /**
     * Colour of each built-in plugin, indexed by its pid like iconsArray.
     */
    public static final int[] colorsArray = {
            R.color.default_color, R.color.photos, R.color.default_color, R.color.default_color,
            R.color.events, R.color.notes, R.color.rss, R.color.quotes, R.color.meteo,
            R.color.default_color, R.color.default_color, R.color.default_color, R.color.default_color,
            R.color.default_color, R.color.twitch, R.color.browser};

    /**
     * Host of the url without scheme, port or "www.", e.g. "lemonde.fr"; "" for null.
     */
    public static String getDomainName(String url) {
        // null gives "" instead of throwing, so fetchRss can always build its preference key.
        if (url == null) {
            return "";
        }
        String host = url.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        // The first '/', '?' or '#' ends the host part; without any of them the whole string is
        // kept.
        Matcher end = Pattern.compile("[/?#]").matcher(host);
        if (end.find()) {
            host = host.substring(0, end.start());
        }
        // lastIndexOf gives -1 when there is no '@', so adding 1 keeps the whole string.
        host = host.substring(host.lastIndexOf('@') + 1);
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        // Locale.ROOT keeps the lowercasing independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static String convertDate(long millis, String pattern) {
        // Locale.US keeps digits and month numbers in ASCII whatever the device language, matching
        // the parser below.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Parses a stored "yyyy-LL-dd HH:mm:ss" date; 0 when it can't be read.
     */
    public static long convertDateToMilliseconds(String date) {
        try {
            return new SimpleDateFormat("yyyy-LL-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Start and end of the chosen period: "yyyy-LL-dd HH:mm:ss" strings, or epoch milliseconds as
     * strings when inMillis.
     */
    public static String[] dateFromTo(Context ctx, SharedPreferences sp, boolean inMillis) {
        long now = System.currentTimeMillis();
        // With no stored period the one-week range is used.
        String period = sp.getString("period", ctx.getString(R.string.since_week));
        String[] range;
        if (period.equals(ctx.getString(R.string.date_range))) {
            // Stored range bounds are passed through as they are; a missing one is "" and becomes
            // "0" in milliseconds mode.
            range = new String[]{sp.getString("date_from", ""), sp.getString("date_to", "")};
        } else {
            // The week range ends today: on day D it runs from D-7 00:00:00 to D 23:59:59, which
            // covers eight calendar dates.
            long from = now - 7 * DAY, to = now;
            if (period.equals(ctx.getString(R.string.today_activity))) {
                from = now;
            } else if (period.equals(ctx.getString(R.string.yesterday_activity))) {
                from = to = now - DAY;
            }
            // The times are literal text in the pattern, so each bound snaps to the start or end
            // of its day in the default time zone.
            range = new String[]{convertDate(from, "yyyy-LL-dd 00:00:00"), convertDate(to, "yyyy-LL-dd 23:59:59")};
        }
        if (inMillis) {
            // Each bound goes through convertDateToMilliseconds, so an unreadable bound becomes
            // "0".
            range = new String[]{String.valueOf(convertDateToMilliseconds(range[0])), String.valueOf(convertDateToMilliseconds(range[1]))};
        }
        return range;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused a new unattached view is used; its window token is null.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context ctx, EditText field) {
        // ShowKeyboardRunnable runs 200 ms later on the field's message queue, after the caller's
        // focus request and dialog show have returned.
        field.postDelayed(new ShowKeyboardRunnable(ctx, field), 200);
    }

    private static int dialogStyle(SharedPreferences sp) {
        // The "theme" preference picks the dark dialog style, so every dialog here follows the app
        // theme.
        return sp.getBoolean("theme", false) ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
    }

    public static void showProDialogNeeded(Context ctx, SharedPreferences sp, String message) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_pro_needed, null);
        TextView proNeededTitle = view.findViewById(R.id.pro_needed_title);
        proNeededTitle.setText(message);
        // Cancel only dismisses; the positive button hands over to OpenBillingClickListener.
        new AlertDialog.Builder(ctx, dialogStyle(sp))
                .setTitle(R.string.pro_needed)
                .setView(view)
                .setNegativeButton(R.string.cancel, DismissAlertListener.INSTANCE)
                .setPositiveButton(R.string.see_pro_version, new OpenBillingClickListener(ctx))
                .show();
    }

    /**
     * When opened from billing, the button closes the billing screen so the main screen restarts
     * with the pro features.
     */
    public static void showPlusUnlockedDialog(Context ctx, Activity activity, boolean fromBilling) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_plus_unlocked, null);
        // The dialog is created without showing, so it can be handed to the button listener before
        // show.
        AlertDialog dialog = new AlertDialog.Builder(ctx, dialogStyle(sp))
                .setTitle(R.string.pro_version_unlocked)
                .setView(view)
                .create();
        view.findViewById(R.id.plus_unlocked_button).setOnClickListener(new BillingFlagClickListener(fromBilling, sp, activity, dialog));
        dialog.show();
    }

    public static void showAddPluginDialog(Context ctx, SharedPreferences sp, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_link, null);
        EditText urlField = view.findViewById(R.id.url);
        new AlertDialog.Builder(ctx, dialogStyle(sp))
                .setTitle(R.string.web_plugin)
                .setView(view)
                .setNegativeButton(R.string.cancel, DismissOnClickListener.INSTANCE)
                .setPositiveButton(R.string.add, new AddPluginUrlListener(urlField, ctx, activity, sp))
                .show();
        // Focus is requested before the delayed keyboard call so the keyboard opens for the url
        // field.
        urlField.requestFocus();
        showKeyboard(ctx, urlField);
    }

    /**
     * Adds the url as a web plugin at the end of the websites group, named after its domain.
     */
    public static void addPluginWeb(Context ctx, String url, Activity activity, SharedPreferences sp) {
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        // Selects the "|1|" group in the preferences, the same group the plugin is inserted into
        // below.
        sp.edit().putString("group", "|1|").apply();
        FeedDatabase db = new FeedDatabase(ctx);
        db.open();
        Random rand = new Random();
        // Each channel is a random value from 0 to 49, so the colour is always dark, and the mask
        // drops alpha: 16, 32, 48 give "#102030".
        String randomColor = String.format("#%06X", (0xFFFFFF & Color.argb(255, rand.nextInt(50), rand.nextInt(50), rand.nextInt(50))));
        // The new plugin takes the position one past the value getPluginPosition returns for group
        // "|1|".
        String newPosition = String.valueOf(db.getPluginPosition(null, null, "|1|", true) + 1);
        db.insertPlugin("", getDomainName(url), "|1|", true, randomColor, newPosition, url, null,
                url, true, "webview", false, null, activity, sp);
        db.close();
    }

    /**
     * Note editor; an empty noteId adds a note, otherwise that note is loaded and updated.
     */
    public static void showNoteForm(Context ctx, Activity activity, SharedPreferences sp, String noteId, String presetText) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_note_form, null);
        EditText titleField = view.findViewById(R.id.note_form_title);
        EditText textField = view.findViewById(R.id.note_form_text);
        FeedDatabase db = new FeedDatabase(ctx);
        // An empty noteId means adding, so the database stays closed until the save click opens
        // it.
        if (!noteId.isEmpty()) {
            db.open();
            // noteId must be a decimal record id because it is parsed as a long for the mode 3
            // fetch.
            Cursor note = db.fetchRecords(sp, 3, Long.parseLong(noteId), null);
            if (note.getCount() > 0) {
                titleField.setText(note.getString(0));
                textField.setText(note.getString(1));
            }
            note.close();
            db.close();
        } else if (presetText != null) {
            textField.setText(presetText);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, dialogStyle(sp))
                .setTitle(noteId.isEmpty() ? R.string.add_a_note : R.string.modify)
                .setView(view)
                .create();
        // The two AtomicBooleans and the database are handed to the listener once, so they persist
        // across save clicks.
        SaveNoteClickListener saveListener = new SaveNoteClickListener(dialog, titleField, ctx, new AtomicBoolean(),
                textField, new AtomicBoolean(), noteId, db, sp, activity);
        // The save listener closes the database after every click, so it is opened again first.
        view.findViewById(R.id.note_form_save).setOnClickListener(v -> {
            db.open();
            saveListener.onClick(v);
        });
        // Cancel dismisses without saving or touching the database.
        view.findViewById(R.id.note_form_cancel).setOnClickListener(new DismissDialogClickListener(dialog));
        dialog.show();
        titleField.requestFocus();
        showKeyboard(ctx, titleField);
    }

    /**
     * Navigates again to the current destination, so its fragment is rebuilt from the prefs.
     */
    public static void refreshFragment(Activity activity) {
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        NavDestination current = navController.getCurrentDestination();
        if (current != null) {
            // Popping the current entry inclusively before navigating replaces it, so repeated
            // refreshes do not stack copies on the back stack.
            navController.navigate(current.getId(), null, new NavOptions.Builder().setPopUpTo(current.getId(), true).build());
        }
    }

    /**
     * Fetches every source on background threads: RSS feeds, weather, photos, events, the app
     * plugins (which answer through AppBroadcastReceiver) and Twitch.
     */
    public static void synchronize(SharedPreferences sp, Context ctx) {
        // The application context is used so the thread does not hold the calling activity.
        Context context = ctx.getApplicationContext();
        new Thread(() -> {
            FeedDatabase db = new FeedDatabase(context);
            db.open();
            for (String feed : sp.getString("rss_feeds", "").split("&delimiters;")) {
                String[] parts = feed.split("&spliters;");
                if (parts.length > 1) {
                    fetchRss(parts[1], sp, db);
                }
            }
            // One try covers all three fetchers, so an exception from the weather fetch skips
            // photos and events for this run.
            try {
                if (isActivePlugin(db, "8")) {
                    MeteoHelper.getMeteo(sp.getString("meteo_city", "New-York, United States"), sp, context);
                }
                if (isActivePlugin(db, "1")) {
                    Photos.getImages(context, sp);
                }
                if (isActivePlugin(db, "4")) {
                    CalendarImporter.getEvents(context, sp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Column 0 of each row is a package name; each package gets an explicit broadcast of
            // type "plugin" carrying this app's package so it can answer.
            Cursor apps = db.fetchPluginsAppsPackage();
            while (apps.moveToNext()) {
                context.sendBroadcast(new Intent("fr.dalrovel.feedup").setPackage(apps.getString(0))
                        .putExtra("type", "plugin").putExtra("package_name", context.getPackageName()));
            }
            apps.close();
            db.close();
        }).start();
        // Twitch starts from the caller's thread right away, alongside the feed thread, and only
        // when a token is stored.
        if (!sp.getString("twitch_token", "").isEmpty()) {
            TwitchFetcher.getTwitch(context, sp);
        }
    }

    private static boolean isActivePlugin(FeedDatabase db, String pid) {
        // A plugin counts as active when the query returns any row.
        Cursor cursor = db.isActivePlugin(pid);
        boolean active = cursor.getCount() > 0;
        cursor.close();
        return active;
    }

    /** Parses the feed at url, closing its stream whether parsing succeeds or throws. */
    public static SyndFeed readFeed(URL url) throws IOException, FeedException {
        // The reader is closed by try-with-resources whether build succeeds or throws.
        try (XmlReader reader = new XmlReader(url)) {
            return new SyndFeedInput().build(reader);
        }
    }

    /**
     * Stores the entries of one feed published after the newest one already taken, which is kept
     * in "last_rss_<domain>".
     */
    private static void fetchRss(String feedUrl, SharedPreferences sp, FeedDatabase db) {
        // The mark is kept per domain, so two feeds on one domain share a single mark.
        String key = "last_rss_" + getDomainName(feedUrl);
        // newest starts at last, so the stored mark never goes back.
        long last = sp.getLong(key, 0), newest = last;
        try {
            // Redirects are resolved first, then the final address is parsed.
            SyndFeed feed = readFeed(new URL(UrlResolver.getFinalURL(feedUrl)));
            for (SyndEntry entry : feed.getEntries()) {
                Date date = entry.getPublishedDate() != null ? entry.getPublishedDate() : entry.getUpdatedDate();
                // The published date is preferred, then the updated date, then the current time.
                long time = date != null ? date.getTime() : System.currentTimeMillis();
                // With last at 1000 and entries at 900, 1500 and 1200, the 900 entry is skipped,
                // the other two are stored and newest becomes 1500.
                if (time <= last) {
                    continue;
                }
                newest = Math.max(newest, time);
                // The content is the description, else the first content block, else ""; a null
                // value also becomes "".
                String content = entry.getDescription() != null ? entry.getDescription().getValue()
                        : entry.getContents().isEmpty() ? "" : entry.getContents().get(0).getValue();
                content = content == null ? "" : content;
                // Each new entry becomes a record of plugin "6" whose date is its time in
                // milliseconds as a string; a null title or link is stored as "".
                db.insertRecords(sp, String.valueOf(time), "6", entry.getTitle() == null ? "" : entry.getTitle(), content,
                        entry.getLink() == null ? "" : entry.getLink(), "", "", rssImage(entry, content), "", "", "1");
            }
            // The mark is written only after the whole loop, so an exception part-way leaves the
            // old mark in place.
            sp.edit().putLong(key, newest).apply();
        } catch (Exception e) {
            // Network and parse errors are only logged, so one bad feed does not stop the others
            // in synchronize.
            e.printStackTrace();
        }
    }

    private static String rssImage(SyndEntry entry, String content) {
        // The first enclosure with an image MIME type wins.
        for (SyndEnclosure enclosure : entry.getEnclosures()) {
            if (enclosure.getType() != null && enclosure.getType().startsWith("image")) {
                return enclosure.getUrl();
            }
        }
        // Next come extension elements named content or thumbnail that carry a url attribute.
        for (Element element : entry.getForeignMarkup()) {
            if (element.getAttributeValue("url") != null && (element.getName().equals("content") || element.getName().equals("thumbnail"))) {
                return element.getAttributeValue("url");
            }
        }
        // Last comes the first img src in the HTML content: <img class="x" src="a.png"> gives
        // "a.png"; with none the image is "".
        Matcher image = Pattern.compile("<img[^>]+src=[\"']([^\"']+)").matcher(content);
        return image.find() ? image.group(1) : "";
    }

    /**
     * Repeats the synchronization through AppBroadcastReceiver at the given frequency label, or
     * the stored "frequency_synchronize" one when null.
     */
    public static void setSynchronization(Context ctx, String frequency, SharedPreferences sp) {
        if (frequency == null) {
            frequency = sp.getString("frequency_synchronize", ctx.getString(R.string.third_a_day));
        }
        // Only the every_60minutes label gives an hour; any other label gives eight hours.
        long interval = frequency.equals(ctx.getString(R.string.every_60minutes)) ? AlarmManager.INTERVAL_HOUR : 8 * AlarmManager.INTERVAL_HOUR;
        Intent intent = new Intent(ctx, AppBroadcastReceiver.class).putExtra("type", "repeat_synchronize");
        // The same request code, intent and flags give an equal PendingIntent each time, so a new
        // call replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 87, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first run comes one interval from now; RTC_WAKEUP wakes the device, and inexact
        // repeating lets the system shift runs to batch them.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network gives false as well as a disconnected one.
        return network != null && network.isConnected();
    }

    public static boolean isPackageExist(String packageName, Context ctx) {
        try {
            // NameNotFoundException means the package is not installed, which gives false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stable nine-digit category of an app plugin, derived from its package name; longer than the
     * built-in pids so it never takes their place.
     */
    public static String convertNumericCategory(String packageName) {
        // The masked hash is 0 to 2^31-1; mod 900000000 and plus 100000000 give 100000000 to
        // 999999999. For example, 2000000000 gives 200000000 and then "300000000".
        return String.valueOf(100000000 + (packageName.hashCode() & 0x7fffffff) % 900000000);
    }

    /**
     * Starts the activity afresh (no saved state) so it applies the new theme or accent colour.
     */
    public static void changeToTheme(Activity activity) {
        // finish then startActivity launches a new instance of the same class without the old
        // saved state.
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    /**
     * Applies the chosen language, if any, then the light or dark theme; call before
     * setContentView.
     */
    public static void onActivityCreateSetTheme(Activity activity, SharedPreferences sp) {
        String language = sp.getString("language", "");
        if (!language.isEmpty()) {
            Locale locale = new Locale(language);
            // The default locale changes for the whole process, so later date and number
            // formatting follows the chosen language too.
            Locale.setDefault(locale);
            // Both the activity and the application resources are updated, so strings read through
            // the application context use the language as well.
            for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
                Configuration config = new Configuration(resources.getConfiguration());
                config.setLocale(locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        activity.setTheme(sp.getBoolean("theme", false) ? R.style.AppThemeDark : R.style.AppTheme);
    }

    public static int accentColor(SharedPreferences sp) {
        // Red is returned when no accent colour has been stored.
        return sp.getInt("accent_color", Color.RED);
    }

    /**
     * Colour the theme gives the attribute, or the default colour when it gives none.
     */
    public static int getColorByThemeAttr(Context ctx, int attr, int defaultColorRes) {
        TypedValue value = new TypedValue();
        // References are resolved, and only a plain colour value is accepted; a colour state list
        // or any other type falls back to the default resource.
        if (ctx.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ctx.getColor(defaultColorRes);
    }

    /**
     * Explains a refused permission and offers the app's system settings, where it can be granted.
     */
    public static void displayNeverAskAgainDialog(Activity activity) {
        new AlertDialog.Builder(activity, dialogStyle(PreferenceManager.getDefaultSharedPreferences(activity)))
                .setTitle(R.string.caution)
                .setMessage(R.string.permission_never_ask_again)
                .setNegativeButton(R.string.cancel, DismissOnClickListener.INSTANCE)
                .setPositiveButton(R.string.menu_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }

    public static String removeAnchor(String url) {
        // Cuts at the first '#': "a.html#top#x" gives "a.html", and a url without '#' comes back
        // unchanged.
        int anchor = url.indexOf('#');
        return anchor >= 0 ? url.substring(0, anchor) : url;
    }
}
