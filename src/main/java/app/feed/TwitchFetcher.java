package app.feed;

import android.content.Context;
import android.content.SharedPreferences;

import app.db.FeedDatabase;

/**
 * Fetches the live streams followed by the signed-in Twitch user on a background thread.
 */
public final class TwitchFetcher {

    public static void getTwitch(Context context, SharedPreferences sp) {
        FeedDatabase db = new FeedDatabase(context);
        // Opened on the calling thread, then owned by the task from here on.
        db.open();
        // the task closes the database when it ends
        new Thread(new TwitchFollowedTask(sp.getString("twitch_token", ""), sp.getString("twitch_user_id", ""), sp, db)).start();
    }
}
