/*
 * A broadcast receiver that acts on the "type" extra of each incoming intent. A "plugin" intent
 * with a "valid" response is parsed into delimited rows and stored in FeedDatabase, and
 * "mark_as_read" marks everything read and removes notification 89. "repeat_synchronize"
 * resynchronizes, then builds a notification that sums new items per category. That notification
 * uses a custom layout once Glide has loaded the latest item's image. onReceive fills the instance
 * fields (channel id, pending intents, total_new) that launchNotification later reads, so the
 * notification can only be sent after onReceive has set them.
 */
package fr.dalrovel.feedup.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.db.FeedDatabase;
import app.util.AppHelper;
import app.util.ActivityVisibility;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public class AppBroadcastReceiver extends BroadcastReceiver {

  /**
   * Running sum of the per-category "new_total" values. It is read by both the Glide callback and
   * launchNotification to choose the title.
   */
  private int total_new;
  private String CHANNEL_ID;
  /**
   * Both pending intents are created in onReceive and then attached by launchNotification as the
   * tap action and the "mark as read" button.
   */
  private PendingIntent mainActivityPendingIntent;
  private PendingIntent pendingMarkAsReadIntent;
  private NotificationManagerCompat notificationManager;
  private FeedDatabase dbManager;

  @Override
  @SuppressLint("UnspecifiedImmutableFlag")
  public void onReceive(Context context, Intent intent) {
    //Channel ID
    CHANNEL_ID = context.getString(R.string.notify_reminder);

    //Preferences.
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    notificationManager = NotificationManagerCompat.from(context);

    //Retrieve the results.
    String response = intent.getExtras().getString("response");
    // The extras bundle and "type" must both be present, because type is compared with equals
    // further down.
    String type = intent.getExtras().getString("type");
    String dataReturn = intent.getExtras().getString("data_return");
    String packageName = intent.getExtras().getString("package_name");

    //Open the database.
    dbManager = new FeedDatabase(context);
    dbManager.open();

    //If it is a plugin response.

    if (dataReturn != null && type.equals("plugin")) {
      // Only a "valid" response is parsed; any other response leaves the database untouched.
      if (response.equals("valid")) {
        // Any exception ends parsing silently; for example, a row with fewer than five fields
        // throws on the index, and the rows inserted before it stay stored.
        try {
          //Parse the returned lines.
          String[] lines = dataReturn.split("&endlinedelimiter;");
          for (String line : lines) {
            String[] details = line.split("&delimiter;");
            // The literal text "null" is removed, so a timestamp sent as "null" is stored as an
            // empty string.
            String timestamp = details[0].replace("null", "");
            String imageUrl = details[1];
            String title = details[2];
            String desc = details[3];
            String url = details[4];
            //Insert the record.
            dbManager.insertRecords(sharedPrefs, timestamp, AppHelper.convertNumericCategory(packageName), FeedDatabase.replaceCharacters(title), FeedDatabase.replaceCharacters(desc), url, "", "", imageUrl, "", "", "1");
          }
        } catch (Exception e) {
        }
      }
    }

    //If we clicked the mark as read button.
    if (type.equals("mark_as_read")) {
      // Uses the same notification id 89 that launchNotification posts under.
      dbManager.markAllAsRead("00");
      notificationManager.cancel(89);
    }

    //If we want to repeat_synchronize again.
    if (type.equals("repeat_synchronize")) {
      notificationManager.cancel(89);
      // Synchronizing first means the counts fetched next include whatever the sync just added.
      AppHelper.synchronize(sharedPrefs, context);
      //Now display the notification.
      Cursor plugData = dbManager.fetchRecords(sharedPrefs, 4, 0, "");
      // The do-while below reads the current row before it advances, so the cursor must already
      // sit on the first row.
      plugData.moveToFirst();
      //If the application is not running, if the notifications are enabled, if there is at least one new item.
      if (!ActivityVisibility.getIsVisible() && sharedPrefs.getBoolean("enabled_notifications", true) && plugData.getCount() > 0) {

        //Transfer the extra data.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // MainActivity receives this flag when the user taps the notification.
        notificationIntent.putExtra("from_notification", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with request code
        // 0.
        mainActivityPendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Link the button to mark all as read.
        Intent markAsReadIntent = new Intent(context, AppBroadcastReceiver.class);
        markAsReadIntent.putExtra("type", "mark_as_read");

        // The button broadcasts back to this receiver with type "mark_as_read", using request code
        // 88.
        pendingMarkAsReadIntent = PendingIntent.getBroadcast(context, 88, markAsReadIntent, 0);
        //Retrieves the last item.
        Cursor featureData = dbManager.fetchRecords(sharedPrefs, 5, 0, "");
        //Define the notification information.
        final RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.modele_notification);
        final StringBuilder numbers = new StringBuilder();
        do {
            //Discuss the total_new.
            int item_new_total = Integer.parseInt(plugData.getString(plugData.getColumnIndex("new_total")));
            //Define the text of the categories.
            String ident = plugData.getString(plugData.getColumnIndex("_id"));
            Cursor cursor = dbManager.fetchPluginName(ident);
            String text = cursor.getString(cursor.getColumnIndex("name"));
            // A separator goes only between entries; for example, rows (3, News) and (1, Photos)
            // give "3 News | 1 Photos" and total_new 4.
            if (numbers.length() > 0) {
                numbers.append(" | ");
            }
            numbers.append(item_new_total).append(" ").append(text);
            //Feed the total_new.
            total_new += item_new_total;

        } while (plugData.moveToNext());
        // Columns of the latest item are read as 0 category key for fetchPluginName, 1 title, 2
        // image, 3 index into AppHelper.iconsArray.
        if (featureData.getCount() > 0) {
            String item_title = featureData.getString(1);
            String item_img_category = featureData.getString(3);
            String item_feature_id = featureData.getString(0);
            final String item_img = featureData.getString(2);
            // With an image, the notification is sent only from the Glide callback. With an
            // existing item whose image is empty, neither this branch nor the else branch sends
            // one.
            if (!item_img.isEmpty()) {
              //Allow the loading of the image
              Glide.with(context).asBitmap()
                      .load(item_img)
                      .override(800, 200)
                      .into(new CustomTarget<Bitmap>() {
                  @Override
                  public void onLoadCleared(Drawable placeholder) {
                  }

                  @Override
                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // A count of 2 or more picks the plural string; 0 and 1 pick the singular one.
                    layout.setTextViewText(R.id.notification_title, total_new > 1 ? total_new + " " + context.getString(R.string.activities_not_seen) : total_new + " " + context.getString(R.string.activity_not_seen));
                    if (!numbers.toString().isEmpty()) {
                      layout.setTextViewText(R.id.notification_text, numbers.toString());
                    }
                    layout.setTextViewText(R.id.notification_image_title, item_title);
                    // The callback can run after onReceive has closed the database, so it reopens
                    // it for the name lookup and closes it again.
                    dbManager.open();
                    Cursor cursor = dbManager.fetchPluginName(item_feature_id);
                    layout.setTextViewText(R.id.notification_category_title, cursor.getString(cursor.getColumnIndex("name")));
                    layout.setImageViewBitmap(R.id.notification_image, resource);
                    // The category column holds an integer index into AppHelper.iconsArray, and
                    // that icon is drawn into a bitmap.
                    layout.setImageViewBitmap(R.id.notification_category, getBitmap(AppHelper.iconsArray[Integer.parseInt(item_img_category)], context));
                    dbManager.close();
                    //Launch the notification.
                    launchNotification(context, layout);
                  }
                });

            }
        } else if (total_new > 0) {
            launchNotification(context, null);
        }
        //Close the database.
        dbManager.close();
        plugData.close();
        featureData.close();
      }

    }
  }

    /**
     * Converts a drawable from an icon to a bitmap.
     */
    private Bitmap getBitmap(int drawableId, Context context) {
        Drawable mDrawable = AppCompatResources.getDrawable(context, drawableId);
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sends the notification.
     */
    private void launchNotification(Context context, RemoteViews layout) {
        // CHANNEL_ID is the value onReceive stored from R.string.notify_reminder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(total_new > 1 ? total_new + " " + context.getString(R.string.activities_not_seen) : total_new + " " + context.getString(R.string.activity_not_seen));
        builder.setContentText("");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(mainActivityPendingIntent);
        // With a null layout, the standard notification view showing the title is used.
        if (layout != null)
            builder.setCustomContentView(layout);
        builder.addAction(R.drawable.outline_done_all_24, context.getString(R.string.mark_as_read), pendingMarkAsReadIntent);
        builder.setAutoCancel(true);
        builder.setColor(context.getResources().getColor(R.color.colorAccent, context.getTheme()));
        // Id 89 is the one the "mark_as_read" and "repeat_synchronize" branches cancel, and
        // posting it again replaces the previous notification.
        notificationManager.notify(89, builder.build());
    }

}
