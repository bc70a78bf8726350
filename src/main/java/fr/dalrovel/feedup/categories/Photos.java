/*
 * A ViewPager that treats an IllegalArgumentException during touch interception as "not
 * intercepting", together with a static helper that imports gallery images into the feed database.
 * getImages reads a date window from AppHelper.dateFromTo, queries MediaStore for images added
 * inside it, newest first, and inserts one FeedDatabase record per image.
 */
package fr.dalrovel.feedup.categories;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.db.FeedDatabase;
import app.util.AppHelper;

public class Photos extends ViewPager {

    public Photos(Context context) {
        super(context);
    }

    public Photos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the parent pager's interception throws IllegalArgumentException, the exception is
        // swallowed and false is returned, so the touch goes on to the child views instead of
        // crashing.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Fetch images from the image gallery and insert them into the database.
     */
    public static void getImages(Context context, SharedPreferences prefs) {
        FeedDatabase dbManager = new FeedDatabase(context);
        dbManager.open();
        String[] dateFromTo = AppHelper.dateFromTo(context, prefs,true);
        // The window bounds arrive as strings and are parsed as millisecond longs, so a
        // non-numeric value makes parseLong throw before any query runs.
        long dateFrom = Long.parseLong(dateFromTo[0]);
        long dateTo = Long.parseLong(dateFromTo[1]);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // DATE_ADDED is in seconds, so the bounds are divided by 1000 and both ends are inclusive;
        // for example, 1700000000999 ms becomes "1700000000".
        Cursor imageCursor = context.getContentResolver().query(uri, columns,
                MediaStore.Images.Media.DATE_ADDED + ">=? and " + MediaStore.Images.Media.DATE_ADDED + "<=?",
                new String[]{String.valueOf(dateFrom / 1000), String.valueOf(dateTo / 1000)},MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (imageCursor.moveToNext()) {
            int column = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Column 1 is DATE_ADDED because of the column order given to the query; appending
            // "000" below turns its seconds back into a millisecond string.
            String timestamp = imageCursor.getString(1);
            String imageUrl = imageCursor.getString(column);
            //Insert the record.
            dbManager.insertRecords(prefs, timestamp + "000", "1", "", "", "", "", "", "", imageUrl, "", "1");
        }
        //Close the database.
        dbManager.close();
        // The cursor is closed only after the loop has read every row.
        imageCursor.close();
    }

}
