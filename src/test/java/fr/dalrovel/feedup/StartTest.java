/*
 * Drives first start and daily start: onboarding paging, the seeding done by Get started, the
 * redirect of a new user, the once-a-day quote, receiver registration across recreation, and back
 * navigation. Tests that reach the network call the offline helper, which starts a local HTTP
 * server answering 404 to every request and routes the named hosts to it. The server is kept in a
 * field so the teardown can stop it. Tests that need an installed user call the shared installed
 * setup before building MainActivity.
 */
package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

/** First run and start of day: onboarding pages, Get started, the daily quote, Back, the launch gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private HttpServer server;

    /** Routes the hosts the start path names (default feeds, weather) to a local server that has nothing. */
    static HttpServer offline() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from the server address
        // when routing the hosts.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no body, so each feed or weather request fails
            // fast.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        for (String host : new String[]{"nypost.com", "www.theverge.com", "api.weatherapi.com"}) {
            TestSupport.route(host, server.getAddress().getPort());
        }
        return server;
    }

    @After
    public void tearDown() {
        // Only tests that called the offline helper have a server to stop.
        if (server != null) server.stop(0);
    }

    private static OnboardActivity onboarding() {
        // setup runs the activity through create, start and resume, and idling afterwards runs the
        // work it posted.
        OnboardActivity activity = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void newUserIsSentToOnboardingFirst() {
        // Only create is run: a user without the first-launched flag is turned away in onCreate,
        // the activity finishes, and onboarding is started instead.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(c.get().isFinishing());
        assertEquals(OnboardActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextMovesOnePageSkipGoesToLastAndHidesButtons() {
        OnboardActivity activity = onboarding();
        View next = activity.findViewById(R.id.footer_control_button_next);
        View skip = activity.findViewById(R.id.footer_control_button_skip);
        next.performClick();
        TestSupport.idle();
        // Next moves from page 0 to page 1 and stays visible; skip then jumps to the last page,
        // index 2, and hides both buttons.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        skip.performClick();
        TestSupport.idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // Counts how many of the six named tables exist in the schema, so "6" means every one is
        // present.
        assertEquals("6", TestSupport.query("SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN "
                + "('records','groups','plugins','history','favorites','photos')"));
    }

    @Test
    public void getStartedSeedsAndOpensMain() throws Exception {
        server = offline();
        OnboardActivity activity = onboarding();
        activity.viewPager.setCurrentItem(2);
        TestSupport.idle();
        activity.findViewById(R.id.btn_get_started).performClick();
        // The feed list is checked before idling, so it is stored during the click itself.
        assertTrue(TestSupport.prefs().getString("rss_feeds", "").contains("https://nypost.com/feed/"));
        // Five seconds of main-looper time let the delayed hand-off to MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.prefs().getBoolean("first_launched", false));
        assertEquals(activity.getString(R.string.since_week), TestSupport.prefs().getString("period", ""));
        assertEquals(Color.RED, TestSupport.prefs().getInt("accent_color", 0));
        assertEquals("New-York, United States", TestSupport.prefs().getString("meteo_city", ""));
        // Seeding creates two groups, activates the plugin with pid 6, and stores the default
        // period, red accent and city.
        assertEquals("2", TestSupport.query("SELECT count(*) FROM groups"));
        // The 13 built-in plugins (pids 1,4,5,6,7,8,15 and the 6 web sites); other areas may add more.
        assertEquals("13", TestSupport.query("SELECT count(*) FROM plugins WHERE pid IN ('1','4','5','6','7','8','15') OR tabs_group='|1|'"));
        assertEquals("1", TestSupport.query("SELECT active FROM plugins WHERE pid='6'"));
    }

    @Test
    public void dailyQuoteOncePerDay() throws Exception {
        server = offline();
        TestSupport.installed();
        // An empty daily date makes this start count as the first one of the day.
        TestSupport.prefs().edit().putString("daily", "").apply();
        TestSupport.main();
        String today = TestSupport.prefs().getString("daily", "");
        assertFalse(today.isEmpty());
        // One quote record is stored, with the localised title and a non-empty extra.
        assertEquals("1", TestSupport.query("SELECT count(*) FROM records WHERE type='7' AND extra<>'' AND title=?",
                TestSupport.app().getString(R.string.quote_of_the_day)));
        // A second start on the same day adds no record and keeps the stored date.
        TestSupport.main();
        assertEquals("1", TestSupport.query("SELECT count(*) FROM records WHERE type='7'"));
        assertEquals(today, TestSupport.prefs().getString("daily", ""));
    }

    @Test
    public void recreatedMainListensOnce() {
        TestSupport.installed();
        Intent reply = new Intent("fr.dalrovel.feedup");
        ActivityController<MainActivity> c = TestSupport.main(new Intent(TestSupport.app(), MainActivity.class));
        // Counts the receivers for the app's broadcast action after the first start.
        int receivers = shadowOf(TestSupport.app()).getReceiversForIntent(reply).size();
        // Recreating must leave the count unchanged, which means the old instance unregisters as
        // the new one registers.
        c.recreate();
        TestSupport.idle();
        assertEquals(receivers, shadowOf(TestSupport.app()).getReceiversForIntent(reply).size());
        c.pause().stop().destroy();
        // Destroying the activity removes its one receiver.
        assertEquals(receivers - 1, shadowOf(TestSupport.app()).getReceiversForIntent(reply).size());
    }

    @Test
    public void backHonoursBackToAndGroupThenLeavesOnDoublePress() {
        TestSupport.installed();
        MainActivity activity = TestSupport.main();
        TestSupport.prefs().edit().putInt("back_to", R.id.nav_plugins).apply();
        // A back_to entry makes Back open that destination.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(R.id.nav_plugins, TestSupport.destination(activity));
        // PluginsFragment asks for nav_home next; without it the group decides.
        TestSupport.prefs().edit().remove("back_to").putString("group", "|0|").apply();
        // Without back_to, a non-empty group sends Back home and clears the group to an empty
        // string.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(R.id.nav_home, TestSupport.destination(activity));
        assertEquals("", TestSupport.prefs().getString("group", null));
        activity.onBackPressed();
        // The first Back on home only shows the press-again toast.
        assertEquals(activity.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        // Moving the looper on by 2100 ms lets the earlier press expire, so the next press counts
        // as a first press again, and only the one right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
