/*
 * Robolectric tests for the Home screen: nickname, web and voice search, plugin grids, the pro
 * accent colour and the theme switch. setUp builds a fresh MainActivity for each test after
 * TestSupport.installed(). The search and nickName helpers type into a field, confirm, assert that
 * the UI reflects the change, and return the launched URL or the stored name. The static
 * MainActivity.PURCHASED flag is set inside a single test and restored in a finally block so that
 * later tests are not affected.
 */
package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Home screen jobs: nickname, web and voice search, plugin grids, theme switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.installed();
        activity = TestSupport.main();
    }

    /**
     * IME_ACTION_NEXT triggers the search. The field must be cleared afterwards, and the URL of
     * the resulting VIEW intent is returned; getNextStartedActivity consumes that intent, so each
     * call sees only its own search.
     */
    private String search(String text) {
        EditText field = activity.findViewById(R.id.engineSearch);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TestSupport.idle();
        assertEquals("", field.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    /**
     * The nickname dialog reuses the R.id.url field. The label must match the stored preference
     * after confirming, and the stored value is what gets returned.
     */
    private String nickName(String typed) {
        activity.findViewById(R.id.nick_name).performClick();
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(TestSupport.prefs().getString("nick_name", null),
                ((TextView) activity.findViewById(R.id.nick_name)).getText().toString());
        return TestSupport.prefs().getString("nick_name", null);
    }

    @Test
    public void setNickName() {
        assertEquals("Ada", nickName("Ada"));
        // the field keeps 17 characters; an empty entry is kept empty, not the default name
        assertEquals("abcdefghijklmnopq", nickName("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("", nickName(""));
    }

    @Test
    public void searchFromHomeField() {
        // Engine "1" must produce a Bing search URL. A full address is opened as typed rather than
        // searched.
        TestSupport.prefs().edit().putString("sp_search_engine", "1").apply();
        assertEquals("https://www.bing.com/search?q=cats", search("cats"));
        assertEquals("https://example.org/a?b=c", search("https://example.org/a?b=c"));
    }

    @Test
    public void searchRules() {
        // the default engine, text with spaces encoded, and a bare address given a scheme
        assertEquals("https://duckduckgo.com/?q=cats%20%26%20dogs", search("cats & dogs"));
        assertEquals("https://example.org", search(" example.org "));
    }

    /**
     * The first recognised phrase is used: with "cats" and "hats" returned, the search is for
     * "cats".
     */
    @Test
    public void voiceSearch() {
        activity.findViewById(R.id.mic_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        ArrayList<String> results = new ArrayList<>();
        Collections.addAll(results, "cats", "hats");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        TestSupport.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://duckduckgo.com/?q=cats", next.getDataString());
    }

    @Test
    public void voiceSearchWithoutRecogniser() {
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the mic tap ends in the error toast.
        shadowOf(TestSupport.app()).checkActivities(true);
        activity.findViewById(R.id.mic_search).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }

    private void openPlugin(int gridId) {
        GridView grid = activity.findViewById(gridId);
        // The grid cell at position 1 is tapped, so the feed pager must land on item 1, and that
        // position is stored per group.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.plugin_container).performClick();
        TestSupport.idle();
        // the feed opens on the clicked plugin's tab
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_category)).getCurrentItem());
    }

    @Test
    public void openActivityPlugin() {
        // The notes flag is set first so the test can check that opening an activity plugin
        // removes it.
        TestSupport.prefs().edit().putBoolean("notes", true).apply();
        openPlugin(R.id.activities_gridview);
        assertEquals(R.id.nav_activities, TestSupport.destination(activity));
        assertEquals(1, TestSupport.prefs().getInt("tab_position_|0|", -1));
        assertEquals("|0|", TestSupport.prefs().getString("group", null));
        assertTrue(!TestSupport.prefs().contains("notes"));
    }

    @Test
    public void openWebsitePlugin() {
        openPlugin(R.id.websites_gridview);
        assertEquals(R.id.nav_websites, TestSupport.destination(activity));
        assertEquals(1, TestSupport.prefs().getInt("tab_position_|1|", -1));
        assertEquals("|1|", TestSupport.prefs().getString("group", null));
    }

    @Test
    public void proHomeWithoutSavedAccentTakesTheAccentColour() {
        // PURCHASED is set after create() and before start and resume, so those later steps see a
        // pro user with no saved accent and must colour the status bar with colorAccent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity.PURCHASED = true;
        try {
            MainActivity pro = c.start().resume().visible().get();
            TestSupport.idle();
            assertEquals(pro.getColor(R.color.colorAccent), pro.getWindow().getStatusBarColor());
        } finally {
            // Reset even if an assertion fails, because the flag is static and would otherwise
            // leak into other tests.
            MainActivity.PURCHASED = false;
        }
    }

    @Test
    public void switchTheme() {
        activity.findViewById(R.id.open_button).performClick();
        TestSupport.idle();
        // Unlike BrowserTest's page sheet, Home's add sheet lives in the nav host fragment's child
        // fragment manager, under tag ModalBottomSheetAdd.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().findFragmentByTag("ModalBottomSheetAdd");
        sheet.requireView().findViewById(R.id.theme_home).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.prefs().getBoolean("theme", false));
        // Switching theme stores "theme", finishes this activity and starts a new MainActivity,
        // which uses AppThemeDark and the dark status bar colour.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity again = TestSupport.main(next).get();
        assertEquals(again.getColor(R.color.dark), MainActivity.DEFAULT_STATUS_BAR_COLOR);
        assertEquals(R.style.AppThemeDark, (int) shadowOf(again).callGetThemeResId());
    }
}
