/*
 * Robolectric tests for RSS subscriptions, with feeds served by a local HttpServer on the loopback
 * address. Each test puts response bodies into pages by request path. The server answers 200 with
 * the body, or 404 when there is none, and records every requested URI in asked. Subscriptions
 * live in the rss_feeds preference as entries of name, address, and domain or description,
 * separated by &spliters; and ended by &delimiters;. Fetched items are stored as records of type
 * '6'. Tests call settle() or idle() after each action before checking results.
 */
package fr.dalrovel.feedup;

import static fr.dalrovel.feedup.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.feeds.list.RssFragment;
import app.onboarding.FeedsFragment;
import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

/** RSS feeds: subscribe by URL, search or onboarding picks, fetch on refresh, read on Home, remove. */
@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /**
     * Items in RSS 2.0 form. BIG's description holds an escaped img tag; the app takes the image
     * address from it and keeps only the text "second" as content.
     */
    private static final String OLD = item("Old news", "old", "first", "Mon, 01 Jan 2024 12:00:00 GMT");
    private static final String BIG = item("Big news", "big", "&lt;img src=\"https://local.test/a.png\"&gt;second", "Tue, 02 Jan 2024 12:00:00 GMT");

    /**
     * Bodies to serve by path, and the URIs the server received; the handler thread writes asked
     * while the test reads it.
     */
    private final Map<String, String> pages = new HashMap<>();
    private final List<String> asked = new ArrayList<>();
    private HttpServer server;

    private static String item(String title, String path, String description, String date) {
        return "<item><title>" + title + "</title><link>https://local.test/" + path + "</link><description>" + description
                + "</description><pubDate>" + date + "</pubDate></item>";
    }

    /**
     * link is either a channel link element or empty; addFeedByUrl uses the empty form as a page
     * the app rejects.
     */
    private static String rss(String link, String items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local</title>" + link + "<description>d</description>"
                + items + "</channel></rss>";
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back from the running server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            String body = pages.get(ex.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // An unknown path gets 404 with length -1, meaning no body; a known path gets its byte
            // length and then its bytes.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            if (body != null) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        pages.put("/feed", rss("<link>https://local.test/</link>", OLD + BIG));
        installed();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        // The port is known only once the server is bound, so every address is built from it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static RssFragment rss(MainActivity a) {
        return (RssFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void refresh(MainActivity a) throws Exception {
        // The pull gesture is not simulated. SwipeRefreshLayout's private mListener is read by
        // reflection, and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipeContainer))).onRefresh();
        // The refresh bar must show at once, before any work settles; the two extra virtual
        // seconds let delayed main-thread steps run.
        assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_bar).getVisibility());
        settle(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String count(String where, String... args) {
        // where must be empty or begin with " AND", since it is appended after the type filter.
        return query("SELECT count(*) FROM records WHERE type='6'" + where, args);
    }

    @Test
    public void pullToRefreshStoresNewEntriesOnce() throws Exception {
        // One subscription named Local, pointing at the served /feed, with domain local.test.
        prefs().edit().putString("rss_feeds", "Local&spliters;" + url("/feed") + "&spliters;local.test&delimiters;").apply();
        MainActivity a = main();
        refresh(a);
        assertEquals("2", count(""));
        // The stored date starts with the item's day, the content loses the image tag, the image
        // column holds its address, and a newly stored entry has new=1.
        assertEquals("second|https://local.test/big|https://local.test/a.png",
                query("SELECT content||'|'||url||'|'||image FROM records WHERE title='Big news' AND date LIKE '2024-01-02%'"));
        assertEquals("1", query("SELECT new FROM records WHERE title='Big news'"));
        // Home is rebuilt and shows a headline; an entry older than the last one taken is not taken again.
        assertEquals("Old news", ((TextView) a.findViewById(R.id.feed_title)).getText().toString());
        // The second version retitles Old news, keeps Big news and adds Newer, dated after both.
        // Only Newer is stored, giving three records, and a third refresh adds nothing.
        pages.put("/feed", rss("<link>https://local.test/</link>", OLD.replace("Old news", "Old news, edited") + BIG
                + item("Newer", "newer", "third", "Wed, 03 Jan 2024 12:00:00 GMT")));
        refresh(a);
        assertEquals("3", count(""));
        assertEquals("1", count(" AND title='Newer'"));
        refresh(a);
        assertEquals("3", count(""));
    }

    @Test
    public void homeShowsHeadlineOpensItAndMarksItRead() {
        // Two unread records, inserted before the activity starts so Home has them when it is
        // created.
        db().execSQL("INSERT INTO records(date,type,title,content,url,image,new) VALUES ('2024-01-01 10:00:00','6','Old news','first','https://local.test/old','',1)");
        db().execSQL("INSERT INTO records(date,type,title,content,url,image,new) VALUES ('2024-01-02 10:00:00','6','Big news','second','https://local.test/big','',1)");
        MainActivity a = main();
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_feeds_container).getVisibility());
        TextView title = a.findViewById(R.id.feed_title);
        // the query takes the oldest date first
        assertEquals("Old news", title.getText().toString());
        // Showing a headline clears its new flag.
        assertEquals("0", query("SELECT new FROM records WHERE title='Old news'"));
        title.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://local.test/old", next.getDataString());
        // The feeds settings icon opens RssFragment in the settings container.
        a.findViewById(R.id.home_feeds_settings).performClick();
        idle();
        assertNotNull(rss(a));
    }

    private void submit(MainActivity a, String address) throws Exception {
        // Opens the add dialog, types the address and confirms; the outcome shows as a toast and
        // in rss_feeds.
        a.findViewById(R.id.add_feeds).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(10000);
    }

    private MainActivity openFeeds() {
        // One RSS record is inserted before start, so that Home shows its feeds block, which
        // contains the settings icon tapped next.
        db().execSQL("INSERT INTO records(date,type,title,content,url,image,new) VALUES ('2024-01-01 10:00:00','6','Old news','first','https://local.test/old','',1)");
        MainActivity a = main();
        a.findViewById(R.id.home_feeds_settings).performClick();
        idle();
        return a;
    }

    @Test
    public void addFeedByUrl() throws Exception {
        // /page is valid RSS, but its channel has no link element.
        pages.put("/page", rss("", OLD));
        MainActivity a = openFeeds();
        a.findViewById(R.id.search_feeds).performClick();
        submit(a, url("/feed"));
        assertEquals(a.getString(R.string.website_added), ShadowToast.getTextOfLatestToast());
        String entry = "127.0.0.1&spliters;" + url("/feed") + "&spliters;127.0.0.1&delimiters;";
        assertEquals(entry, prefs().getString("rss_feeds", ""));
        submit(a, "not an address");
        assertEquals(a.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        submit(a, url("/page"));
        assertEquals(a.getString(R.string.url_unsupported), ShadowToast.getTextOfLatestToast());
        // Neither rejected submission changed the stored entry.
        assertEquals(entry, prefs().getString("rss_feeds", ""));
    }

    @Test
    public void searchFeedsByKeywordSubscribeAndFreeLimit() throws Exception {
        // Requests to the search host are sent to the local server, as the later check on asked
        // confirms.
        route("cloud.feedly.com", server.getAddress().getPort());
        MainActivity a = openFeeds();
        a.findViewById(R.id.search_feeds).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_rss_container).getVisibility());
        ((EditText) a.findViewById(R.id.rss_search_field)).setText("tech news");
        // the search failing, or finding nothing, the refresh bar goes; a failure is told
        a.findViewById(R.id.search_rss_icon).performClick();
        // With no body at the search path, the server answers 404, which the app reports as an
        // error.
        settle(20000);
        assertEquals(View.INVISIBLE, rss(a).refresh_bar.getVisibility());
        assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        pages.put("/v3/search/feeds/", "{\"results\":[]}");
        a.findViewById(R.id.search_rss_icon).performClick();
        settle(20000);
        assertEquals(View.INVISIBLE, rss(a).refresh_bar.getVisibility());
        // Two results: Alpha at /feed, which setUp serves, and Beta at /beta, which is added here.
        pages.put("/v3/search/feeds/", "{\"results\":[{\"feedId\":\"feed/" + url("/feed") + "\",\"website\":\"" + url("/site")
                + "\",\"title\":\"Alpha\",\"description\":\"first feed\"},{\"feedId\":\"feed/" + url("/beta") + "\",\"website\":\""
                + url("/site") + "\",\"title\":\"Beta\",\"description\":\"second feed\"}]}");
        pages.put("/beta", rss("<link>https://beta.test/</link>", ""));
        a.findViewById(R.id.search_rss_icon).performClick();
        settle(20000);
        // The keyword is sent form-encoded, together with locale en.
        assertTrue(asked.contains("/v3/search/feeds/?locale=en&query=tech+news"));
        ListView list = a.findViewById(R.id.rss_list);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the results is not fixed, so Alpha's position is found by its title and
        // Beta takes the other one.
        int first = ((TextView) row(list, 0).findViewById(R.id.rss_title)).getText().toString().equals("Alpha") ? 0 : 1;
        View alpha = row(list, first);
        // Binding a row starts resolving its feed; settle() lets that finish before the row is
        // used.
        settle(10000);
        View beta = row(list, 1 - first);
        settle(10000);
        alpha.findViewById(R.id.add_rss).performClick();
        // Alpha's entry takes the result title as its name and the host of its feed address as its
        // domain.
        String entry = "Alpha&spliters;" + url("/feed") + "&spliters;127.0.0.1&delimiters;";
        assertEquals(entry, prefs().getString("rss_feeds", ""));
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.remove_rss).getVisibility());
        assertEquals(View.GONE, alpha.findViewById(R.id.add_rss).getVisibility());
        // a row view that showed Alpha as added, reused for Beta, offers to add Beta
        View reused = list.getAdapter().getView(1 - first, row(list, first), list);
        settle(10000);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.add_rss).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.remove_rss).getVisibility());
        // with both added, each row's remove takes out its own entry
        beta.findViewById(R.id.add_rss).performClick();
        alpha.findViewById(R.id.remove_rss).performClick();
        assertEquals("Beta&spliters;" + url("/beta") + "&spliters;127.0.0.1&delimiters;", prefs().getString("rss_feeds", ""));
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.add_rss).getVisibility());
        // Five stored entries reach the free limit, so the next add opens the pro prompt and
        // leaves rss_feeds unchanged.
        String five = entry + entry + entry + entry + entry;
        prefs().edit().putString("rss_feeds", five).apply();
        alpha.findViewById(R.id.add_rss).performClick();
        assertEquals(a.getString(R.string.pro_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(five, prefs().getString("rss_feeds", ""));
        // until Beta's address is resolved (here never: the network is down), the reused view's add does not add Alpha
        prefs().edit().remove("rss_feeds").apply();
        server.stop(0);
        list.getAdapter().getView(1 - first, alpha, list).findViewById(R.id.add_rss).performClick();
        settle(10000);
        assertEquals("", prefs().getString("rss_feeds", ""));
    }

    @Test
    public void removeSubscribedFeedWithItsRecords() {
        // the first entry as onboarding writes it, with a description where the others keep the domain
        prefs().edit().putString("rss_feeds", "Local&spliters;https://local.test/feed&spliters;Local news&delimiters;"
                + "Other&spliters;https://other.test/feed&spliters;other.test&delimiters;").putLong("last_rss_local.test", 5).apply();
        db().execSQL("INSERT INTO records(date,type,title,content,url,image,new) VALUES ('2024-01-02 10:00:00','6','Other news','x','https://other.test/1','',1)");
        MainActivity a = openFeeds();
        ListView feeds = a.findViewById(R.id.feeds_rss_list);
        assertEquals(2, feeds.getAdapter().getCount());
        // Deleting the first row and confirming removes its entry, its last_rss key and its
        // records, matched by urls containing local.test, while the other.test record stays.
        row(feeds, 0).findViewById(R.id.delete_feeds).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Other&spliters;https://other.test/feed&spliters;other.test&delimiters;", prefs().getString("rss_feeds", ""));
        assertFalse(prefs().contains("last_rss_local.test"));
        assertEquals("0", count(" AND url LIKE '%local.test%'"));
        assertEquals("1", count(" AND url LIKE '%other.test%'"));
    }

    private static ListView topic(FeedsFragment feeds, int tab) {
        // Selects the topic tab and idles so its page exists, then returns that page's list.
        feeds.viewPager.setCurrentItem(tab);
        idle();
        return ((FragmentPagerItemAdapter) feeds.viewPager.getAdapter()).getPage(tab).getView().findViewById(R.id.feeds_onboarding_listview);
    }

    @Test
    public void onboardingPicksFeedsByTopicUpToFive() {
        // Two last_rss keys are set in advance to show which one dropping a pick removes.
        prefs().edit().remove("rss_feeds").putLong("last_rss_techmeme.com", 1).putLong("last_rss_feeds.arstechnica.com", 1).apply();
        OnboardActivity o = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        // Page 1 of onboarding holds the button that opens the feeds picker.
        o.viewPager.setCurrentItem(1);
        idle();
        o.findViewById(R.id.btn_add_feeds).performClick();
        idle();
        FeedsFragment feeds = (FeedsFragment) o.getSupportFragmentManager().findFragmentById(R.id.feeds_framelayout);
        ListView news = topic(feeds, 0);
        // Four picks from the first topic plus the first tech row make five. The expected string
        // assumes the first topic holds exactly those four entries, each written as it appears in
        // websites_data.
        for (int i = 0; i < 4; i++) row(news, i).findViewById(R.id.add_feeds).performClick();
        ListView tech = topic(feeds, 1);
        View techmeme = row(tech, 0);
        techmeme.findViewById(R.id.add_feeds).performClick();
        String five = String.join("&delimiters;", feeds.websites_data[0]) + "&delimiters;" + feeds.websites_data[1][0] + "&delimiters;";
        assertEquals(five, prefs().getString("rss_feeds", ""));
        row(tech, 1).findViewById(R.id.add_feeds).performClick();
        // A sixth pick shows limit_reached and stores nothing.
        assertEquals(o.getString(R.string.limit_reached), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(five, prefs().getString("rss_feeds", ""));
        // A tap on a picked row drops it again, with its own last-rss key, though another row was bound since.
        techmeme.findViewById(R.id.feeds_container).performClick();
        assertEquals(String.join("&delimiters;", feeds.websites_data[0]) + "&delimiters;", prefs().getString("rss_feeds", ""));
        assertFalse(prefs().contains("last_rss_techmeme.com"));
        assertTrue(prefs().contains("last_rss_feeds.arstechnica.com"));
        // A row view that showed a picked feed, reused for one not picked, offers to add it.
        View reused = tech.getAdapter().getView(2, row(news, 0), tech);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.add_feeds).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.remove_feeds).getVisibility());
    }
}
