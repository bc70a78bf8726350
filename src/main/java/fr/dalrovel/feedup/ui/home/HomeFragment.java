/*
 * Builds the home screen when the view is created: it shows the row returned by lastNewFeed, fills
 * two expandable plugin grids from plugin cursors, and lists the browser history. Click handlers
 * write "group", "notes" and "search_term" into the default shared preferences before navigating
 * or starting an activity, so those values are already stored when the next screen starts. Pull to
 * refresh, and a "fromBrowser" flag seen in onResume, both run homeRefresh. That synchronizes,
 * then two seconds later rebuilds the home destination. Voice search goes through a launcher
 * registered at the end of onCreateView, and its first result becomes a query URL. The plugin
 * cursors live as long as the grid adapters and are released in onDestroyView.
 */
package fr.dalrovel.feedup.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.core.common.browser.adapter.HistoryAdapter;
import app.browser.database.BookmarkDatabase;
import app.browser.database.BookmarkEntry;
import app.browser.helper.BrowserDataManager;
import app.db.FeedDatabase;
import app.home.listeners.PluginAdapter;
import app.feeds.list.RssFragment;
import app.bottomsheet.HomeBottomSheet;
import app.util.AppHelper;

import fr.dalrovel.feedup.BillingActivity;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.browser.activity.BrowserActivity;

import java.util.List;

public class HomeFragment extends Fragment {
    public View root;
    public FragmentActivity activity;
    /**
     * Used both as the index of the first element and as the threshold for empty counts.
     */
    public static final int ZERO_VALUE = 0;
    public EditText engineSearch;
    /**
     * Preferences shared with the other screens. Keys used here include "group", "notes",
     * "search_term", "nick_name", "show_history", "fromBrowser", "accent_color" and "theme".
     */
    public SharedPreferences sharedPref;
    public Context context;
    /**
     * Created on the main thread in onCreateView, so delayed callbacks posted to it run on that
     * thread.
     */
    public Handler handler;
    public NavController navController;
    public SwipeRefreshLayout swipeContainer;
    public ProgressBar refresh_bar;
    /**
     * Stays null until the end of onCreateView. Any launch through openSomeActivityForResult must
     * come after that point.
     */
    private ActivityResultLauncher<Intent> someActivityResultLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get activity
        activity = requireActivity();
        // tint status bar
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.colorAccent));
        // inflate layout of fragment
        root = inflater.inflate(R.layout.fragment_home, container, false);
        // load shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // reset the system UI flags
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // get context
        context = requireContext();

        // get important views
        final ImageView homeActivitiesSettings = root.findViewById(R.id.home_activities_settings);
        final ImageView homeWebsitesSettings = root.findViewById(R.id.home_websites_settings);
        final LinearLayout homeWebsitesContainer = root.findViewById(R.id.home_websites_container);
        final LinearLayout homeActivities = root.findViewById(R.id.home_activities);
        final LinearLayout homeWebsites = root.findViewById(R.id.home_websites);
        final LinearLayout homeHistory = root.findViewById(R.id.home_history);
        final LinearLayout homeActivitiesContainer = root.findViewById(R.id.home_activities_container);
        final RelativeLayout homeActionBar = root.findViewById(R.id.home_action_bar);
        final TextView region = root.findViewById(R.id.region);
        final TextView nickName = root.findViewById(R.id.nick_name);
        final ImageView homeMeteoUpdate = root.findViewById(R.id.home_meteo_update);
        final ImageView meteoImage = root.findViewById(R.id.meteo_image);
        final ImageView meteoSettings = root.findViewById(R.id.meteo_settings);
        final LinearLayout adsLinearLayout = root.findViewById(R.id.rectangle_ads);
        final ImageButton remove_ads = root.findViewById(R.id.remove_ads);
        final ImageButton topIconActivities = root.findViewById(R.id.top_icon_activities);
        final ImageButton topIconWebsites = root.findViewById(R.id.top_icon_websites);
        final ImageButton topIconBrowser = root.findViewById(R.id.top_icon_browser);
        final ImageButton topIconPro = root.findViewById(R.id.top_icon_pro);
        final ImageView homeHistorySettings = root.findViewById(R.id.home_history_settings);
        final ImageView homeFeedsSettings = root.findViewById(R.id.home_feeds_settings);
        swipeContainer = root.findViewById(R.id.swipeContainer);
        final TextView temperature = root.findViewById(R.id.temperature);
        final TextView rssTitle = root.findViewById(R.id.feed_title);
        final TextView rssContent = root.findViewById(R.id.feed_content);
        final TextView titleFeed = root.findViewById(R.id.title_feed);
        final TextView meteoConditionLabel = root.findViewById(R.id.home_meteo_title);
        final TextView windValue = root.findViewById(R.id.wind);
        final TextView  rainValue = root.findViewById(R.id.rain);
        final TextView cityValue = root.findViewById(R.id.city);
        refresh_bar = root.findViewById(R.id.refresh_bar);
        final LinearLayout homeFeedsContainer = root.findViewById(R.id.home_feeds_container);
        final ImageView microSearch = root.findViewById(R.id.mic_search);
        final ImageView homeFeedImage = root.findViewById(R.id.feed_image);
        engineSearch = root.findViewById(R.id.engineSearch);
        final ListView historyListView = root.findViewById(R.id.history_listview);
        final ExpandableHeightGridView activitiesGridView = root.findViewById(R.id.activities_gridview);
        final ExpandableHeightGridView websitesGridView = root.findViewById(R.id.websites_gridview);

        // get nav controller
        navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);

        // make the first child of the swipe to refresh container transparent
        swipeContainer.getChildAt(ZERO_VALUE).setAlpha(0.0F);

        // initiate handler object
        handler = new Handler();

        // open the feed database
        final FeedDatabase feedDatabase = new FeedDatabase(context);
        // The database stays open through the feed query and both plugin queries, and is closed
        // only near the end of onCreateView. The plugin cursors handed to the grids are released
        // separately in onDestroyView.
        feedDatabase.open();
        // Columns are read by position: 0 is the id, 1 the title, 2 the content, 3 the image URL,
        // 4 the link and 5 the RSS flag. No move call comes before the reads, so the cursor must
        // already be positioned on its row.
        final Cursor rssCursor = feedDatabase.lastNewFeed();
        // If the cursor is empty, the feed container keeps the visibility set in its layout and
        // the settings icon gets no listener.
        if (rssCursor.getCount() > ZERO_VALUE) {
            // Marks the row as read as soon as the home view is built. Column 0 must be a numeric
            // string, because Long.parseLong throws NumberFormatException otherwise.
            feedDatabase.markAsRead(Long.parseLong(rssCursor.getString(0)));
            homeFeedsContainer.setVisibility(View.VISIBLE);
            final String title = rssCursor.getString(1);
            final String content = rssCursor.getString(2);
            final String image = rssCursor.getString(3);
            final String link = rssCursor.getString(4);
            final String isRss = rssCursor.getString(5);
            // The image, the title and the content all open the same link through an ACTION_VIEW
            // intent.
            homeFeedImage.setOnClickListener(v -> openPrimaryLink(link, v));
            // set click listener
            rssTitle.setOnClickListener(v -> openSecondaryLink(link, v));
            rssContent.setOnClickListener(v -> openTertiaryLink(link, v));
            // Only the exact string "0" switches the heading to the last_rss label. Any other
            // value keeps the title set in the layout.
            if (isRss.equals("0")) {
                titleFeed.setText(R.string.last_rss);
            }
            // set text
            rssTitle.setText(title);
            rssContent.setText(content);

            // if there is image based on its presence the view appear or not
            if (image != null) {
                // The image is shown only when column 3 is not null. Glide crops it to the centre
                // and resizes it to 800 by 200 pixels. With DiskCacheStrategy.ALL it caches both
                // the source and the transformed result, and it falls back to the broken-image
                // drawable if loading fails.
                homeFeedImage.setVisibility(View.VISIBLE);
                // Show error if loading does not succeed
                Glide.
                        with(activity)
                        .load(image)
                        .centerCrop()
                        .override(800, 200)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.outline_broken_image_24)
                        .into(homeFeedImage);
            }
            // set click listener for settings icon
            homeFeedsSettings.setOnClickListener(this::openSettings);
        }
        // close the cursor
        rssCursor.close();
        // apply the saved accent color for pro users
        if (MainActivity.PURCHASED) {
            // get previous color
            final int color = sharedPref.getInt("accent_color", activity.getColor(R.color.colorAccent));
            // tint the status bar
            activity.getWindow().setStatusBarColor(color);
            // tint the action bar
            homeActionBar.setBackgroundColor(color);
        }
        // navigation click listeners
        homeActivities.setOnClickListener(this::openActivities);
        // The section header and the top icon run handlers with the same body, so both entry
        // points store the same preferences before navigating.
        topIconActivities.setOnClickListener(this::openActivitiesAgain);
        homeWebsites.setOnClickListener(this::openWebsites);
        topIconWebsites.setOnClickListener(this::openWebsitesAgain);
        topIconBrowser.setOnClickListener(this::openBrowser);

        // Pro users get no billing entry: the icon is removed from the layout with GONE instead of
        // just being hidden.
        if (!MainActivity.PURCHASED)
            topIconPro.setOnClickListener(this::openBilling);
        // case of pro appears
        else topIconPro.setVisibility(View.GONE);
        // open the browser history
        homeHistory.setOnClickListener(this::openHistory);
        // open the browser history from the settings icon
        homeHistorySettings.setOnClickListener(this::openHistoryAgain);
        // get the username or a default one if there isn't
        nickName.setText(sharedPref.getString("nick_name", context.getString(R.string.your_name)));
        // set click listener
        nickName.setOnClickListener(v -> showNickNameDialog(nickName, v));
        // do something when the layout is refreshed
        swipeContainer.setOnRefreshListener(this::homeRefresh);
        // read the activities plugins
        final Cursor cursorActivities = feedDatabase.fetchPlugins(false, "|0|");
        //set the adapter for gridview
        final CursorAdapter activitiesAdapter = new PluginAdapter(activity, R.layout.model_item_home_activity, cursorActivities, CursorAdapter.FLAG_AUTO_REQUERY, activity, "|0|");
        // "|0|" selects the activity plugins and "|1|" the website plugins, the same strings the
        // navigation handlers store as "group". When the grid is expanded, it measures every row
        // at full height instead of scrolling inside the page.
        if (activitiesAdapter.getCount() > ZERO_VALUE) {
            // expand grid view
            activitiesGridView.setExpanded(true);
            // set adapters
            activitiesGridView.setAdapter(activitiesAdapter);
        }
        else {
            homeActivitiesContainer.setVisibility(View.GONE);
            // An adapter that is never set on a grid is not reached by onDestroyView, so its
            // cursor is closed here right away.
            cursorActivities.close();
        }

        // read the websites plugins
        final Cursor cursorWebsites = feedDatabase.fetchPlugins(false, "|1|");
        //set the adapter for gridview
        final CursorAdapter websitesAdapter = new PluginAdapter(activity, R.layout.model_item_home_activity, cursorWebsites, CursorAdapter.FLAG_AUTO_REQUERY, activity, "|1|");
        if (websitesAdapter.getCount() > ZERO_VALUE){
            websitesGridView.setExpanded(true);
            websitesGridView.setAdapter(websitesAdapter);
        }
        else {
            homeWebsitesContainer.setVisibility(View.GONE);
            // Same as the activities section: the hidden section's cursor is closed now, because
            // no grid holds it.
            cursorWebsites.close();
        }

        // Read the browsing history
        final BookmarkDatabase bm = new BookmarkDatabase(context);
        bm.open(false);
        // History is copied into a list and the bookmark database closed before the adapter is
        // built, so the rows need no open database.
        final List<BookmarkEntry> history = bm.listHistory(true);
        bm.close();

        // History adapter that shows the time of each record
        ArrayAdapter<BookmarkEntry> mBookmarkAdapter = new HistoryAdapter(context, history) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                // Each row reuses HistoryAdapter's view and forces its time field visible. Every
                // row layout must therefore contain record_item_time.
                v.findViewById(R.id.record_item_time).setVisibility(View.VISIBLE);
                return v;
            }
        };
        // Notify adapter that there's been a change
        historyListView.setAdapter(mBookmarkAdapter);
        mBookmarkAdapter.notifyDataSetChanged();
        // Remove the divider
        historyListView.setDivider(null);

        //set click listener to open history item
        historyListView.setOnItemClickListener((parent, view, position, id) -> openHistoryItem(history, parent, view, position, id));
        // get open button
        ImageButton openButton = root.findViewById(R.id.open_button);
        // set its color
        openButton.setBackgroundColor(AppHelper.accentColor(sharedPref));
        // set click listener
        openButton.setOnClickListener(this::showAddSheet);
        // mic for speech to text
        microSearch.setOnClickListener(this::startVoiceSearch);
        // search from the keyboard action
        engineSearch.setOnEditorActionListener(this::onSearchAction);
        // open the plugin lists
        homeActivitiesSettings.setOnClickListener(this::openActivityPlugins);
        // Unlike the section headers, the settings icons store only "group". They leave "notes"
        // and "search_term" as they are, then open the plugin list.
        homeWebsitesSettings.setOnClickListener(this::openWebsitePlugins);

        // close database
        feedDatabase.close();

        // handle the result from Intent
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVoiceResult);
        // return the root view
        return root;
    }

    public void openSomeActivityForResult(final Intent intent) {
        // Uses the launcher registered in onCreateView. Calls made before it is registered would
        // hit a null field.
        someActivityResultLauncher.launch(intent);
    }

    /**
     * A search starts only when the result is OK, carries data and holds a non-empty EXTRA_RESULTS
     * list. A cancelled or empty recognition does nothing. The first entry is the recognizer's top
     * match, and queryWrapper turns it into the URL to open.
     */
    private void onVoiceResult(final ActivityResult v) {
        // assure data exists
        if ((v.getResultCode() == Activity.RESULT_OK) && (v.getData() != null)) {
            // assure list exists
            List<String> results;
            // Fill the list
            results = v.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // assure list is not empty
            if (results != null && !results.isEmpty()) {
                // Get the first result
                final String wrapped = BrowserDataManager.queryWrapper(context, results.get(ZERO_VALUE));
                // Search something
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wrapped)));
            }
        }
    }

    /**
     * Puts RssFragment into the settings container and adds the change to the back stack, so Back
     * returns here. It then resets the status bar to DEFAULT_STATUS_BAR_COLOR, replacing the
     * accent tint applied in onCreateView.
     */
    private void openSettings(final View v) {
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
//start a transaction
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
// replace the linear layout with the new fragment
        fragmentTransaction.replace(R.id.settings, new RssFragment());
// add to back stack
        fragmentTransaction.addToBackStack(null);
// commit
        fragmentTransaction.commit();
        // set back the previous color
        requireActivity().getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
    }
    /**
     * Synchronization runs only while the fragment is attached. The two-second completion call is
     * posted either way, so the progress bar is always hidden again.
     */
    private void homeRefresh() {
        // set visibility
        refresh_bar.setVisibility(View.VISIBLE);
        // make sure the fragment is valid
        if (isAdded()){
            AppHelper.synchronize(sharedPref, context);
        }
        // delay of refresh views
        handler.postDelayed(this::refreshFinished, 2000);
    }

    private void refreshFinished() {
        // reload home when no group is selected and the search field is not focused
        if (sharedPref.getString("group", "").isEmpty() && !engineSearch.hasFocus()) {
            // Navigating to nav_home again rebuilds this screen with fresh data. This is skipped
            // while a group is stored, or while the search field has focus, so text being typed is
            // not replaced.
            navController.navigate(R.id.nav_home);
        }
        // hide refresh bar
        refresh_bar.setVisibility(View.INVISIBLE);
    }

    private void openPrimaryLink(final String link, final View v) {
        // The image, title and content handlers share this body: the stored link is parsed and
        // opened with an ACTION_VIEW intent.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
    private void openSecondaryLink(final String link, final View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void openTertiaryLink(final String link, final View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private void openHistory(final View v) {
        // open browser activity
        startActivity(new Intent(context, BrowserActivity.class));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so readers in the same process see show_history as true straight away.
        sharedPref.edit().putBoolean("show_history", true).apply();

    }
    private void openHistoryAgain(final View v) {
        // open browser activity
        startActivity(new Intent(context, BrowserActivity.class));
        // Same effect as openHistory, for the settings icon of the history section.
        sharedPref.edit().putBoolean("show_history", true).apply();
    }

    /**
     * Static, with the DialogInterface.OnClickListener signature, so it can be passed as a method
     * reference for the cancel button.
     */
    public static void dismissDialog(final DialogInterface dialogInterface, final int i){
        dialogInterface.dismiss();
    }
    private void saveNickName(final EditText input, final TextView nickName, final DialogInterface dialog, final int which) {
        // save user value
        final String username = input.getText().toString();
        // The name is saved exactly as typed. Reading it back on the next line already sees the
        // new value, because apply() updates memory before the disk write finishes.
        sharedPref.edit().putString("nick_name", username).apply();
        // set the textview
        nickName.setText(sharedPref.getString("nick_name", getString(R.string.your_name)));
    }
    private void showNickNameDialog(final TextView nick_name, final View v) {
        // dialog view
        final View bookmarkDialogView = activity.getLayoutInflater().inflate(R.layout.dialog_link, null);

        // alert dialog
        final int theme;
        // The "theme" preference picks the dark dialog style when true, and the light style
        // otherwise or when it is missing.
        if (sharedPref.getBoolean("theme", false)) {
            theme = R.style.AlertDialogCustomDark;
        }
        // light theme
        else {
            theme = R.style.AlertDialogCustom;
        }
        final AlertDialog.Builder alert = new AlertDialog.Builder(context, theme);
        alert.setTitle(R.string.add_your_nick_name);
        alert.setView(bookmarkDialogView);
        final InputFilter[] fArray = new InputFilter[1];
        // LengthFilter(17) caps the nickname at 17 characters, whether typed or pasted. The
        // setText below also passes through the filter, so a longer stored name shows cut to 17
        // characters.
        fArray[ZERO_VALUE] = new InputFilter.LengthFilter(17);

        // load dialog views
        final EditText input = bookmarkDialogView.findViewById(R.id.url);
        final TextView subtextExample = bookmarkDialogView.findViewById(R.id.subtext_example);
        // set input filters
        input.setFilters(fArray);
        subtextExample.setText(R.string.jason);
        // set the text
        input.setText(sharedPref.getString("nick_name", ""));
        // move text focus
        input.requestFocus();
        // keyboard
        AppHelper.showKeyboard(context, input);
        // cancel button
        alert.setNegativeButton(R.string.cancel, HomeFragment::dismissDialog);
        // save the changes
        alert.setPositiveButton(R.string.submit, (dialog, which) -> saveNickName(input, nick_name, dialog, which));
        // show alert dialog
        alert.show();
    }


    private void refreshFromAction(){
        // Runs the same refresh cycle as a pull on the swipe container.
        homeRefresh();
    }
    private void openHistoryItem(final List<BookmarkEntry> history, AdapterView<?> adapterView, View view, int i, long l) {
        // open the selected history entry
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((history.get(i).getURL()))));
    }

    private void showAddSheet(final View v) {
        // get bottom sheet modal
        final HomeBottomSheet addFromHome = new HomeBottomSheet(activity, activity);
        // show bottom sheet
        addFromHome.show(getParentFragmentManager(), "ModalBottomSheetAdd");
    }

    /**
     * launch throws ActivityNotFoundException when no app handles speech recognition. The catch
     * turns that, or any other failure, into an error toast instead of a crash.
     */
    private void startVoiceSearch(final View v) {
        try {
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            openSomeActivityForResult(intent);
        } catch (Exception e) {
            // log error
            Toast.makeText(context, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private boolean onSearchAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the NEXT keyboard action starts a search, so the field's IME action must be NEXT.
        // Returning true consumes the event, and returning false leaves other actions to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // hide the keyboard
            AppHelper.hideKeyboard(activity);
            // Query the default search engine
            final String wrapped = BrowserDataManager.queryWrapper(context, engineSearch.getText().toString());
            // Search something
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wrapped)));
            // Clear text
            engineSearch.setText("");
            return true;
        }
        return false;
    }

    private void openActivityPlugins(final View v) {
        // store data of plugins
        sharedPref.edit().putString("group", "|0|").apply();
        // show fragment
        navController.navigate(R.id.nav_plugins);
    }

    private void openWebsitePlugins(final View v) {
        // store data of plugins
        sharedPref.edit().putString("group", "|1|").apply();
        // show fragment
        navController.navigate(R.id.nav_plugins);
    }

    private void openActivities(final View v) {
        // store data of activities
        sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|0|").apply();
        // show fragment
        navController.navigate(R.id.nav_activities);
    }

    private void openActivitiesAgain(final View v) {
        // Same preference changes and destination as openActivities.
        sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|0|").apply();
        // show the fragment
        navController.navigate(R.id.nav_activities);
    }
    private void openWebsites(final View v) {
        // store data of websites
        sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|1|").apply();
        // show the fragment
        navController.navigate(R.id.nav_websites);
    }

    private void openWebsitesAgain(final View v) {
        sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|1|").apply();
        // show the fragment
        navController.navigate(R.id.nav_websites);
    }

    private void openBrowser(final View v) {
        // clear previous data
        sharedPref.edit().putBoolean("notes", false).remove("search_term").apply();
        startActivity(new Intent(activity, BrowserActivity.class));
    }

    private void openBilling(final View v) {
        // start billing activity
        startActivity(new Intent(activity, BillingActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The plugin grids' cursors are closed with the view that shows them.
        for (int grid : new int[]{R.id.activities_gridview, R.id.websites_gridview}) {
            // A grid has no adapter when its section was hidden in onCreateView, and that cursor
            // is already closed. Otherwise changeCursor(null) closes the cursor the adapter holds.
            final CursorAdapter plugins = (CursorAdapter) ((ExpandableHeightGridView) root.findViewById(grid)).getAdapter();
            if (plugins != null) plugins.changeCursor(null);
        }
        // Drops the view reference only after the grids have been looked up through it above.
        root = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if the boolean is present
        if (sharedPref.getBoolean("fromBrowser", false)) {
            homeRefresh();
            // remove the restored value
            sharedPref.edit().remove("fromBrowser").apply();
        }
    }

}
