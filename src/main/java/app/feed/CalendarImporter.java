package app.feed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.db.FeedDatabase;
import app.util.AppHelper;

/**
 * Copies calendar event instances from the Calendar Provider into the feed database as type "4"
 * records.
 */
public class CalendarImporter {

    public static void getEvents(Context context, SharedPreferences sp) {


        FeedDatabase db = new FeedDatabase(context);
        db.open();

        long eventID;
        long begin;

        String title;
        String description;
        String location;

        // The projection to use determine which columns will be
        // returned by the query
        String[] projection;

        // The provider query returns the results as a Cursor object.
        Cursor cur = null;

        // The object that contains the content provider
        ContentResolver cr;

        // Builder for the Instances query Uri
        Uri.Builder uri;

        // Specify the columns to return
        projection = new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.DESCRIPTION,
                CalendarContract.Instances.EVENT_LOCATION};

        try {
            // Start and end of the period to query
            String[] dates = AppHelper.dateFromTo(context, sp, true);

            // Bounds are epoch milliseconds as strings; a value that is not a number throws
            // NumberFormatException before the query runs.
            long beginTime = Long.parseLong(dates[0]);
            long endTime = Long.parseLong(dates[1]);

            // Retrieve the object containing the content provider
            cr = context.getContentResolver();

            // Build a Uri object that points to the URI used for querying Instances
            // from the Calendar Provider
            uri = CalendarContract.Instances.CONTENT_URI.buildUpon();

            // Add the beginning time in ms to the Uri
            ContentUris.appendId(uri, beginTime);
            // Add the ending time in ms to the Uri
            ContentUris.appendId(uri, endTime);

            // Run the query
            cur = cr.query(uri.build(), projection, null, null, null);

            // Store each matching instance; without a calendar provider the query gives null and
            // nothing is stored
            while (cur != null && cur.moveToNext()) {
                // Get the field values
                eventID = cur.getLong(0);
                // Column indexes follow the projection order: 0 id, 1 begin, 2 title, 3 description, 4
                // location.
                begin = cur.getLong(1);
                title = cur.getString(2);
                location = cur.isNull(4) ? "" : cur.getString(4);
                description = cur.isNull(3) ? "" : cur.getString(3);


                // The instance start time becomes the record timestamp and the event id is stored in
                // the tenth field.
                db.insertRecords(sp, String.valueOf(begin), "4", title,
                        description, "", "", location,"","", String.valueOf(eventID),"1");
            }
        } finally {
            // The database is closed before the cursor, also when the dates, the query or an
            // insert threw.
            db.close();
            if (cur != null)
                cur.close();
        }
    }
}
