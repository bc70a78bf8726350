/*
 * Wraps the app's SQLite database, reached through DatabaseHelper, and gives query, insert, update
 * and delete helpers over its plugins (tabs), records (feed items, notes, daily photo entries,
 * weather, quotes), photos and groups tables. open() must run before any other method, because it
 * sets the database field every query uses, and close() releases the helper. Most fetch methods
 * return a Cursor already moved to its first row, which the caller owns and must close.
 * fetchRecords builds its filter from SharedPreferences (search term, favorites, notes, date
 * range) and writes the public groupBy, count and total_new fields into its SQL. insertRecords
 * cleans text with replaceCharacters and skips duplicates, with separate paths for photo (type 1)
 * and weather (type 8) rows.
 */
package app.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.util.Log;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class FeedDatabase {

    /**
     * Set by fetchRecords and always left empty there; it is spliced in after the WHERE clause of
     * the QType 0 query.
     */
    public String groupBy;
    /**
     * Set to "new" by fetchRecords, so new_total in the QType 0 query is each row's own unread
     * flag, not a sum.
     */
    public String total_new;
    private final Context context;
    /**
     * Rewritten by fetchRecords to "RECORDS._id", so the QType 0 count column is simply the row
     * id.
     */
    public String count;
    /**
     * Null until open() runs; close() dereferences it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Null until open(); calling any query method first throws a NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Only stores the context; no database is opened here, so callers must call open() next.
     */
    public FeedDatabase(Context c) {
        context = c;
    }

    /*
     * fetch plugin to check if it already exists
     * */
    private Cursor fetchPluginCheck(String url, String name) {
        // Only the id is needed, because callers only test getCount() to decide whether a plugin
        // exists.
        String[] columns = new String[]{"_id"};
        String condition;

        // A non-empty url wins; only plugins with an empty url are matched by name. For url "" and
        // name "X" the condition is name='X'. url must not be null, since isEmpty() is called on
        // it.
        if (!url.isEmpty())
            condition = "url=" + DatabaseUtils.sqlEscapeString(url);
        else
            condition = "name=" + DatabaseUtils.sqlEscapeString(name);

        // The LIMIT is carried inside the selection string; it ends up last because the groupBy,
        // having, orderBy and limit arguments are all null.
        String where = condition + " LIMIT 0,1";

        return database.query("plugins", columns, where, null, null, null, null);
    }

    /**
     * Static, so it needs no open database; insertRecords runs title and content through it before
     * its duplicate check, so stored and compared text are both already cleaned.
     */
    public static String replaceCharacters(String text) {

        // Entities are replaced before tags are stripped, so an encoded "&lt;b&gt;" becomes "<b>"
        // and is then removed as a tag. Literal "\n" sequences are dropped, and each double space
        // becomes one, e.g. four spaces become two.
        return text.replace("&bdquo;", "\"")
                .replace("&ldquo;", "\"")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&hellip;", "...")
                .replace("&#160;", " ")
                .replace("&#8217;", "'")
                .replace("&#8230;", "...")
                .replace("&#039;", "'")
                .replace("&rsquo;", "'")
                .replace("&#8220;", "\"")
                .replace("&#8221;", "\"")
                .replace("&Aacute;", "Á")
                .replace("&aacute;", "á")
                .replace("&Eacute;", "É")
                .replace("&eacute;", "é")
                .replace("&Iacute;", "Í")
                .replace("&iacute;", "í")
                .replace("&Oacute;", "Ó")
                .replace("&oacute;", "ó")
                .replace("&Uacute;", "Ú")
                .replace("&uacute;", "ú")
                .replace("&ntilde;", "ñ")
                .replace("&Ntilde;", "Ñ")
                .replace("&rdquo;", "\"")
                .replaceAll("<[^>]*>", "")
                .replaceAll(Pattern.quote("\\n"), "")
                .replaceAll(" {2}", " ");
    }

    /**
     * pid here is matched against the plugin's _id column, not its pid column.
     */
    public void activatePlugin(String pid) {
        ContentValues values = new ContentValues();
        values.put("active", "1");
        database.update("plugins", values, "_id = "
                + DatabaseUtils.sqlEscapeString(pid), null);
    }

    /**
     * Closing the helper closes the database; a later open() builds a fresh helper, so the object
     * can be reused.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * The cursor is not positioned; callers read the favorite total from getCount().
     */
    public Cursor countFav() {
        String where = "favorite='1'";

        return database.rawQuery("SELECT _id from RECORDS WHERE " + where, null);
    }

    /*
     * pid = _id of the photo record
     * */
    public Cursor countPhotos(String pid) {
        // Returns one row per photo, so getCount() gives the number of photos attached to that
        // day's record.
        return database.rawQuery("SELECT _id FROM PHOTOS WHERE pid=" +
                DatabaseUtils.sqlEscapeString(pid), null);
    }

    /**
     * The single result row holds the count in column 0, and it is already positioned, so
     * getInt(0) can be read directly.
     */
    public Cursor countWebPlugins() {
        Cursor cursor = database.rawQuery("SELECT count(_id) " +
                "FROM plugins " +
                "WHERE type='webview'", null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * The row stays in the table; fetchPlugins(false, ...) and getPluginPosition then leave it
     * out.
     */
    public void deactivatePlugin(String pid) {
        ContentValues values = new ContentValues();
        values.put("active", "0");
        database.update("plugins", values, "_id = "
                + DatabaseUtils.sqlEscapeString(pid), null);
    }

    /**
     * A substring match limited to type '6' rows, e.g. url "news" deletes every type 6 record
     * whose url contains "news".
     */
    public void deleteFeed(String url) {
        database.delete("records", "url LIKE "
                + DatabaseUtils.sqlEscapeString("%" + url + "%") + " AND type ='6'", null);
    }

    public void deletePhoto(String _id) {
        database.delete("photos", "_id=" + DatabaseUtils.sqlEscapeString(_id), null);
    }

    /**
     * The numeric id is concatenated directly; no quoting is needed for a long.
     */
    public void deleteRecord(long _id) {
        database.delete("records", "_id=" + _id,
                null);
    }

    /**
     * Positioned on its single row; when the id matches no plugin the cursor is empty and
     * moveToFirst() returns false.
     */
    public Cursor fetchHomepage(String id) {
        Cursor cursor = database.rawQuery("Select url FROM plugins WHERE _id="
                + DatabaseUtils.sqlEscapeString(id) + " LIMIT 0,1", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Stored dates look like "yyyy-LL-dd HH:mm:ss", so matching today's "yyyy-LL-dd" finds every
     * weather row from today; newest first puts the latest one on the positioned row.
     */
    public Cursor fetchMeteo() {
        String todayDate =
                AppHelper.convertDate(System.currentTimeMillis(), "yyyy-LL-dd");

        Cursor cursor = database.rawQuery("Select title, content FROM records WHERE type='8' and date LIKE '%"
                + todayDate + "%' ORDER BY _id DESC", null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Matches the image url across all photos of every day, not only today's; the LIMIT rides in
     * the selection as in fetchPluginCheck.
     */
    public Cursor fetchPhoto(String url) {
        String[] columns = new String[]{"_id"};

        String where = "image=" + DatabaseUtils.sqlEscapeString(url) + " LIMIT 0,1";

        return database.query("photos", columns, where, null, null, null, null);
    }

    /**
     * todayDate is a "yyyy-LL-dd" prefix; the appended % lets it match stored timestamps that
     * carry a time part. At most one row comes back.
     */
    public Cursor fetchPhotoCheck(String todayDate) {
        String[] columns = new String[]{"_id"};

        Cursor cursor = database.query("records", columns, " type='1' AND date LIKE "
                + DatabaseUtils.sqlEscapeString(todayDate + "%") + " LIMIT 0,1", null, null, null, null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Newest photos come first, and the cursor is already on the newest one.
     */
    public Cursor fetchPhotos(String pid) {
        Cursor cursor = database.rawQuery("SELECT _id, image from photos WHERE pid = "
                + DatabaseUtils.sqlEscapeString(pid) + " ORDER BY date DESC", null);
        cursor.moveToFirst();

        return cursor;
    }

    public Cursor fetchPluginName(String pid) {
        Cursor cursor = database.rawQuery("Select name FROM plugins WHERE _id="
                + DatabaseUtils.sqlEscapeString(pid) + " LIMIT 0,1", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * A true flag drops the active filter, so inactive plugins are returned too; false keeps only
     * active=1. The group test is a substring LIKE; with ids shaped like the default "|0|", the
     * pipes keep "|1|" from matching "|12|".
     */
    public Cursor fetchPlugins(Boolean includeWebViews, String TabsGroup) {
        String groups;
        if (includeWebViews)
            groups = " WHERE tabs_group LIKE " + DatabaseUtils.sqlEscapeString("%" + TabsGroup + "%")
                    + " ORDER BY order_num ASC";
        else
            groups = " WHERE active=1 AND tabs_group LIKE " + DatabaseUtils.sqlEscapeString("%" + TabsGroup + "%")
                    + " ORDER BY order_num ASC";

        Cursor cursor = database.rawQuery("Select _id, pid, name, active, colour, description, logo, url, "
                + "external, type, oauth, package_name, order_num FROM plugins" + groups, null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Not positioned, unlike most fetch methods; callers must move the cursor themselves.
     */
    public Cursor fetchPluginsAppsPackage() {
        return database.rawQuery("Select package_name FROM plugins WHERE active='1' "
                + "AND package_name NOT NULL ORDER BY order_num ASC", null);
    }

    /*
     * SQL Queries for records depending of the query type and/or search
     * */
    public Cursor fetchRecords(SharedPreferences sharedPreferences, int QType, long row,
                               String plugin) {

        // These public fields are reset on every call, and count is overwritten again below before
        // any query is built.
        groupBy = "";
        count = "_id";
        total_new = "new";

        // Both stay null for a QType outside 0 to 5, in which case the method returns null.
        String query = null;
        Cursor cursor = null;
        // Used only by QTypes 4 and 5 to build today's 00:00:00 to 23:59:59 bounds.
        long today = System.currentTimeMillis();
        String whereStatement = "";

        // A null plugin is treated like an empty one, meaning no type filter.
        if (plugin == null)
            plugin = "";

        String searchWord = sharedPreferences.getString("search_term", "");

        // AppHelper supplies a two-element array of the start and end bounds used for the BETWEEN
        // filter below.
        String[] getDate = AppHelper.dateFromTo(context, sharedPreferences, false);
        String dateFrom = getDate[0];
        String dateTo = getDate[1];

        // A search looks through six columns with LIKE; RECORDS.url is qualified because plugins
        // also has a url column. While searching, the favorites filter is not applied and the date
        // filter below is skipped.
        if (!searchWord.isEmpty()) {
            whereStatement = "AND (title LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + " OR content LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + " OR RECORDS.url LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + " OR status LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + " OR number LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + " OR extra LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + searchWord + "%") + ")";
        } else {
            // Only reached with no search term, so favorites restrict the list only when not
            // searching.
            if (sharedPreferences.getBoolean("favorites", false))
                whereStatement = "AND favorite='1'";
        }

        // Every later filter is ANDed onto whereStatement, which begins with AND so it can follow
        // PLUGINS.active='1' in each joined query; count is qualified because both joined tables
        // have an _id.
        groupBy = "";
        count = "RECORDS._id";

        // Filter if plugin is added
        if (!plugin.isEmpty())
            whereStatement += " AND RECORDS.type = " + DatabaseUtils.sqlEscapeString(plugin) + "";

        // Get only unread records
        if (QType == 1)
            whereStatement += " AND new='1'";

        // Filter by dates unless searching or on the notes or favorites tab
        if (searchWord.isEmpty() && !sharedPreferences.getBoolean("notes", false)
                && !sharedPreferences.getBoolean("favorites", false))
            whereStatement += " AND date BETWEEN " + DatabaseUtils.sqlEscapeString(dateFrom) + " AND "
                    + DatabaseUtils.sqlEscapeString(dateTo) + "";

        // QType 1 already added new='1' above, so case 1 sums only unread rows; cases 3, 4 and 5
        // ignore whereStatement entirely.
        switch (QType) {
            // The join on RECORDS.type=PLUGINS.pid drops records of inactive or deleted plugins;
            // unread rows sort first, newest first within each group.
            case 0: // Fetch the records of the selected tab

                query = "Select RECORDS._id, " + count + " AS count, RECORDS.date, RECORDS.type, "
                        + "RECORDS.title, RECORDS.content, RECORDS.url, RECORDS.status, RECORDS.number, "
                        + "RECORDS.image, RECORDS.photos, RECORDS.extra, RECORDS.favorite, RECORDS.new, "
                        + total_new + " AS new_total FROM RECORDS INNER JOIN plugins"
                        + " ON RECORDS.type=PLUGINS.pid WHERE PLUGINS.active='1' " + whereStatement + " "
                        + groupBy + " ORDER BY new DESC, date DESC" + "";

                cursor = database.rawQuery(query, null);
                Log.d("DBQuery_main", query);
                break;

            // SUM yields NULL instead of 0 when no row matches the filters.
            case 1: // Get total unread records
                query = "Select SUM(RECORDS.new) AS new_total FROM RECORDS INNER JOIN plugins"
                        + " ON RECORDS.type=PLUGINS.pid WHERE PLUGINS.active='1' " + whereStatement;

                cursor = database.rawQuery(query, null);
                Log.d("DBQuery_count", "Select SUM(new) AS new_total FROM RECORDS WHERE "
                        + whereStatement);
                break;

            // With no GROUP BY this returns exactly one row; in SQLite the bare RECORDS.type comes
            // from one of the matched rows.
            case 2: // Count total of unread records and records
                query = "Select SUM(RECORDS.new) AS new_total, count(RECORDS._id) AS all_total, "
                        + "RECORDS.type FROM RECORDS INNER JOIN plugins ON RECORDS.type=PLUGINS.pid"
                        + " WHERE PLUGINS.active='1' " + whereStatement;

                cursor = database.rawQuery(query, null);
                Log.d("DBQuery_count_tabs", query);
                break;

            // Looks up the record by row alone, without joining plugins or applying any filter.
            case 3: // Title and content of a single record
                query = "Select title,content FROM RECORDS WHERE _id =" + row;

                cursor = database.rawQuery(query, null);
                Log.d("DBQuery_count_notification", query);
                break;

            // String BETWEEN works because stored "yyyy-LL-dd HH:mm:ss" dates sort lexically; one
            // row per record type that has unread rows today.
            case 4: // Count today's unread records by record type
                query = "Select PLUGINS._id, RECORDS.type, count(RECORDS._id) AS new_total FROM RECORDS"
                        + " INNER JOIN plugins ON RECORDS.type=PLUGINS.pid WHERE PLUGINS.active='1'"
                        + " AND new='1' AND date BETWEEN "
                        + DatabaseUtils.sqlEscapeString(AppHelper.convertDate(today, "yyyy-LL-dd 00:00:00"))
                        + " AND "
                        + DatabaseUtils.sqlEscapeString(AppHelper.convertDate(today, "yyyy-LL-dd 23:59:59"))
                        + " GROUP BY RECORDS.type";

                cursor = database.rawQuery(query, null);
                Log.d("DBQ_count_tabs", query);
                break;

            // Limited to plugin types native, images and api, skipping mp4 and empty images;
            // unlike the other joined cases it does not test PLUGINS.active.
            case 5: // Latest unread record of today with an image (no video)
                query = "Select PLUGINS._id, RECORDS.title, RECORDS.image, RECORDS.type FROM RECORDS"
                        + " INNER JOIN plugins ON RECORDS.type=PLUGINS.pid WHERE new='1' AND"
                        + " PLUGINS.type IN ('native','images','api') AND"
                        + " (image NOT LIKE '%.mp4%' AND image !='') AND date BETWEEN "
                        + DatabaseUtils.sqlEscapeString(AppHelper.convertDate(today, "yyyy-LL-dd 00:00:00"))
                        + " AND "
                        + DatabaseUtils.sqlEscapeString(AppHelper.convertDate(today, "yyyy-LL-dd 23:59:59"))
                        + " ORDER BY date DESC LIMIT 0,1";

                cursor = database.rawQuery(query, null);
                Log.d("DBQ_Image", query);
                break;
        }
        // On an empty result moveToFirst() returns false and callers see getCount() of 0.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Yields one row when the record is a favorite and none otherwise, so getCount() answers the
     * question.
     */
    public Cursor getFavorite(long _id) {
        return database.rawQuery("SELECT favorite from RECORDS WHERE _id=" + _id
                + " AND favorite='1'", null);
    }

    /**
     * Returns the 1-based rank of a plugin among the group's active tabs, or the row count when
     * getLast is true.
     */
    public int getPluginPosition(String id_position, String pid, String tabsGroupId, boolean getLast) {
        Cursor cursor = database.rawQuery("SELECT _id, pid FROM plugins WHERE active=1 AND tabs_group LIKE "
                + DatabaseUtils.sqlEscapeString("%" + tabsGroupId + "%") + " ORDER BY order_num ASC", null);
        cursor.moveToFirst();
        // i starts at 1 because moveToFirst() consumes row 0 and the loop begins at row 1, so row
        // 0 is never compared and a match there returns 0, as does no match. For tabs A, B, C: C
        // gives 2, A gives 0, getLast gives 3.
        int tab_position = 0, i = 1;

        int column = 0;
        // A non-null id_position is matched against _id; otherwise pid is matched against the pid
        // column.
        if (id_position != null)
            column = cursor.getColumnIndex("_id");
        else
            column = cursor.getColumnIndex("pid");

        while (cursor.moveToNext()) {
            if (cursor.getString(column).equals(id_position == null ? pid : id_position))
                tab_position = i;
            i++;
        }
        cursor.close();

        return getLast ? i : tab_position;
    }

    public Cursor getUrlPlugin(String id) {
        Cursor cursor = database.rawQuery("SELECT url from plugins WHERE _id="
                + DatabaseUtils.sqlEscapeString(id) + " LIMIT 0,1", null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Adds the plugin only when fetchPluginCheck finds no plugin with the same url, or the same
     * name when url is empty; otherwise nothing is written and no preference changes.
     */
    public void insertPlugin(String pid, String name, String tabsGroupId, boolean active,
                             String colour, String postion, String description, String logo,
                             String url, boolean external, String type, boolean oauth,
                             String packageName, Activity activity, SharedPreferences sharedPreferences) {

        Cursor cursor = fetchPluginCheck(url, name);

        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("pid", pid);
            values.put("name", name);
            values.put("tabs_group", tabsGroupId);
            // Boolean values go through ContentValues as booleans, unlike activatePlugin, which
            // writes the string "1".
            values.put("active", active);
            values.put("colour", colour);
            // order_num is stored as the string received, and the same string is parsed for the
            // saved tab position below.
            values.put("order_num", postion);
            values.put("description", description);
            values.put("logo", logo);
            values.put("url", url);
            values.put("external", external);
            values.put("type", type);
            values.put("oauth", oauth);
            values.put("package_name", packageName);

            database.insert("plugins", null, values);

            // The saved tab position is zero-based while order_num is one-based, e.g. order_num
            // "5" stores 4. parseInt throws on a non-numeric position, but only after the row is
            // inserted.
            sharedPreferences.edit().putInt("tab_position_" + sharedPreferences
                    .getString("group", "|0|"),
                    Integer.parseInt(postion) - 1).apply();

            // Screen refresh happens only when an activity is given; callers without one pass
            // null.
            if (activity != null)
                AppHelper.refreshFragment(activity);
        }
        cursor.close();
    }

    /**
     * Each call adds another type 7 row with no duplicate check, so the caller decides when a
     * quote is due.
     */
    public void insertQuote(Long todayDate) {
        String[] quotes = context.getResources().getStringArray(R.array.quotes);
        int index = new Random().nextInt(quotes.length);
        String quote = quotes[index];
        // Each quotes entry must hold "&spliters;" between the text and the extra part; an entry
        // without it leaves one element and quoteSplit[1] throws ArrayIndexOutOfBoundsException.
        String[] quoteSplit = quote.split("&spliters;");

        ContentValues values = new ContentValues();
        values.put("date", AppHelper.convertDate(todayDate, "yyyy-LL-dd HH:mm:ss"));
        values.put("type", "7");
        values.put("title", context.getString(R.string.quote_of_the_day));
        values.put("content", quoteSplit[0]);
        values.put("extra", quoteSplit[1]);
        values.put("new", "1");

        database.insert("records", null, values);
    }

    /*
     * Insert new records
     * */
    public void insertRecords(SharedPreferences sharedPreferences, String todayDate, String type, String title,
                              String content, String url, String number, String status,
                              String image, String photos, String extra, String newItem) {

        // The cleaned title and content are used for the duplicate check and the insert, but the
        // weather update below stores the raw content.
        title = replaceCharacters(title);
        String cleanContent = replaceCharacters(content);
        // formatDate only builds the "meteo_" preference keys; French locales use a day-first
        // pattern.
        String dateFormat = "yyyy/dd/LL";
        if (Locale.getDefault().getLanguage().equals("fr"))
            dateFormat = "dd/LL/yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // todayDate must be epoch milliseconds as a decimal string; anything else makes
        // Long.parseLong throw NumberFormatException.
        String formatDate = formatter.format(Long.parseLong(todayDate));

        // Photos are grouped under one type 1 record per day, created the first time a photo
        // arrives that day.
        if (type.equals("1")) {

            String dateFormatPhotos = AppHelper.convertDate(Long.parseLong(todayDate), "yyyy-LL-dd");

            Cursor cursor = fetchPhotoCheck(dateFormatPhotos);
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("date", AppHelper.convertDate(Long.parseLong(todayDate),
                        "yyyy-LL-dd HH:mm:ss"));
                values.put("type", "1");
                values.put("title", "");
                values.put("content", "1");
                values.put("image", "");
                values.put("new", newItem);

                database.insert("records", null, values);
            }
            cursor.close();

            // The second check re-reads the day row, which the block above may just have created.
            Cursor cursorInsPhoto = fetchPhoto(photos);
            Cursor cursorPhotos = fetchPhotoCheck(dateFormatPhotos);

            // A photo is stored only if its url is not already saved and today's day row exists;
            // LIMIT 0,1 caps that count at 1.
            if (cursorInsPhoto.getCount() == 0 && cursorPhotos.getCount() == 1) {
                ContentValues values1 = new ContentValues();
                values1.put("date", AppHelper.convertDate(Long.parseLong(todayDate),
                        "yyyy-LL-dd HH:mm:ss"));
                values1.put("image", photos);
                // The photo's pid is the day row's _id, which countPhotos and fetchPhotos later
                // filter on.
                values1.put("pid", cursorPhotos.getString(cursorPhotos
                        .getColumnIndex("_id")));

                database.insert("photos", null, values1);

                // The day row is flagged unread again so a newly added photo surfaces it as new.
                ContentValues values2 = new ContentValues();
                values2.put("new", "1");

                database.update("records", values2, "_id = '" +
                        cursorPhotos.getString(cursorPhotos
                                .getColumnIndex("_id")) + "'", null);
            }
            cursorInsPhoto.close();
            cursorPhotos.close();

        } else if (type.equals("8") && sharedPreferences.getBoolean("meteo_" + formatDate, false)) {
            String dateFormatMeteo = AppHelper.convertDate(Long.parseLong(todayDate), "yyyy-LL-dd");

            ContentValues values3 = new ContentValues();
            values3.put("date", AppHelper.convertDate(Long.parseLong(todayDate),
                    "yyyy-LL-dd HH:mm:ss"));
            values3.put("content", content);

            database.update("records", values3, "type = '8' and date LIKE '%" + dateFormatMeteo + "%'", null);

        } else {
            // Duplicates are judged by type, cleaned title and cleaned content only, so the same
            // text with a different url is still skipped.
            Cursor cursor = database.rawQuery("SELECT _id FROM RECORDS WHERE type="
                    + DatabaseUtils.sqlEscapeString(type) + " AND title="
                    + DatabaseUtils.sqlEscapeString(title) + " AND content="
                    + DatabaseUtils.sqlEscapeString(cleanContent) + " LIMIT 0,1", null);

            if (cursor.getCount() == 0) {

                ContentValues values5 = new ContentValues();
                values5.put("date", AppHelper.convertDate(Long.parseLong(todayDate),
                        "yyyy-LL-dd HH:mm:ss"));
                values5.put("type", type);
                values5.put("title", title);
                values5.put("content", cleanContent);
                values5.put("url", url);
                values5.put("number", number);
                values5.put("status", status);
                values5.put("image", image);
                values5.put("photos", photos);
                values5.put("extra", extra);
                values5.put("new", newItem);

                database.insert("records", null, values5);

                // Marks today's weather as inserted and removes yesterday's key, computed as
                // todayDate minus 86,400,000 ms, so only one meteo key normally remains.
                if (type.equals("8")) {
                    String yesterdayDate = formatter.format(Long.parseLong(todayDate) - (24 * 60 * 60 * 1000));
                    sharedPreferences.edit().putBoolean("meteo_" + formatDate, true)
                            .remove("meteo_" + yesterdayDate).apply();
                }
            }
            cursor.close();
        }
    }

    /*
     * create the new tabs group
     * */
    public void insertTabsGroup(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only the name is supplied; any other columns of groups take their table defaults.
        database.insert("groups", null, values);
    }

    /**
     * Matches the plugin's pid column, unlike activatePlugin, which matches _id.
     */
    public Cursor isActivePlugin(String pid) {
        return database.rawQuery("SELECT _id FROM plugins WHERE active='1' AND pid="
                + DatabaseUtils.sqlEscapeString(pid), null);
    }

    public Cursor lastNewFeed() {
        Cursor cursor = database.rawQuery("Select _id,title,content,image,url, new FROM RECORDS"
                + " WHERE type ='6' ORDER BY date,new DESC LIMIT 0,1", null);
        // Positioned on its single type 6 row when one exists.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * The group comes from preferences, default "|0|", and is matched by substring like
     * fetchPlugins.
     */
    public Cursor lastPositionPlugin(SharedPreferences sharedPreferences) {
        Cursor cursor = database.rawQuery("SELECT order_num from plugins WHERE tabs_group LIKE '%"
                + sharedPreferences.getString("group", "|0|") + "%'"
                + " AND active='1' ORDER BY order_num DESC LIMIT 0,1", null);

        cursor.moveToFirst();

        return cursor;
    }

    public void markAllAsRead(String type) {
        String WHERE;
        // "00" means all types; an empty where clause makes update() mark every record as read.
        if (!type.equals("00"))
            WHERE = "type = " + DatabaseUtils.sqlEscapeString(type)
                    + "";
        else
            WHERE = "";
        ContentValues values = new ContentValues();
        values.put("new", "0");
        database.update("records", values, WHERE, null);
    }

    public void markAsRead(long _id) {
        ContentValues values = new ContentValues();
        values.put("new", "0");
        // The id is quoted here; SQLite's type affinity lets the quoted value still match the
        // integer _id.
        database.update("records", values, "_id = '"
                + _id + "'", null);
    }

    /**
     * Swaps the plugin with its neighbour: first the neighbour at oldPosition+step takes
     * oldPosition, then the plugin takes oldPosition+step. Reversing the two updates would move
     * the plugin and then send it back. Moving up from 3: the tab at 2 becomes 3, the plugin
     * becomes 2.
     */
    public void movePlugin(int oldPosition, String pid, boolean moveUp) {
        ContentValues values = new ContentValues();
        int step = moveUp ? -1 : 1;

        values.put("order_num", oldPosition);
        database.update("plugins", values, "order_num" +
                " = '" + (oldPosition + step) + "'", null);

        // The same ContentValues is reused, and this put replaces the value set above.
        values.put("order_num", (oldPosition + step));
        database.update("plugins", values, "_id = " + DatabaseUtils.sqlEscapeString(pid), null);
    }

    /**
     * Stores title and content as given; unlike insertRecords, no replaceCharacters cleanup runs.
     */
    public void noteUpdate(long _id, String title, String content) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        database.update("records", values, "_id = " + _id, null);
    }

    /*
     * open the connection to writable database
     * */
    public void open() {
        // Each call builds a new helper, so calls should be paired with close().
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Deletes only plugins of type webview or app; for any other type the statement matches
     * nothing. Records tied to the plugin are left in place.
     */
    public void removePlugin(String id) {
        database.delete("plugins", "_id="
                        + DatabaseUtils.sqlEscapeString(id) + " AND type IN ('webview','app')",
                null);
    }

    /**
     * Stored as given; countFav, getFavorite and fetchRecords all test favorite='1'.
     */
    public void setFavorite(long _id, String setFavorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", setFavorite);
        database.update("records", values, "_id = " + _id, null);
    }

    public void updateUrlPlugin(String url, String id) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // The name is rebuilt from the url's domain, so the displayed name follows each url
        // change.
        values.put("name", AppHelper.getDomainName(url));

        database.update("plugins", values, "_id = " + DatabaseUtils.sqlEscapeString(id), null);
    }
}
