package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.RangeDateSelector;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.FeedDatabase;
import app.util.AppHelper;

/** The activities feed (jobs J16-J26): tabs, period, search, favourites and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 86400000L;
    private FeedDatabase fd;

    @Before
    public void setUp() {
        TestSupport.installed();
        fd = new FeedDatabase(TestSupport.app());
        fd.open();
    }

    /** An unread RSS record as the sync writes it, daysAgo days old; returns its _id. */
    private long rss(String title, String content, String image, int daysAgo) {
        fd.insertRecords(TestSupport.prefs(), String.valueOf(System.currentTimeMillis() - daysAgo * DAY), "6",
                title, content, "https://example.org/" + title.replace(' ', '-'), "", "", image, "", "", "1");
        return Long.parseLong(TestSupport.query("SELECT _id FROM records WHERE title=?", title));
    }

    /** The app opened on the activities feed from Home's top icon. */
    private static ActivityController<MainActivity> feed() {
        ActivityController<MainActivity> c = TestSupport.main(new Intent(TestSupport.app(), MainActivity.class));
        c.get().findViewById(R.id.top_icon_activities).performClick();
        TestSupport.idle();
        return c;
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.pager_category);
    }

    /** The list of the page shown, laid out so that every row is bound. */
    private static RecyclerView list(Activity a) {
        ViewPager p = pager(a);
        Fragment page = ((FragmentPagerItemAdapter) p.getAdapter()).getPage(p.getCurrentItem());
        RecyclerView rv = page.requireView().findViewById(R.id.feed_list);
        // RecyclerView binds only the rows that fit, so a 20000 px high list binds every row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /** The titles of the listed RSS rows (their link's domain takes the first line). */
    private static List<String> titles(Activity a) {
        RecyclerView rv = list(a);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.secondrary_title)).getText().toString());
        }
        // Sorted, so assertions do not depend on the list order.
        Collections.sort(titles);
        return titles;
    }

    private static View sheet(MainActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** Opens the More sheet of the first row and taps one of its actions; returns the row. */
    private static View more(MainActivity a, int action) {
        View row = list(a).getChildAt(0);
        row.findViewById(R.id.more).performClick();
        TestSupport.idle();
        sheet(a, "ModalBottomSheetMore").findViewById(action).performClick();
        TestSupport.idle();
        return row;
    }

    private static String snackbar(Activity a) {
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static void pickPeriod(MainActivity a, int filter) {
        a.findViewById(R.id.app_bar_title_container).performClick();
        TestSupport.idle();
        sheet(a, "ModalBottomSheet").findViewById(filter).performClick();
        TestSupport.idle();
    }

    @Test
    public void feedHasOneTabPerActivePluginAndReadsBoundRows() {
        // a plugin row without url still gets its tab
        TestSupport.db().execSQL("UPDATE plugins SET url=NULL WHERE pid='5'");
        rss("Oldest news", "text", "", 11);
        rss("Old news", "text", "", 10);
        for (int i = 0; i < 10; i++) rss("Fresh news " + i, "text", "", 0);
        MainActivity a = feed().get();

        assertEquals(R.id.nav_activities, TestSupport.destination(a));
        // RSS, notes, weather and quotes, then the Photos and Events activation pages
        assertEquals(6, pager(a).getAdapter().getCount());
        SmartTabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(a.getString(R.string.events), ((TextView) tabs.getTabAt(5).findViewById(R.id.tab_title)).getText().toString());
        TextView mainCount = a.findViewById(R.id.main_count_new);
        assertEquals(View.VISIBLE, mainCount.getVisibility());

        RecyclerView rows = list(a);
        // Ten rows are listed, and the tenth is the ad row checked below.
        assertEquals(10, rows.getChildCount());
        // Home marks its headline (the oldest) read; of the others only the record out of the week, not listed, stays
        // unread; the free user gets an ad on the 10th row
        assertEquals("Old news", TestSupport.query("SELECT group_concat(title) FROM records WHERE new='1'"));
        assertEquals(View.VISIBLE, rows.getChildAt(9).findViewById(R.id.square_ads).getVisibility());
        // Ten seconds of main-looper time let delayed read marking run, after which the counter
        // hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, mainCount.getVisibility());
    }

    @Test
    public void rowsScrolledAwayAndBackShowTheirOwnPartsAndCountOnce() {
        // Even rows have empty content and odd rows have "Words", so a recycled row that kept its
        // old content visibility fails the check below.
        for (int i = 0; i < 12; i++) rss("Row " + i, i % 2 == 0 ? "" : "Words", "", 0);
        for (int i = 0; i < 5; i++) fd.insertRecords(TestSupport.prefs(), String.valueOf(System.currentTimeMillis()), "7", "Quote " + i, "q", "", "", "", "", "", "", "1");
        MainActivity a = feed().get();
        RecyclerView rv = list(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 600);
        // Scrolling to the end and back makes rows recycle and bind again.
        rv.scrollBy(0, 20000);
        rv.scrollBy(0, -20000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            String title = ((TextView) rv.getChildAt(i).findViewById(R.id.secondrary_title)).getText().toString();
            // "Row 7".substring(4) is "7"; content must show only for odd numbers.
            assertEquals(title, Integer.parseInt(title.substring(4)) % 2 == 1,
                    rv.getChildAt(i).findViewById(R.id.content).getVisibility() == View.VISIBLE);
        }
        // each row read lowers the unread counter once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // If a read were counted twice, the counter would differ from the unread rows left in the
        // table.
        assertEquals(TestSupport.query("SELECT count(*) FROM records WHERE new='1'"),
                ((TextView) a.findViewById(R.id.main_count_new)).getText().toString());
    }

    @Test
    public void periodFilterChangesWhatIsListed() throws Exception {
        rss("Today", "t", "", 0);
        rss("Yesterday", "t", "", 1);
        rss("Three days ago", "t", "", 3);
        rss("Last month", "t", "", 30);
        MainActivity a = feed().get();
        // The default period keeps 0, 1 and 3 days old and drops 30.
        assertEquals(Arrays.asList("Three days ago", "Today", "Yesterday"), titles(a));

        pickPeriod(a, R.id.filter_today);
        // The period is stored as the localized label, not as an id.
        assertEquals(a.getString(R.string.today_activity), TestSupport.prefs().getString("period", ""));
        assertEquals(Collections.singletonList("Today"), titles(a));
        pickPeriod(a, R.id.filter_yesterday);
        assertEquals(Collections.singletonList("Yesterday"), titles(a));

        pickPeriod(a, R.id.filter_date_range);
        MaterialDatePicker<?> picker = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaterialDatePicker) picker = (MaterialDatePicker<?>) f;
        }
        // The library's private dateSelector field is set directly to pick a range without the
        // calendar UI. The first select is the start and the second the end: 5 to 2 days ago,
        // which holds only the 3-day-old record.
        Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
        selector.setAccessible(true);
        long now = System.currentTimeMillis();
        ((RangeDateSelector) selector.get(picker)).select(now - 5 * DAY);
        ((RangeDateSelector) selector.get(picker)).select(now - 2 * DAY);
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        TestSupport.idle();
        assertEquals(Collections.singletonList("Three days ago"), titles(a));

        pickPeriod(a, R.id.filter_week);
        // The week gives the same three records as the default.
        assertEquals(3, list(a).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersRecordsAndBackLeavesSearch() {
        rss("Cats are back", "t", "", 0);
        rss("Dogs win", "t", "", 0);
        MainActivity a = feed().get();
        a.findViewById(R.id.search_icon).performClick();
        ((EditText) a.findViewById(R.id.search_field)).setText("cats");
        // A second of main-looper time lets delayed search work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("cats", TestSupport.prefs().getString("search_term", ""));
        assertEquals(Collections.singletonList("Cats are back"), titles(a));

        a.findViewById(R.id.imv_back).performClick();
        TestSupport.idle();
        assertFalse(TestSupport.prefs().getBoolean("search", false));
        assertEquals(Arrays.asList("Cats are back", "Dogs win"), titles(a));
    }

    @Test
    public void favouritesViewListsOnlyFavourites() {
        // The favourite is 20 days old, so listing it shows the favourites view is not limited by
        // the week.
        fd.setFavorite(rss("Starred", "t", "", 20), "1");
        rss("Plain", "t", "", 0);
        MainActivity a = feed().get();
        a.findViewById(R.id.set_read_container).performClick();
        TestSupport.idle();
        sheet(a, "ModalBottomSheet").findViewById(R.id.bottom_favorites).performClick();
        TestSupport.idle();

        assertEquals(R.id.nav_favorites, TestSupport.destination(a));
        assertEquals(a.getString(R.string.favorites), ((TextView) a.findViewById(R.id.category_title)).getText().toString());
        assertEquals(4, pager(a).getAdapter().getCount());
        assertEquals(Collections.singletonList("Starred"), titles(a));

        // with every plugin off, the favourites view says so
        TestSupport.db().execSQL("UPDATE plugins SET active='0'");
        AppHelper.refreshFragment(a);
        TestSupport.idle();
        assertEquals(a.getString(R.string.no_plugin_activated), ((TextView) a.findViewById(R.id.empty)).getText().toString());
        // with no accent colour saved, the bar takes the accent colour
        assertEquals(a.getColor(R.color.colorAccent), ((ColorDrawable) a.findViewById(R.id.action_bar_container).getBackground()).getColor());
    }

    @Test
    public void markAllReadClearsUnreadRecordsAndCounters() {
        rss("News", "t", "", 0);
        fd.insertRecords(TestSupport.prefs(), String.valueOf(System.currentTimeMillis()), "5", "Note", "n", "", "", "", "", "", "", "1");
        MainActivity a = feed().get();
        TextView mainCount = a.findViewById(R.id.main_count_new);
        View notesTabNew = ((SmartTabLayout) a.findViewById(R.id.tabs)).getTabAt(1).findViewById(R.id.tab_count_new);
        assertEquals(View.VISIBLE, mainCount.getVisibility());
        assertEquals(View.VISIBLE, notesTabNew.getVisibility());
        a.findViewById(R.id.set_read_container).performClick();
        TestSupport.idle();
        sheet(a, "ModalBottomSheet").findViewById(R.id.set_read).performClick();
        TestSupport.idle();

        assertEquals("0", TestSupport.query("SELECT sum(new) FROM records"));
        assertEquals(View.GONE, mainCount.getVisibility());
        assertEquals(View.GONE, notesTabNew.getVisibility());
        assertEquals(a.getString(R.string.all_activities_set_as_read), snackbar(a));
    }

    @Test
    public void favouriteThenUnfavouriteAnItem() {
        long id = rss("Item", "t", "", 0);
        MainActivity a = feed().get();
        View row = more(a, R.id.add_favorites_activity);
        assertEquals("1", TestSupport.query("SELECT favorite FROM records WHERE _id=" + id));
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());

        more(a, R.id.add_favorites_activity);
        // Removing a favourite leaves an empty string, while a record never starred stays NULL.
        assertEquals("", TestSupport.query("SELECT favorite FROM records WHERE _id=" + id));
        assertEquals(a.getString(R.string.removed_from_favorites), snackbar(a));
    }

    @Test
    public void freeUserCannotKeepMoreThanFiftyFavourites() {
        // Fifty starred notes fill the free limit, so the 51st is refused with the pro dialog and
        // its value stays NULL.
        for (int i = 0; i < 50; i++) fd.insertRecords(TestSupport.prefs(), "0", "5", "note " + i, "n", "", "", "", "", "", "", "0");
        TestSupport.db().execSQL("UPDATE records SET favorite='1'");
        long id = rss("Item", "t", "", 0);
        MainActivity a = feed().get();
        more(a, R.id.add_favorites_activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.you_cant_add_more_favorites),
                ((TextView) dialog.findViewById(R.id.pro_needed_title)).getText().toString());
        assertNull(TestSupport.query("SELECT favorite FROM records WHERE _id=" + id));
    }

    @Test
    public void deleteAndCopyAnItem() {
        rss("Item", "Some words", "", 0);
        rss("Other", "More words", "", 0);
        rss("Third", "Even more words", "", 0);
        ActivityController<MainActivity> c = feed();
        MainActivity a = c.get();
        View row = more(a, R.id.copy_activity);
        String copied = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(((TextView) row.findViewById(R.id.content)).getText().toString(), copied);

        List<String> left = titles(a);
        // The first row is the one deleted, so the rest is expected to remain.
        left.remove(((TextView) list(a).getChildAt(0).findViewById(R.id.secondrary_title)).getText().toString());
        List<Integer> removed = new ArrayList<>();
        list(a).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        more(a, R.id.delete_activity);
        // The deletion must be reported as one removal at position 0, not as a full refresh.
        assertEquals(Collections.singletonList(0), removed);
        assertEquals("2", TestSupport.query("SELECT count(*) FROM records"));
        assertEquals(a.getString(R.string.activity_deleted), snackbar(a));
        // right away, and back in the app, the page lists the remaining records at full height
        for (int pass = 0; pass < 2; pass++) {
            TestSupport.idle();
            assertEquals(left, titles(a));
            RecyclerView rows = list(a);
            for (int i = 0; i < 2; i++) assertTrue(rows.getChildAt(i).getHeight() > 0);
            // Pause and resume make the second pass check the page after coming back.
            c.pause().resume();
        }
    }

    @Test
    public void downloadMediaNeedsAConnection() {
        rss("Item", "t", "https://example.org/pic.jpg", 0);
        MainActivity a = feed().get();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline, so no download request may be queued.
        shadowOf(cm).setActiveNetworkInfo(null);
        more(a, R.id.download_media);
        assertEquals(a.getString(R.string.no_internet_connection), snackbar(a));
        assertEquals(0, shadowOf(dm).getRequestCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        more(a, R.id.download_media);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(a.getString(R.string.media_downloaded), snackbar(a));
    }

    @Test
    public void videoRowScrolledAwayAndBackLoadsItsVideoAgain() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Port 0 takes any free port. Every request is counted, and the four-byte body matches the
        // declared length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            loads.incrementAndGet();
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("none".getBytes());
            exchange.close();
        });
        server.start();
        TestSupport.route("video.example", server.getAddress().getPort());
        rss("Clip", "t", "https://video.example/clip.mp4", 0);
        for (int i = 0; i < 5; i++) rss("Older " + i, "t", "", 1);
        ActivityController<MainActivity> c = feed();
        RecyclerView rv = list(c.get());
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
        // Wait up to ten seconds for the first load, polling every 20 ms; the extra half second
        // lets the first requests settle before taking the baseline.
        for (long end = System.currentTimeMillis() + 10000; loads.get() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        Thread.sleep(500);
        int first = loads.get();
        // the video row scrolled off screen and back loads its video again
        int h = rv.getChildAt(0).getHeight() + 10;
        rv.scrollBy(0, h);
        rv.scrollBy(0, -h);
        for (long end = System.currentTimeMillis() + 10000; loads.get() == first && System.currentTimeMillis() < end; ) Thread.sleep(20);
        server.stop(0);
        TestSupport.idle();
        assertTrue(first > 0 && loads.get() > first);
        // the page closed, the row's player is released
        StyledPlayerView video = rv.getChildAt(0).findViewById(R.id.main_video);
        assertNotNull(video.getPlayer());
        c.pause().stop().destroy();
        // Destroying the activity must release the row's player.
        assertNull(video.getPlayer());
    }

    @Test
    public void shareAndOpenAnItem() {
        rss("Item", "t", "https://example.org/pic.jpg", 0);
        // A day older and with a null link, so it is the second row.
        fd.insertRecords(TestSupport.prefs(), String.valueOf(System.currentTimeMillis() - DAY), "6", "No link", "t", null, "", "", "https://example.org/pic.jpg", "", "", "1");
        MainActivity a = feed().get();
        View row = list(a).getChildAt(0);

        row.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the title and the link, each followed by a newline.
        assertEquals("Item\nhttps://example.org/Item\n",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Both the title and the image open the record's link.
        for (int view : new int[]{R.id.secondrary_title, R.id.main_image}) {
            row.findViewById(view).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse("https://example.org/Item"), open.getData());
        }

        row.findViewById(R.id.date).performClick();
        // The snackbar shows the date with slashes, and the stored value uses dashes.
        assertNotNull(TestSupport.query("SELECT _id FROM records WHERE date=?", snackbar(a).replace("/", "-")));

        // the image of an item without link opens nothing
        list(a).getChildAt(1).findViewById(R.id.main_image).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
