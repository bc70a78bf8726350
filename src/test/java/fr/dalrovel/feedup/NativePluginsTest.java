/*
 * Robolectric tests for the native plugins: notes, weather, photos and calendar events. Weather
 * tests start a local HTTP server and route the weather host to its port; the server field is
 * shared with tearDown, which stops it, and fetches counts requests so that each fetch returns a
 * different temperature. Provider answers MediaStore and calendar queries from static lists,
 * returning only rows inside the asked time range, so tests can tell whether an import used the
 * right period. Pager pages can hold several views with the same id, so views walks the whole view
 * tree and shown picks the visible one.
 */
package fr.dalrovel.feedup;

import static fr.dalrovel.feedup.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bottomsheet.AddBottomSheet;
import app.db.FeedDatabase;
import app.photos.PhotoAdapter;
import fr.dalrovel.feedup.shortcuts.ShortcutAddNoteActivity;

/** Notes, weather, photos and calendar events (jobs J27-J35). */
@RunWith(RobolectricTestRunner.class)
public class NativePluginsTest {

    /**
     * Milliseconds in a day; old photos and events are dated 30 days back to fall outside the
     * import period.
     */
    private static final long DAY = 86400000L;
    private HttpServer server;
    /**
     * The temperature rises by one degree per request: the first fetch gives 16°C / 61°F, the
     * second 17°C / 62°F.
     */
    private int fetches;

    @Before
    public void setUp() {
        installed();
    }

    @After
    public void tearDown() {
        // Only the weather tests create a server; stop(0) closes it without waiting, so the port
        // is released between tests.
        if (server != null) server.stop(0);
    }

    /** Every view under root with this id. */
    private static List<View> views(View root, int id) {
        // Depth-first search that includes the root itself and every matching descendant.
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    private static View shown(Activity a, int id) {
        // The first matching view that is actually on screen; the error names the id's resource
        // entry to make a failure readable.
        for (View v : views(a.getWindow().getDecorView(), id)) if (v.isShown()) return v;
        throw new AssertionError("no visible view " + a.getResources().getResourceEntryName(id));
    }

    /** Lets the frames and the one-second delayed refreshes run, so that the lists show their rows. */
    private static void layout() {
        // 1.5 seconds is past the one-second delay, so the delayed list refreshes have run before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void save(Dialog d, String title, String text) {
        ((EditText) d.findViewById(R.id.note_form_title)).setText(title);
        ((EditText) d.findViewById(R.id.note_form_text)).setText(text);
        // The save click checks the fields and shows a snackbar in the form when one is missing;
        // idle lets it appear.
        d.findViewById(R.id.note_form_save).performClick();
        idle();
    }

    @Test
    public void writeNoteFromNotesScreenChecksTitleThenText() {
        prefs().edit().putBoolean("notes", true).apply();
        MainActivity a = main();
        navigate(a, R.id.nav_notes);
        a.findViewById(R.id.add_note_icon).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The title is checked first: text without a title gives title_needed, a title without
        // text gives text_needed, and neither attempt writes a row.
        save(form, "", "Milk");
        assertEquals(a.getString(R.string.note_title_needed), text(form, R.id.snackbar_text));
        save(form, "Shopping", "");
        assertEquals(a.getString(R.string.note_text_needed), text(form, R.id.snackbar_text));
        assertNull(query("SELECT _id FROM records WHERE type='5'"));
        save(form, "Shopping", "Milk");
        // A valid save closes the form and stores a note record of type '5'.
        assertFalse(form.isShowing());
        assertEquals("Milk", query("SELECT content FROM records WHERE type='5' AND title='Shopping'"));
    }

    @Test
    public void editNoteOpensFilledFormAndUpdatesIt() {
        // The note is inserted straight into records with today's date in the format the query
        // expects, so the notes list shows it.
        db().execSQL("INSERT INTO records(date, type, title, content, new) VALUES(?, '5', 'Old', 'Old text', '0')",
                new Object[]{app.util.AppHelper.convertDate(System.currentTimeMillis(), "yyyy-LL-dd HH:mm:ss")});
        prefs().edit().putBoolean("notes", true).apply();
        MainActivity a = main();
        navigate(a, R.id.nav_notes);
        layout();
        // Tapping the note row opens the form filled with its title and text; saving updates that
        // row, so no row titled "Old" remains.
        shown(a, R.id.specific).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Old", text(form, R.id.note_form_title));
        assertEquals("Old text", text(form, R.id.note_form_text));
        save(form, "New", "New text");
        assertEquals("New text", query("SELECT content FROM records WHERE type='5' AND title='New'"));
        assertNull(query("SELECT _id FROM records WHERE title='Old'"));
    }

    @Test
    public void homeSheetOpensNotes() {
        MainActivity a = main();
        a.findViewById(R.id.open_button).performClick();
        idle();
        // Here the Home sheet is reached as the latest dialog rather than by fragment tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.notes_home).performClick();
        idle();
        assertEquals(R.id.nav_notes, destination(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_note_icon).getVisibility());
    }

    @Test
    public void sharedTextAndShortcutOpenNoteForm() {
        // A shared plain-text intent opens the note form filled with the shared text; saving on
        // Home reports through the snackbar.
        MainActivity a = main(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")).get();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("hello", text(form, R.id.note_form_text));
        // the home page takes no refresh: saving must not fail
        save(form, "Shared", "hello");
        assertEquals("hello", query("SELECT content FROM records WHERE type='5' AND title='Shared'"));
        assertEquals(a.getString(R.string.note_saved), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());

        // The shortcut finishes at once and starts MainActivity, which shows an empty form; after
        // saving, the showNoteForm flag is gone and a toast confirms.
        ShortcutAddNoteActivity shortcut = Robolectric.buildActivity(ShortcutAddNoteActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(shortcut.isFinishing());
        Intent next = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main(next);
        form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        save(form, "Quick", "note");
        assertEquals("note", query("SELECT content FROM records WHERE type='5' AND title='Quick'"));
        assertEquals(a.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("showNoteForm"));

        // with the notes plugin off, a share opens nothing
        db().execSQL("UPDATE plugins SET active='0' WHERE pid='5'");
        main(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "bye"));
        assertSame(form, ShadowDialog.getLatestDialog());
    }

    /** A weather service on this machine answering for the city asked, a degree warmer at each fetch. */
    private void weatherServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/current.json", ex -> {
            // Takes the raw value of the q parameter from the query and URL-decodes it, so the
            // response names the city that was asked for.
            String q = ex.getRequestURI().getRawQuery().replaceAll(".*[?&]?q=([^&]*).*", "$1");
            String city = URLDecoder.decode(q, "UTF-8");
            fetches++;
            // The update time is now, so the app treats the reading as current.
            byte[] body = ("{\"location\":{\"name\":\"" + city + "\",\"region\":\"Region\"},\"current\":{\"last_updated_epoch\":"
                    + System.currentTimeMillis() / 1000 + ",\"temp_c\":" + (15 + fetches) + ",\"temp_f\":" + (60 + fetches)
                    + ",\"wind_kph\":10,\"wind_mph\":6,\"precip_mm\":0,\"precip_in\":0,"
                    + "\"condition\":{\"icon\":\"//cdn.weatherapi.com/weather/64x64/day/113.png\"}}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // TestSupport.route is given the weather host and this server's port, so the app's weather
        // requests reach it.
        route("api.weatherapi.com", server.getAddress().getPort());
    }

    /** First start of the day (the weather is fetched), then the weather tab (third of the natives). */
    private MainActivity weatherTab() throws Exception {
        weatherServer();
        // Removing "daily" with Paris as the city makes this start fetch the weather; settle(5000)
        // then waits for the fetch to finish.
        prefs().edit().remove("daily").putString("meteo_city", "Paris").apply();
        MainActivity a = main();
        settle(5000);
        // Position 2 of group "|0|" is restored on navigation because temp_save_tab is set, which
        // opens the weather tab.
        prefs().edit().putString("group", "|0|").putBoolean("temp_save_tab", true).putInt("tab_position_|0|", 2).apply();
        navigate(a, R.id.nav_activities);
        layout();
        return a;
    }

    @Test
    public void weatherFetchWritesThenUpdatesTheDayRecord() throws Exception {
        MainActivity a = weatherTab();
        // Exactly one weather record (type '8'), and the first fetch shows 61°F, that is 60 + 1.
        assertEquals("1", query("SELECT count(*) FROM records WHERE type='8'"));
        assertEquals("Paris", ((TextView) shown(a, R.id.city)).getText().toString());
        assertEquals("61°F", ((TextView) shown(a, R.id.temperature)).getText().toString());

        shown(a, R.id.specific).performClick();
        assertEquals(a.getString(R.string.meteo_updating), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        // The refresh makes a second request, so the same single record now holds 17°C (15 + 2)
        // instead of a second row being added.
        settle(5000);
        assertEquals("1", query("SELECT count(*) FROM records WHERE type='8'"));
        assertTrue(query("SELECT content FROM records WHERE type='8'").startsWith("Paris&spliters;Region&spliters;17&spliters;"));
    }

    @Test
    public void weatherCityChanges() throws Exception {
        MainActivity a = weatherTab();
        shown(a, R.id.meteo_settings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText city = dialog.findViewById(R.id.url);
        assertEquals("Paris", city.getText().toString());
        city.setText("Lyon");
        // Confirming stores the new city and fetches for it; layout lets the tab redraw with
        // "Lyon".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5000);
        assertEquals("Lyon", prefs().getString("meteo_city", ""));
        assertEquals(a.getString(R.string.city_updated), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        layout();
        assertEquals("Lyon", ((TextView) shown(a, R.id.city)).getText().toString());
    }

    @Test
    public void photosShowInGridAndOpenFullScreen() throws Exception {
        FeedDatabase fd = new FeedDatabase(app());
        fd.open();
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(app().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A few bytes are enough: the test checks paths and counts, not decoded images.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            // Each file becomes a record of type "1" whose image column holds the file path.
            fd.insertRecords(prefs(), String.valueOf(System.currentTimeMillis()), "1", "", "", "", "", "", "", f.getPath(), "", "1");
        }
        fd.close();
        db().execSQL("UPDATE plugins SET active='1' WHERE pid='1'");
        // Photos (pid 1) are switched on and tab 1 of group "|0|" is restored, which is the photos
        // tab.
        prefs().edit().putBoolean("category_active_1", true).putString("group", "|0|")
                .putBoolean("temp_save_tab", true).putInt("tab_position_|0|", 1).apply();
        MainActivity a = main();
        navigate(a, R.id.nav_activities);
        layout();
        assertEquals("2 " + a.getString(R.string.photos_takens), ((TextView) shown(a, R.id.primary_title)).getText().toString());
        List<View> cells = views(a.getWindow().getDecorView(), R.id.photo_item);
        assertEquals(2, cells.size());
        ((View) cells.get(1).getParent()).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ViewPager pager = full.findViewById(R.id.photo);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the tapped photo opens, from the viewer's open button and in the gallery app
        RecyclerView grid = (RecyclerView) cells.get(0).getParent().getParent();
        // Paths are read from the view holders before the viewer moves the cursor the grid shares.
        String first = ((PhotoAdapter.ViewHolder) grid.getChildViewHolder((View) cells.get(0).getParent())).path;
        String second = ((PhotoAdapter.ViewHolder) grid.getChildViewHolder((View) cells.get(1).getParent())).path;
        ((View) cells.get(0).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_open).performClick();
        // Photos open through the FileProvider authority, with the "root" prefix followed by the
        // absolute path; opened also checks the read grant.
        assertEquals("content://fr.dalrovel.feedup.fileprovider/root" + first, opened(a));
        // With default_gallery_1 set, tapping a cell opens the gallery app directly, with the same
        // URI.
        prefs().edit().putBoolean("default_gallery_1", true).apply();
        ((View) cells.get(0).getParent()).performClick();
        assertEquals("content://fr.dalrovel.feedup.fileprovider/root" + first, opened(a));

        // the viewer moved the cursor the grid shares; cells bound again keep their own photos
        grid.getAdapter().notifyDataSetChanged();
        layout();
        assertEquals(first, ((PhotoAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(0)).path);
        assertEquals(second, ((PhotoAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(1)).path);
    }

    /** The image a started VIEW intent hands to the viewer app, which may read it. */
    private static String opened(Activity a) {
        Intent open = shadowOf(a).getNextStartedActivity();
        // Without FLAG_GRANT_READ_URI_PERMISSION the viewer app could not read the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return open.getDataString();
    }

    /** MediaStore images [path, date added (s)] and calendar instances [id, begin, title, description, location]. */
    public static class Provider extends ContentProvider {
        /**
         * Static so that the test can fill rows that provider instances created by Robolectric
         * will read. Media rows are [path, seconds]; event rows are [id, begin ms, title,
         * description, location].
         */
        static final List<Object[]> MEDIA = new ArrayList<>(), EVENTS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Media queries carry the range in the selection args; calendar instance URIs carry it
            // in the path, as in instances/when/begin/end, where segments 2 and 3 hold begin and
            // end.
            boolean media = "media".equals(uri.getAuthority());
            List<String> path = uri.getPathSegments();
            long from = Long.parseLong(media ? args[0] : path.get(2)), to = Long.parseLong(media ? args[1] : path.get(3));
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : media ? MEDIA : EVENTS) {
                long t = (Long) row[1];
                // Inclusive on both ends; a row dated 30 days back falls outside a recent range.
                if (t >= from && t <= to) c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void grantingCalendarWithoutCalendarProviderImportsNothing() {
        MainActivity a = main();
        // Request code 4 is the calendar: with no calendar provider registered, the plugin is
        // still activated but no event records are written.
        a.onRequestPermissionsResult(4, new String[]{"android.permission.READ_CALENDAR"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", query("SELECT active FROM plugins WHERE pid='4'"));
        assertEquals("0", query("SELECT count(*) FROM records WHERE type='4'"));
    }

    @Test
    public void grantingPermissionImportsThePeriodAndDenyingExplains() {
        long now = System.currentTimeMillis();
        // The lists are static, so they are cleared to drop rows left by other tests; each kind
        // gets one recent row and one 30 days old.
        Provider.MEDIA.clear();
        Provider.EVENTS.clear();
        Provider.MEDIA.add(new Object[]{"/sdcard/DCIM/new.jpg", now / 1000});
        Provider.MEDIA.add(new Object[]{"/sdcard/DCIM/old.jpg", (now - 30 * DAY) / 1000});
        Provider.EVENTS.add(new Object[]{7L, now, "Dentist", "Checkup", "Lyon"});
        Provider.EVENTS.add(new Object[]{8L, now - 30 * DAY, "Old", "", ""});
        Provider.EVENTS.add(new Object[]{9L, now, "Party", null, null});
        Robolectric.buildContentProvider(Provider.class).create("media");
        Robolectric.buildContentProvider(Provider.class).create(CalendarContract.AUTHORITY);
        prefs().edit().putString("group", "|0|").putBoolean("temp_save_tab", true).putInt("tab_position_|0|", 4).apply();
        MainActivity a = main();
        navigate(a, R.id.nav_activities);
        layout();

        // The activate button on tab 4 asks for permission with request code 1, the photos plugin.
        shown(a, R.id.native_activate).performClick();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Denial leaves the plugin off, explains with the never-ask-again dialog and imports
        // nothing.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs().contains("category_active_1"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_never_ask_again), shadowOf(refused).getMessage().toString());
        assertNull(query("SELECT _id FROM records WHERE type='1'"));

        // LinkedIn and Weather, off here, stay off: only the plugin that asked is activated
        db().execSQL("UPDATE plugins SET active='0' WHERE name IN ('LinkedIn', 'Weather')");
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs().getBoolean("category_active_1", false));
        assertEquals("1", query("SELECT active FROM plugins WHERE pid='1'"));
        // Only the recent photo is imported, and it makes one photos record.
        assertEquals("/sdcard/DCIM/new.jpg", query("SELECT group_concat(image) FROM photos"));
        assertEquals("1", query("SELECT count(*) FROM records WHERE type='1'"));
        // a second import adds no picture twice
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", query("SELECT count(*) FROM photos"));

        a.onRequestPermissionsResult(4, new String[]{"android.permission.READ_CALENDAR"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("1", query("SELECT active FROM plugins WHERE pid='4'"));
        // An event's description goes into content, its location into status and its id into
        // extra. Party's null fields are stored as empty strings, since in SQLite concatenating
        // NULL yields NULL and would drop that row from group_concat. The old event is outside the
        // period.
        assertEquals("Dentist|Checkup|Lyon|7,Party|||9", query("SELECT group_concat(title || '|' || content || '|' || status || '|' || extra) FROM records WHERE type='4'"));
        // Granting the calendar permission must not turn LinkedIn or Weather back on.
        assertEquals("0", query("SELECT count(*) FROM plugins WHERE active='1' AND name IN ('LinkedIn', 'Weather')"));
    }

    @Test
    public void addEventOpensCalendarEditor() {
        MainActivity a = main();
        // The add sheet for plugin "4" has an add_event item that opens the system calendar editor
        // with an EDIT intent for the event type.
        new AddBottomSheet("4").show(a.getSupportFragmentManager(), "ModalBottomSheet");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_event).performClick();
        idle();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
    }
}
