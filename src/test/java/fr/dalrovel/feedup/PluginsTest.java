/*
 * Robolectric tests that drive MainActivity's plugin screens by clicking them, then check the
 * plugins table, shared preferences and started intents. The private helpers are usually chained:
 * plugins() taps a group's settings icon on Home and returns the plugin list, row() finds a row in
 * it by title, and settings() taps that row and returns the settings fragment's view. Every test
 * starts with setUp's installed() call. tearDown sets the static MainActivity.PURCHASED back to
 * false, because that flag decides whether the free limits that several tests check apply.
 */
package fr.dalrovel.feedup;

import static fr.dalrovel.feedup.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.db.FeedDatabase;
import app.home.listeners.PluginAdapter;
import app.photos.PhotoAdapter;
import app.plugin.settings.PluginsAdapter;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * A shared plugin link that carries the plugin name and website address as query parameters;
     * the plus in My+Site decodes to a space, which is why the dialogs later show "My Site".
     */
    private static final String LINK = "https://www.plugins.example/plugin?name=My+Site&url=https://example.org";

    @Before
    public void setUp() {
        installed();
    }

    @After
    public void tearDown() {
        // PURCHASED is static, so a test that sets it would otherwise leave later tests in the
        // same run without the free limits.
        MainActivity.PURCHASED = false;
    }

    /** Opens the plugin list from the home screen's settings icon of a group. */
    private static ListView plugins(MainActivity a, int homeSettingsIcon) {
        a.findViewById(homeSettingsIcon).performClick();
        idle();
        // Fails here if the tap led anywhere but the plugins destination, rather than later as a
        // missing list.
        assertEquals(R.id.nav_plugins, destination(a));
        return a.findViewById(R.id.plugins_list);
    }

    private static View row(ListView list, String name) {
        // Each position gets a fresh view with no view to recycle, so the returned row is detached
        // from the list, yet its controls still act through what the adapter bound. The match is
        // on the visible title, and the method throws when nothing matches instead of returning
        // null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.plugin_title)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a plugin row and returns the view of the settings screen it opens. */
    private static View settings(MainActivity a, ListView list, String name) {
        // The tap goes to the row's container view; the screen it opens is whatever fragment then
        // sits in R.id.settings.
        row(list, name).findViewById(R.id.plugin_container).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.settings).getView();
    }

    private static String order(String name) {
        // order_num comes back as text, so callers compare it with strings such as "4".
        return query("SELECT order_num FROM plugins WHERE name=?", name);
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private static String proMessage() {
        // Takes the latest dialog Robolectric recorded; it must still be showing, so a pro prompt
        // that never opened or was dismissed fails here.
        Dialog d = ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.pro_needed_title)).getText().toString();
    }

    @Test
    public void listsShowEveryPluginAndMovingSwapsOrder() {
        MainActivity a = main();
        ListView activities = plugins(a, R.id.home_activities_settings);
        // Each list's size must equal its group's row count, where groups are stored as '|0|' for
        // activities and '|1|' for websites.
        assertEquals(query("SELECT count(*) FROM plugins WHERE tabs_group='|0|'"), String.valueOf(activities.getAdapter().getCount()));
        // Returns to Home before the second group's list is opened.
        a.findViewById(R.id.imv_back).performClick();
        idle();
        ListView websites = plugins(a, R.id.home_websites_settings);
        assertEquals(query("SELECT count(*) FROM plugins WHERE tabs_group='|1|'"), String.valueOf(websites.getAdapter().getCount()));

        // Facebook starts at order 4 and Twitch at 5. Moving Facebook lower swaps the two numbers,
        // and moving it back up restores them. row() is called again each time because it builds a
        // new view on every call.
        row(websites, "Facebook").findViewById(R.id.move_lower).performClick();
        assertEquals("5", order("Facebook"));
        assertEquals("4", order("Twitch"));
        row(websites, "Facebook").findViewById(R.id.move_upper).performClick();
        assertEquals("4", order("Facebook"));
        assertEquals("5", order("Twitch"));
    }

    @Test
    public void listsTakeAGroupWithoutPlugins() {
        MainActivity a = main();
        // Group '|3|' has no plugins, so both adapters are built directly over empty cursors.
        FeedDatabase fd = new FeedDatabase(a);
        fd.open();
        GridView grid = a.findViewById(R.id.websites_gridview);
        grid.setAdapter(new PluginAdapter(a, R.layout.model_item_home_activity, fd.fetchPlugins(false, "|3|"), 1, a, "|3|"));
        ListView list = plugins(a, R.id.home_websites_settings);
        // This adapter is set after plugins() opens the screen, so it replaces the one the screen
        // created.
        list.setAdapter(new PluginsAdapter(a, R.layout.model_item_plugins, fd.fetchPlugins(true, "|3|"), 1, a, list, null));
        idle();
        // The sum is zero only if neither adapter adds rows of its own for an empty cursor.
        assertEquals(0, grid.getCount() + list.getCount());
        fd.close();
    }

    @Test
    public void deactivateAndActivateReachHomeGridAndFeedTabs() {
        MainActivity a = main();
        String notes = a.getString(R.string.notes);
        View s = settings(a, plugins(a, R.id.home_activities_settings), notes);
        SwitchCompat sw = s.findViewById(R.id.plugin_switch);
        // Notes starts active; plugins_activate flips its active column from 1 to 0 here and back
        // to 1 below.
        assertTrue(sw.isChecked());
        s.findViewById(R.id.plugins_activate).performClick();
        assertEquals("0", query("SELECT active FROM plugins WHERE name=?", notes));
        navigate(a, R.id.nav_home);
        // With Notes off, the activities grid holds three entries and the feed tabs lack its
        // title; once it is turned back on, the grid holds four and the tab returns.
        assertEquals(3, ((GridView) a.findViewById(R.id.activities_gridview)).getAdapter().getCount());
        a.findViewById(R.id.home_activities).performClick();
        idle();
        assertFalse(tabTitles(a).contains(notes));

        navigate(a, R.id.nav_home);
        s = settings(a, plugins(a, R.id.home_activities_settings), notes);
        s.findViewById(R.id.plugins_activate).performClick();
        assertEquals("1", query("SELECT active FROM plugins WHERE name=?", notes));
        // Reactivation is also reported by a snackbar inside the settings view.
        assertEquals(a.getString(R.string.category_activated), ((TextView) s.findViewById(R.id.snackbar_text)).getText().toString());
        navigate(a, R.id.nav_home);
        assertEquals(4, ((GridView) a.findViewById(R.id.activities_gridview)).getAdapter().getCount());
        a.findViewById(R.id.home_activities).performClick();
        idle();
        assertTrue(tabTitles(a).contains(notes));
    }

    private static String tabTitles(MainActivity a) {
        ViewPager pager = a.findViewById(R.id.pager_category);
        StringBuilder sb = new StringBuilder();
        // Joins every page title with '|' so callers can test membership by substring; a title
        // contained in another title would also match.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) sb.append(pager.getAdapter().getPageTitle(i)).append('|');
        return sb.toString();
    }

    private static AlertDialog addDialog(MainActivity a, String url) {
        // Only types the address; each caller chooses which dialog button to press.
        a.findViewById(R.id.add_plugin).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.url)).setText(url);
        return d;
    }

    @Test
    public void addWebsiteByUrl() {
        MainActivity a = main();
        ListView websites = plugins(a, R.id.home_websites_settings);
        int before = websites.getAdapter().getCount();
        click(addDialog(a, "example.org"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("webview|1|https://example.org", query("SELECT type || tabs_group || url FROM plugins WHERE name='example.org'"));
        // The list is looked up again instead of reusing websites, and it must have grown by
        // exactly one row.
        assertEquals(before + 1, ((ListView) a.findViewById(R.id.plugins_list)).getAdapter().getCount());
    }

    @Test
    public void invalidUrlAndFreeLimit() {
        MainActivity a = main();
        plugins(a, R.id.home_websites_settings);
        String count = query("SELECT count(*) FROM plugins");
        // Text that is not an address adds no row and is explained in a snackbar.
        click(addDialog(a, "not a url"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(count, query("SELECT count(*) FROM plugins"));
        assertEquals(a.getString(R.string.not_valid_url), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());

        // Two valid additions bring the webview count to nine. With that many, tapping add opens
        // the pro prompt instead of the address dialog, and the prompt's positive button starts
        // BillingActivity.
        click(addDialog(a, "example.org"), DialogInterface.BUTTON_POSITIVE);
        click(addDialog(a, "example.net"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("9", query("SELECT count(*) FROM plugins WHERE type='webview'"));
        a.findViewById(R.id.add_plugin).performClick();
        idle();
        assertEquals(a.getString(R.string.pro_needed_reach_web_plugin), proMessage());
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedLinkAsksThenAddsPlugin() {
        // The link arrives in the launching intent. PURCHASED is set after create but before
        // start, so the add goes ahead without the pro prompt.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).create();
        MainActivity.PURCHASED = true;
        c.start().resume().visible();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows the decoded name in quotes; confirming stores the url parameter as a
        // webview plugin in group |1|.
        assertEquals("\"My Site\"", ((TextView) d.findViewById(R.id.add_plugin_name)).getText().toString());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("webview|1|https://example.org", query("SELECT type || tabs_group || url FROM plugins WHERE name='My Site'"));

        // a link that reaches the app while it runs asks too
        c = main(new Intent(app(), MainActivity.class));
        // This is a new activity run, so the flag is set again before it resumes.
        MainActivity.PURCHASED = true;
        // Pausing before newIntent and resuming afterwards delivers a second link to the running
        // activity; replace() turns its name into Other.
        c.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK.replace("My+Site", "Other")))).resume();
        idle();
        d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("\"Other\"", ((TextView) d.findViewById(R.id.add_plugin_name)).getText().toString());
    }

    @Test
    public void freeLimitAndMissingParameters() {
        // Without a purchase, the same link opens the pro prompt and stores nothing.
        MainActivity a = main(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).get();
        assertEquals(a.getString(R.string.pro_needed_reach_web_plugin), proMessage());
        assertNull(query("SELECT _id FROM plugins WHERE name='My Site'"));

        // Deleting three website plugins makes room under the free limit, so the next link gets as
        // far as the parameter check; it has no url and gets the missing_parameters snackbar.
        db().execSQL("DELETE FROM plugins WHERE name IN ('Twitter','LinkedIn','Twitch')");
        a = main(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.plugins.example/plugin?name=My+Site"))).get();
        assertEquals(a.getString(R.string.missing_parameters), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void shareCarriesTheLinkTheAppAccepts() {
        MainActivity a = main();
        View s = settings(a, plugins(a, R.id.home_websites_settings), "Youtube");
        s.findViewById(R.id.plugins_settings_share).performClick();
        // Sharing goes through a chooser; the text inside its wrapped intent is trimmed before it
        // is compared.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).trim();
        assertEquals("https://www.plugins.example/plugin?name=Youtube&url=https://www.youtube.com", link);

        // Resolving the shared link as a browsable VIEW intent must land on MainActivity, so the
        // links the app shares are links it accepts.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = a.getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
    }

    /** A companion app "Demo" installed before onboarding, which lists it as an app plugin. */
    private static MainActivity withCompanionApp() {
        PackageInfo p = new PackageInfo();
        p.packageName = "me.feedup.plugin.demo";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        // nonLocalizedLabel gives the app the name "Demo", which the tests then look up in the
        // plugin list.
        p.applicationInfo.nonLocalizedLabel = "Demo";
        shadowOf(app().getPackageManager()).installPackage(p);
        installed();
        return main();
    }

    @Test
    public void appPluginSharesItsStoreLink() {
        MainActivity a = withCompanionApp();
        View s = settings(a, plugins(a, R.id.home_activities_settings), "Demo");
        s.findViewById(R.id.plugins_settings_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // An app plugin shares its Play Store page built from its package name, with a trailing
        // newline that is kept here because this text is not trimmed.
        assertEquals("https://play.google.com/store/apps/details?id=me.feedup.plugin.demo\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removePluginDropsRowAndDomainPrefs() {
        // Preferences keyed by the plugin's domain, and by the domain plus _desktop, must be
        // removed together with the plugin.
        prefs().edit().putString("youtube.com", "https://www.youtube.com/feed").putString("youtube.com_desktop", "1").apply();
        MainActivity a = main();
        View s = settings(a, plugins(a, R.id.home_websites_settings), "Youtube");
        s.findViewById(R.id.plugins_settings_delete).performClick();
        idle();
        // Delete asks for confirmation first; only the positive button removes the row and both
        // keys, and the app stays on the plugins list.
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(query("SELECT _id FROM plugins WHERE name='Youtube'"));
        assertFalse(prefs().contains("youtube.com"));
        assertFalse(prefs().contains("youtube.com_desktop"));
        assertEquals(R.id.nav_plugins, destination(a));
    }

    @Test
    public void linkAndImageSwitchesSetAndClearPrefs() {
        MainActivity a = withCompanionApp();
        // The app plugin's pid is part of its browser preference key, default_browser_<pid>.
        String pid = query("SELECT pid FROM plugins WHERE type='app'");
        View s = settings(a, plugins(a, R.id.home_activities_settings), "Demo");
        boolean before = prefs().getBoolean("default_browser_" + pid, false);
        s.findViewById(R.id.plugins_settings_open_link).performClick();
        assertEquals(!before, ((SwitchCompat) s.findViewById(R.id.plugin_settings_switch_browser)).isChecked());
        assertEquals(!before, prefs().getBoolean("default_browser_" + pid, false));
        // A second tap returns to the starting state. When before was false, the key is removed
        // rather than stored as false, which is why contains() is checked.
        s.findViewById(R.id.plugins_settings_open_link).performClick();
        assertEquals(before, prefs().contains("default_browser_" + pid));

        s.findViewById(R.id.imv_back).performClick();
        idle();
        // Back on the list, the Photos plugin's switch controls default_gallery_1.
        s = settings(a, a.findViewById(R.id.plugins_list), a.getString(R.string.photos));
        s.findViewById(R.id.plugins_settings_open_images).performClick();
        assertTrue(prefs().getBoolean("default_gallery_1", false));
        photoClick(a);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://fr.dalrovel.feedup.fileprovider/root/sdcard/DCIM/a.jpg", open.getDataString());
        assertEquals("image/*", open.getType());

        s.findViewById(R.id.plugins_settings_open_images).performClick();
        // Turning the switch off removes the key; the next photo tap starts no activity and shows
        // a dialog instead.
        assertFalse(prefs().contains("default_gallery_1"));
        photoClick(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the one photo of a Photos record as the feed shows it. */
    private static void photoClick(MainActivity a) {
        // INSERT OR REPLACE keeps exactly one row with _id 1 when this runs twice in one test.
        db().execSQL("INSERT OR REPLACE INTO photos (_id, image, date, pid) VALUES (1, '/sdcard/DCIM/a.jpg', 0, 1)");
        FeedDatabase fd = new FeedDatabase(a);
        fd.open();
        Cursor photos = fd.fetchPhotos("1");
        // The adapter is built directly over the cursor with an empty click listener, so the feed
        // screen is not involved.
        PhotoAdapter adapter = new PhotoAdapter(a, photos, 1, prefs(), a, "1");
        adapter.setClickListener(new PhotoAdapter.ClickListener() { });
        // A RecyclerView with a layout manager acts as parent so the holder can be created and
        // bound as it would be inside a list.
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new GridLayoutManager(a, 1));
        PhotoAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // What the tap opens depends on the default_gallery_1 preference the caller has set.
        holder.itemView.performClick();
        idle();
    }
}
