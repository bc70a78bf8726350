/*
 * Names the app database "app.db" at schema version 1 and creates its six tables when the file is
 * first made. SQLiteOpenHelper calls onCreate only for a new database file. The IF NOT EXISTS
 * clauses let the same statements run again elsewhere without failing.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates its tables (IntroFragment runs the same statements), so they
 * exist whichever screen opens the database first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The null factory gives the default cursors.
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS records(_id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG NOT NULL , type TEXT, " +
                "title TEXT NOT NULL, content TEXT NOT NULL, url TEXT, number TEXT, status TEXT, image TEXT, photos TEXT, extra TEXT," +
                " favorite TEXT, new INT);");
        db.execSQL("create table IF NOT EXISTS groups(_id INTEGER PRIMARY KEY AUTOINCREMENT,  name TEXT NOT NULL);");
        db.execSQL("create table IF NOT EXISTS plugins(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT NOT NULL, name TEXT NOT NULL, tabs_group TEXT NOT NULL," +
                " logo TEXT, colour TEXT, order_num INT, url TEXT, active BOOLEAN, description TEXT, external BOOLEAN, type TEXT, oauth BOOLEAN, package_name TEXT);");
        // The history and favorites tables share one layout (url, title, date, pid), which lets
        // BookmarkDatabase read both with the same projection.
        db.execSQL("create table IF NOT EXISTS history(_id INTEGER PRIMARY KEY AUTOINCREMENT,  url TEXT NOT NULL,  title TEXT, date LONG NOT NULL,  pid INTEGER);");
        db.execSQL("create table IF NOT EXISTS favorites(_id INTEGER PRIMARY KEY AUTOINCREMENT,  url TEXT NOT NULL,  title TEXT, date LONG NOT NULL,  pid INTEGER);");
        // The photos table keeps only an image path and a date per row with its pid.
        db.execSQL("create table IF NOT EXISTS photos(_id INTEGER PRIMARY KEY AUTOINCREMENT,  image TEXT NOT NULL, date LONG NOT NULL,  pid INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
