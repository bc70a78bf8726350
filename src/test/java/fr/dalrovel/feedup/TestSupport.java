package fr.dalrovel.feedup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.db.DatabaseHelper;
import fr.dalrovel.feedup.ui.plugins.PluginsFragment;

/** Shared set-up for the tests: the state a user has after onboarding, and small look-ups. */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Plugins seeded as onboarding does, onboarding done, today's quote already taken. */
    public static void installed() {
        PluginsFragment.insertPlugins(app());
        // Must match the text the app keeps under "daily" for today. Any other text counts as a
        // new day and adds a quote. Locale.ENGLISH keeps the digits ASCII whatever the default
        // locale.
        String pattern = Locale.getDefault().getLanguage().equals("fr") ? "dd/LL/yyyy" : "yyyy/dd/LL";
        prefs().edit().putBoolean("first_launched", true)
                .putString("daily", new SimpleDateFormat(pattern, Locale.ENGLISH).format(System.currentTimeMillis()))
                .putString("period", app().getString(R.string.since_week))
                .putString("group", "").apply();
    }

    public static ActivityController<MainActivity> main(Intent intent) {
        // setup drives the activity to resumed. idle then runs what its start posted.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return c;
    }

    public static MainActivity main() {
        return main(new Intent(app(), MainActivity.class)).get();
    }

    public static int destination(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    public static void navigate(Activity activity, int id) {
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(id);
        idle();
    }

    public static void idle() {
        // Runs only tasks already due on the paused looper's clock. Delayed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SQLiteDatabase db() {
        // A new helper on each call, opening the same database file the app uses.
        return new DatabaseHelper(app()).getWritableDatabase();
    }

    /** The first column of the first row of a query, or null when it has no rows. */
    public static String query(String sql, String... args) {
        // The cursor is closed on every path. Aggregates read as text, so counts compare as
        // strings such as "2".
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Sends http(s) requests for host to the local server on port (http), keeping the app's URLs.
     * The routing is installed once per JVM and reads the routes from system properties.
     */
    public static void route(String host, int port) throws IOException {
        // Stored first, because the handler reads routes on every connection. Routes added after
        // the factory is installed still apply.
        System.setProperty("test.route." + host, String.valueOf(port));
        // Made before the factory is installed, so they keep the JDK's own handlers and can still
        // open real connections.
        URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
        try {
            // A JVM accepts this factory only once, and later calls throw an Error. Returning null
            // leaves every other protocol with its default handler.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String to = System.getProperty("test.route." + u.getHost());
                    // A URL made with a default-handled URL as context keeps that default handler.
                    return to != null ? new URL(http, "http://127.0.0.1:" + to + u.getFile()).openConnection()
                            : new URL(u.getProtocol().equals("https") ? https : http, u.toString()).openConnection();
                }
            });
        } catch (Error alreadyInstalled) {
            // installed by an earlier test
        }
    }

    /** Runs the background threads a job started, and those they start, until none is alive, then the main looper. */
    public static void settle(long maxMillis) throws InterruptedException {
        // Wall-clock deadline, so a thread that never ends costs at most about maxMillis plus one
        // 50 ms poll.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (!busy()) {
                idle(); // what the finished threads posted may start more
                if (!busy()) break;
            }
            Thread.sleep(50);
        }
        // Runs the main looper once more even when the deadline ended the loop.
        idle();
    }

    private static boolean busy() {
        // Waits only for live non-daemon threads with the default "Thread-N" name. Named threads
        // and daemon threads are ignored.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-")) return true;
        }
        return false;
    }
}
