/*
 * Wraps the history and favorites tables of the shared app database behind the
 * "HISTORY"/"BOOKMARKS" names callers use. open must come before any query and close after. Rows
 * are written by addHistory and addBookmark and read back as BookmarkEntry lists or as a single
 * positioned cursor.
 */
package app.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Browser history and bookmarks, kept in the app database: "HISTORY" is the history table and
 * "BOOKMARKS" the favorites table, each row with url, title, date and the tab id in pid.
 */
public class BookmarkDatabase {

    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public BookmarkDatabase(Context context) {
        this.context = context;
    }

    /**
     * A new DatabaseHelper is made on each call, so close releases the helper from the latest
     * open.
     */
    public void open(boolean writable) {
        dbHelper = new DatabaseHelper(context);
        database = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private static String tableOf(String table) {
        // Any name other than "BOOKMARKS", null included, maps to the history table.
        return "BOOKMARKS".equals(table) ? "favorites" : "history";
    }

    public boolean checkUrl(String url, String table) {
        // The limit of "1" stops at the first matching row, since only presence matters.
        try (Cursor cursor = database.query(tableOf(table), new String[]{"_id"}, "url = ?",
                new String[]{url}, null, null, null, "1")) {
            return cursor.getCount() > 0;
        }
    }

    public void deleteURL(String url, String table) {
        // Removes every row with that exact url, not just one.
        database.delete(tableOf(table), "url = ?", new String[]{url});
    }

    public void clearTable(String table) {
        database.delete(tableOf(table), null, null);
    }

    /**
     * Ordinal, type and the flags of the entry are not stored; only url, title, date and tab id
     * become columns.
     */
    private void add(String table, BookmarkEntry entry) {
        ContentValues values = new ContentValues();
        values.put("url", entry.getURL());
        values.put("title", entry.getTitle());
        values.put("date", entry.getTime());
        values.put("pid", entry.getTabId());
        database.insert(tableOf(table), null, values);
    }

    public void addHistory(BookmarkEntry entry) {
        add("HISTORY", entry);
    }

    public void addBookmark(BookmarkEntry entry) {
        add("BOOKMARKS", entry);
    }

    /**
     * The last page visited in the given tab, url in column 0, with the cursor on its row; empty
     * when the tab has no history.
     */
    public Cursor fetchLastHistory(String tabId) {
        // Ties on date fall back to the higher _id, so of two visits with the same time the later
        // insert wins.
        Cursor cursor = database.query("history", new String[]{"url"}, "pid = ?", new String[]{tabId},
                null, null, "date DESC, _id DESC", "1");
        // The cursor is returned open; the caller closes it, and with no rows moveToFirst leaves
        // it before the start.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Rows are rebuilt with only title, url, tab id and date; type is 0 for history and 2 for
     * bookmarks.
     */
    private List<BookmarkEntry> list(String table, int type, boolean newestFirst) {
        List<BookmarkEntry> entries = new ArrayList<>();
        // Column order in the projection fixes the indexes 0 to 3 read below.
        try (Cursor cursor = database.query(tableOf(table), new String[]{"title", "url", "pid", "date"}, null,
                null, null, null, newestFirst ? "date DESC, _id DESC" : "date ASC, _id ASC")) {
            while (cursor.moveToNext()) {
                entries.add(new BookmarkEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), 0, type, false, false, false, 0L));
            }
        }
        return entries;
    }

    public List<BookmarkEntry> listHistory(boolean newestFirst) {
        return list("HISTORY", 0, newestFirst);
    }

    public List<BookmarkEntry> listBookmarks() {
        return list("BOOKMARKS", 2, true);
    }
}
