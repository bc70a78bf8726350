package fr.dalrovel.feedup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.db.FeedDatabase;
import app.util.ActivityVisibility;
import app.util.AppHelper;
import fr.dalrovel.feedup.services.AppBroadcastReceiver;

/** J45 Twitch sign-in, J46 companion app plugins, J61 the new-activities notification. */
@RunWith(RobolectricTestRunner.class)
public class TwitchAppsTest {

    private HttpServer server;

    @Before
    public void setUp() {
        // Every test here starts from a user who has finished onboarding.
        TestSupport.installed();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void serveTwitch() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/helix/users", "{\"data\":[{\"id\":\"42\"}]}");
        answer("/helix/streams/followed", "{\"data\":[{\"title\":\"Speedrun\",\"user_login\":\"runner\","
                + "\"thumbnail_url\":\"https://img.example/{width}x{height}.jpg\",\"user_name\":\"Runner\"}]}");
        server.start();
        TestSupport.route("api.twitch.tv", server.getAddress().getPort());
    }

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            // Anything but the exact token "abc" from the sign-in URL gets 401. Records therefore
            // prove the redirected token was sent.
            boolean authorized = "Bearer abc".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(authorized ? 200 : 401, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
    }

    @Test
    public void twitchSignInFetchesFollowedStreamsAndLogoutForgetsToken() throws Exception {
        serveTwitch();
        // A view intent whose fragment carries access_token, the shape of the sign-in redirect.
        MainActivity activity = TestSupport.main(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.plugins.example/twitch#access_token=abc&scope=user:read:follows"))).get();
        // The fetches run on background threads. settle waits for them, and for the threads they
        // start, up to 5 s.
        TestSupport.settle(5000);

        assertEquals("abc", TestSupport.prefs().getString("twitch_token", ""));
        assertEquals("42", TestSupport.prefs().getString("twitch_user_id", ""));
        assertEquals("Speedrun", TestSupport.query("SELECT title FROM records WHERE type='14'"));
        // The link is built from user_login, not from user_name.
        assertEquals("https://www.twitch.tv/runner", TestSupport.query("SELECT url FROM records WHERE type='14'"));
        // The {width} and {height} placeholders are filled in: {width}x{height}.jpg becomes
        // 440x248.jpg.
        assertEquals("https://img.example/440x248.jpg", TestSupport.query("SELECT image FROM records WHERE type='14'"));

        // Logout from the Twitch plugin's settings, reached through the plugin list
        TestSupport.prefs().edit().putString("group", "|0|").apply();
        TestSupport.navigate(activity, R.id.nav_plugins);
        ListView list = activity.findViewById(R.id.plugins_list);
        int row = 0;
        while (!"Twitch".equals(((android.database.Cursor) list.getAdapter().getItem(row)).getString(2))) row++;
        // The row view is built by hand from the adapter. Clicking its container opens that
        // plugin's settings.
        list.getAdapter().getView(row, null, list).findViewById(R.id.plugin_container).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.logout_plugin).performClick();
        // Logout empties the token on the click itself, with no looper run.
        assertEquals("", TestSupport.prefs().getString("twitch_token", ""));
    }

    private static Intent pluginReply(String data) {
        // The reply a companion app broadcasts, naming itself by package.
        return new Intent("fr.dalrovel.feedup").putExtra("type", "plugin").putExtra("response", "valid")
                .putExtra("package_name", "me.feedup.plugin.demo").putExtra("data_return", data);
    }

    @Test
    public void companionAppReplyBecomesRecordsOfItsPlugin() {
        Context ctx = TestSupport.app();
        // The category derived from the package name is the record type of that plugin's rows.
        String category = AppHelper.convertNumericCategory("me.feedup.plugin.demo");
        // Records are split by &endlinedelimiter; and fields by &delimiter;, in the order time,
        // image, title, content, url. The second record has an empty image and is still stored.
        new AppBroadcastReceiver().onReceive(ctx, pluginReply(
                "1700000000000&delimiter;https://img.example/a.png&delimiter;First&delimiter;About it&delimiter;https://demo.example/1"
                        + "&endlinedelimiter;1700000000001&delimiter;&delimiter;Second&delimiter;More&delimiter;https://demo.example/2"));

        assertEquals("2", TestSupport.query("SELECT count(*) FROM records WHERE type=?", category));
        assertEquals("About it", TestSupport.query("SELECT content FROM records WHERE title='First'"));
        assertEquals("https://demo.example/1", TestSupport.query("SELECT url FROM records WHERE title='First'"));
        assertEquals("https://img.example/a.png", TestSupport.query("SELECT image FROM records WHERE title='First'"));
    }

    private Notification syncAndGetNotification() {
        Context ctx = TestSupport.app();
        new AppBroadcastReceiver().onReceive(ctx, new Intent(ctx, AppBroadcastReceiver.class).putExtra("type", "repeat_synchronize"));
        // null when nothing was posted under this id.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(89);
    }

    @Test
    public void scheduledSyncNotifiesUnreadActivitiesOnlyWhenAllowed() throws Exception {
        Context ctx = TestSupport.app();
        MainActivity.createNotificationChannel(ctx);
        FeedDatabase db = new FeedDatabase(ctx);
        db.open();
        // One record, so the sync has exactly one activity to report.
        db.insertRecords(TestSupport.prefs(), String.valueOf(System.currentTimeMillis()), "5", "A note", "text", "", "", "", "", "", "", "1");
        db.close();
        // The app counts as not visible, the case in which the sync may notify.
        ActivityVisibility.setIsVisible(false);

        TestSupport.prefs().edit().putBoolean("enabled_notifications", false).apply();
        // With notifications turned off the sync posts nothing.
        assertNull(syncAndGetNotification());

        TestSupport.prefs().edit().putBoolean("enabled_notifications", true).apply();
        Notification notification = syncAndGetNotification();
        assertNotNull(notification);
        // The title starts with the number of unread activities, here 1.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("1 "));

        // Tapping it opens the feed
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.hasExtra("from_notification"));
        MainActivity activity = TestSupport.main(open).get();
        // Opening with "from_notification" lands on the activities screen.
        assertEquals(R.id.nav_activities, TestSupport.destination(activity));

        // Its action marks everything read
        Intent markAsRead = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        new AppBroadcastReceiver().onReceive(ctx, markAsRead);
        assertEquals("0", TestSupport.query("SELECT sum(new) FROM records"));
        // Lets threads started by the sync finish before the next test begins.
        TestSupport.settle(3000);
    }
}
