/*
 * Exercises the settings screen through real preference clicks and list dialogs, then checks the
 * stored preferences, the dialogs and snackbars, the started intents and the alarm and shortcut
 * services. Each test starts from an installed user and opens settings through the helper, which
 * first sets the static purchase flag, so the same key can be tried as a free user and then as a
 * pro user. Some choices finish the activity, so those tests rebuild MainActivity from the queued
 * restart intent before checking the result.
 */
package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import app.ui.settings.listeners.MarketPageClickListener;
import fr.dalrovel.feedup.shortcuts.ShortcutAddNoteActivity;
import fr.dalrovel.feedup.shortcuts.ShortcutBrowserActivity;
import fr.dalrovel.feedup.ui.settings.SettingsFragment;

/** Settings screen jobs: accent colour, language, sync, cache, tab titles, search engine, shortcuts, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Captured when each test instance is built, so the default locale that the language test
     * changes can be put back afterwards.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Seeds plugins and first-run preferences so that MainActivity opens normally instead of
        // sending the user to onboarding.
        TestSupport.installed();
        activity = TestSupport.main();
    }

    @After
    public void tearDown() {
        // The purchase flag is static and outlives the test, so it is cleared here to keep pro
        // state from reaching the next test.
        MainActivity.PURCHASED = false;
        Locale.setDefault(locale);
    }

    /** Opens settings (as the pro user when asked) and gives the preference list. */
    private PreferenceFragmentCompat settings(boolean pro) {
        // The flag is set before navigating, so the settings fragment shown afterwards is opened
        // under the requested purchase state.
        MainActivity.PURCHASED = pro;
        TestSupport.navigate(activity, R.id.nav_settings);
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private void click(PreferenceFragmentCompat f, String key) {
        // Throws a NullPointerException if the key is not on the screen; idling afterwards runs
        // whatever the click posted to the main looper.
        f.findPreference(key).performClick();
        TestSupport.idle();
    }

    /** Picks an entry of a list preference through its dialog, as the user does. */
    private void choose(PreferenceFragmentCompat f, String key, String value) {
        ListPreference list = f.findPreference(key);
        list.performClick();
        TestSupport.idle();
        // The preference library shows list dialogs under this tag in the fragment's parent
        // manager. The entry is clicked at the index of the given value, so a value missing from
        // the list gives -1.
        DialogFragment dialog = (DialogFragment) f.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView()
                .performItemClick(null, list.findIndexOfValue(value), 0);
        TestSupport.idle();
    }

    private String proDialogText() {
        // Reads the title of the newest alert dialog, so it must be called right after the click
        // that should have raised the pro prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(R.id.pro_needed_title)).getText().toString();
    }

    private Intent next() {
        // Robolectric removes each started intent from its queue as it is read, so successive
        // calls walk the starts in order and return null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accentColourRestartsOnSettingsWithSnackbar() {
        // As a free user the colour picker is refused with the pro prompt.
        click(settings(false), "accent_color");
        assertEquals(activity.getString(R.string.pro_needed_for_colour), proDialogText());

        click(settings(true), "accent_color");
        // As a pro user the colour sheet opens under this tag, and picking blue finishes the
        // activity so that it restarts with the new accent.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheetColors");
        sheet.getDialog().findViewById(R.id.color_blue).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        // The restart intent is taken from the queue and built into a fresh activity, which must
        // land back on settings and show the colour-changed snackbar.
        MainActivity restarted = TestSupport.main(next()).get();
        assertEquals(activity.getColor(R.color.blue), TestSupport.prefs().getInt("accent_color", 0));
        assertEquals(R.id.nav_settings, TestSupport.destination(restarted));
        assertEquals(activity.getString(R.string.color_changed),
                ((TextView) restarted.findViewById(R.id.snackbar_text)).getText().toString());
        // After the restart has shown its snackbar, no change_color entry remains in the
        // preferences.
        assertFalse(TestSupport.prefs().contains("change_color"));
    }

    @Test
    public void languageRestartsTheScreenInThatLanguage() {
        // Picking French finishes the activity, and the queued restart targets MainActivity.
        choose(settings(false), "language", "fr");
        assertTrue(activity.isFinishing());
        Intent restart = next();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        activity = TestSupport.main(restart).get();
        PreferenceFragmentCompat f = settings(false);
        // The rebuilt screen uses French strings, which shows the language choice is applied when
        // the activity is created again.
        assertEquals("Paramètres", ((TextView) activity.findViewById(R.id.settings_title)).getText().toString());
        assertEquals("Langue", f.findPreference("language").getTitle().toString());

        // Switching back to English goes through the same restart path.
        choose(f, "language", "en");
        activity = TestSupport.main(next()).get();
        assertEquals("Language", settings(false).findPreference("language").getTitle().toString());
    }

    @Test
    public void notificationsAndSyncFrequency() {
        PreferenceFragmentCompat f = settings(false);
        SwitchPreference notifications = f.findPreference("enabled_notifications");
        // The switch starts on, because the key defaults to true, so a single click turns
        // notifications off and changes the summary to the deactivated text.
        notifications.performClick();
        assertFalse(TestSupport.prefs().getBoolean("enabled_notifications", true));
        assertEquals(activity.getString(R.string.notifications_deactivated), notifications.getSummary().toString());

        // The list values are the displayed strings themselves, so the hourly label is both the
        // value that is stored and the summary that is shown.
        String hourly = activity.getString(R.string.every_60minutes);
        choose(f, "frequency_synchronize", hourly);
        assertEquals(hourly, TestSupport.prefs().getString("frequency_synchronize", null));
        assertEquals(hourly, f.findPreference("frequency_synchronize").getSummary().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The repeating alarm is rescheduled with the one-hour interval constant, 3,600,000 ms.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void clearCacheEmptiesTheCacheDirForPro() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.html");
        // Puts a file in the internal cache so that clearing it can be observed.
        assertTrue(cached.createNewFile());
        click(settings(false), "cache");
        // The free user gets a pro prompt and the file survives.
        assertEquals(activity.getString(R.string.pro_needed_for_colour), proDialogText());
        assertTrue(cached.exists());

        click(settings(true), "cache");
        // For a pro user the click deletes the cached file and reports an empty cache in a
        // snackbar.
        assertFalse(cached.exists());
        assertEquals(activity.getString(R.string.cache_empty),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        // External storage unavailable: its cache dir can't be made, so there is none
        Path ext = Files.createTempDirectory("ext");
        // The link points below a regular file, which can never hold a directory.
        Files.createSymbolicLink(ext.resolve(activity.getPackageName() + "-cache"), Files.createTempFile("f", "").resolve("x"));
        ShadowEnvironment.setExternalStorageDirectory(ext);
        ReflectionHelpers.setField(activity.getSystemService(StorageManager.class), "mStorageManager", null);
        // Confirms the setup leaves the app without an external cache directory before clearing
        // runs.
        assertNull(activity.getExternalCacheDir());
        PreferenceFragmentCompat f = settings(true);
        click(f, "cache");
        // Even without an external cache, clearing still fills the summary with the size label
        // followed by a space.
        assertTrue(f.findPreference("cache").getSummary().toString().startsWith(activity.getString(R.string.size) + " "));
    }

    @Test
    public void hideTabTitles() {
        PreferenceFragmentCompat f = settings(false);
        click(f, "hide_tabs_title");
        // For a free user the switch stays off after the click, because the pro prompt blocks the
        // change.
        assertFalse(((SwitchPreference) f.findPreference("hide_tabs_title")).isChecked());
        assertEquals(activity.getString(R.string.pro_needed_for_hide_title), proDialogText());

        click(settings(true), "hide_tabs_title");
        assertTrue(TestSupport.prefs().getBoolean("hide_tabs_title", false));
        // With group set to |0|, opening the activities screen shows the tabs, and their title
        // view is hidden.
        TestSupport.prefs().edit().putString("group", "|0|").apply();
        TestSupport.navigate(activity, R.id.nav_activities);
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).findViewById(R.id.tab_title).getVisibility());
    }

    @Test
    public void searchEngineChangesHomeSearch() {
        PreferenceFragmentCompat f = settings(false);
        // Value 1 picks an engine whose name then shows as the summary.
        choose(f, "sp_search_engine", "1");
        assertEquals("Bing", f.findPreference("sp_search_engine").getSummary().toString());

        TestSupport.navigate(activity, R.id.nav_home);
        EditText field = activity.findViewById(R.id.engineSearch);
        field.setText("cats");
        // Pressing the next action on the home search field starts a view intent built from the
        // engine's search URL with the typed text as q, so "cats" gives q=cats.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TestSupport.idle();
        assertEquals("https://www.bing.com/search?q=cats", next().getDataString());
    }

    @Test
    public void pinShortcutsForPro() {
        click(settings(false), "shortcuts");
        assertEquals(activity.getString(R.string.pro_needed_to_create_shortcuts), proDialogText());

        // A pro user gets the shortcut sheet, and each of its two buttons pins one shortcut.
        click(settings(true), "shortcuts");
        activity.findViewById(R.id.shortcut_browser).performClick();
        activity.findViewById(R.id.shortcut_note).performClick();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        for (ShortcutInfo s : pinned) {
            // The shortcut with id 2 launches the browser activity, and the other one launches the
            // add-note activity.
            assertEquals(s.getId().equals("2") ? ShortcutBrowserActivity.class.getName() : ShortcutAddNoteActivity.class.getName(),
                    s.getIntent().getComponent().getClassName());
        }
    }

    @Test
    public void legacyCreateShortcutNeedsPro() {
        MainActivity.PURCHASED = false;
        // Opens the add-note activity through the legacy create-shortcut action. Without pro it
        // answers with a toast instead of a shortcut.
        Robolectric.buildActivity(ShortcutAddNoteActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        assertEquals(activity.getString(R.string.pro_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutLinksAndVersion() {
        PreferenceFragmentCompat f = settings(false);
        click(f, "rate");
        assertEquals("market://details?id=com.example.app", next().getDataString());
        click(f, "share");
        // Share and suggest each start a chooser, so the intent that is checked is the one wrapped
        // in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.let_me_recommend)));
        click(f, "suggest");
        assertEquals("suggestions@site.example", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        click(f, "privacy");
        assertEquals("https://www.site.example/a-propos/article/term-of-use?lang=en", next().getDataString());
        click(f, "terms");
        assertEquals("https://www.site.example/a-propos/article/legal-terms?lang=en", next().getDataString());
        // The version title is built from the version name, 1.0 here.
        assertEquals(activity.getString(R.string.version, "1.0"), f.findPreference("version").getTitle().toString());

        click(settings(true), "plus_version");
        // A pro user opening the plus entry sees the dialog with the unlocked button.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.plus_unlocked_button));

        // No app for market links: rating opens nothing and the screen stays
        shadowOf(activity.getApplication()).checkActivities(true);
        f = settings(false);
        click(f, "rate");
        // Calls the listener directly as well, to show that the failed start is handled: no intent
        // is queued and settings stays the current screen.
        new MarketPageClickListener((SettingsFragment.SettingsActions) f).onPreferenceClick(f.findPreference("rate"));
        assertNull(next());
        assertEquals(R.id.nav_settings, TestSupport.destination(activity));
    }
}
