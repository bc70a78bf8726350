/*
 * Builds the main feed screen: a ViewPager of category tabs whose rows come from the plugin table,
 * filtered by preference flags for notes, favorites, search and the current group, plus optional
 * Photos and Events tabs at the end. Each tab is added in lockstep to tab_items, which carries its
 * fragment class and arguments, and to tab_data, a list of strings with fixed slots: 0 id, 1 pid,
 * 2 colour, 3 package name, 4 external flag, 5 title, 6 type, 7 domain, 8 position value and 9
 * url. Later lookups read tab_data by pager position. Page changes recolour the header through
 * setTabData, save the position and slot 8 to preferences, and pause web views. The search, back
 * and period controls write preferences and then refresh or navigate, and much of the screen's
 * state is read again from SharedPreferences each time the view is created.
 */
package fr.dalrovel.feedup.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.db.FeedDatabase;
import app.feed.adapter.FeedTabFragment;
import app.feed.core.ui.tabs.NativeTabFragment;
import app.bottomsheet.CatMoreBottomSheet;
import app.bottomsheet.PeriodBottomSheet;
import ui.browser.BrowserFragment;
import app.util.AppHelper;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment hosting the category pager; activity and context are public fields, set during attach
 * and again during view creation.
 */
public class ActivitiesFragment extends Fragment {

    /**
     * Hides the new-item counter on the first total_tabs tab views of the activity's tab strip,
     * and for tabs whose pid label is non-empty it shows the plain counter instead. Each index
     * from 0 to total_tabs - 1 is passed to getTabAt and the result is used directly, so the count
     * must not exceed the number of tabs in the strip.
     */
    public static void setTabsRead(Activity activity, int total_tabs) {

        SmartTabLayout tabs = activity.findViewById(R.id.tabs);

        if (total_tabs > 0) {

            for (int tab_id = 0; tab_id < total_tabs; tab_id++) {

                View this_tab = tabs.getTabAt(tab_id);
                // Only tab layouts that contain a tab_pid label are changed; tabs built from a
                // layout without one are left alone.
                TextView tab_pid = this_tab.findViewById(R.id.tab_pid);

                if (tab_pid != null) {

                    TextView tab_count_new = this_tab.findViewById(R.id.tab_count_new);
                    TextView tab_count = this_tab.findViewById(R.id.tab_count);
                    tab_count_new.setVisibility(View.GONE);
                    // A tab with an empty pid label keeps its plain counter's current visibility;
                    // only a non-empty label makes it visible.
                    if (!tab_pid.getText().toString().isEmpty()) {
                        tab_count.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Host activity, set in onAttach and again from requireActivity in onCreateView; setTabData
     * and the listeners use it for the window, Glide loads and navigation.
     */
    public Activity activity;
    public Context context;
    private View root, tab_view;
    private ViewPager viewPager;
    private SmartTabLayout tabs;
    private SharedPreferences sharedPref;
    private Window window;
    private SharedPreferences.Editor sharedPrefEdit;
    private ProgressBar refresh_bar;
    private ImageView tab_icon, category_icon, dropdown;
    private ImageButton search_icon;
    private RelativeLayout action_bar_category;
    private LinearLayout action_bar_container;
    private TextView subtitle, app_bar_title;
    private Handler handler;
    /**
     * Creation time in milliseconds, set once in onCreateView; the search text watcher stamps its
     * last edit with this value.
     */
    private Long today_date;
    private String date;
    /**
     * Starts at 0 and is clamped to at least 0 before it is passed to each plugin tab as its
     * total_new argument.
     */
    private int total_new = 0;

    /**
     * Keeps the attaching context as the activity when it is one, so activity is available before
     * onCreateView runs.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Reads the mode flags once, builds the tab rows and adapter, wires the search, back, period
     * and page listeners, and closes the database before returning root. Flags copied into locals
     * here, such as favorites, notes and save_tab, take effect only on the next creation of the
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_activities, container, false);
        context = requireContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefEdit = sharedPref.edit();
        refresh_bar = root.findViewById(R.id.refresh_bar);

        // Notes mode replaces the whole list with one tab; favorites mode drops web tabs and the
        // Photos and Events tabs.
        boolean favorites = sharedPref.getBoolean("favorites", false);
        boolean notes = sharedPref.getBoolean("notes", false);

        // save_tab restores the last tab on every creation; temp_save_tab does so once and is
        // removed after the adapter is set.
        boolean save_tab = sharedPref.getBoolean("save_tab", false);
        boolean temp_save_tab = sharedPref.getBoolean("temp_save_tab", false);

        search_icon = root.findViewById(R.id.search_icon);
        category_icon = root.findViewById(R.id.category_icon);
        action_bar_category = root.findViewById(R.id.app_bar_title_container_category);
        LinearLayout app_bar_title_container = root.findViewById(R.id.app_bar_title_container);
        EditText search_field = root.findViewById(R.id.search_field);
        action_bar_container = root.findViewById(R.id.action_bar_container);
        app_bar_title = root.findViewById(R.id.app_bar_title);
        ImageView webview_more = root.findViewById(R.id.webview_more);
        subtitle = root.findViewById(R.id.app_bar_subtitle);
        TextView category_title = root.findViewById(R.id.category_title);
        TextView empty_view = root.findViewById(R.id.empty);
        ImageButton add_note_icon = root.findViewById(R.id.add_note_icon);
        ImageView imv_back = root.findViewById(R.id.imv_back);
        dropdown = root.findViewById(R.id.image_dropdown);
        TextView main_count_new = root.findViewById(R.id.main_count_new);
        RelativeLayout set_read_container = root.findViewById(R.id.set_read_container);

        activity = requireActivity();
        window = activity.getWindow();
        // The window must draw the system bar backgrounds for the later setStatusBarColor calls to
        // take effect.
        window.addFlags(
                WindowManager.LayoutParams.
                        FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        );

        // Read before the loop, so a non-empty term hides web tabs while the list is built.
        String search_term = sharedPref.getString("search_term", "");

        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
        );

        set_read_container.setOnClickListener(v -> new CatMoreBottomSheet().show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet"));

        viewPager = root.findViewById(R.id.pager_category);
        tabs = root.findViewById(R.id.tabs);
        // Starting strip colour is the saved accent colour; setTabData later replaces it with the
        // selected tab's colour.
        tabs.setBackgroundColor(sharedPref.getInt("accent_color", activity.getColor(R.color.colorAccent)));
        FragmentPagerItems tab_items = new FragmentPagerItems(context);

        if (tabs != null) {

            FeedDatabase fd = new FeedDatabase(context);
            fd.open();
            // Plugins for the saved group, "|0|" when none is saved. c_total starts as the raw row
            // count, before any row is filtered out below.
            Cursor cursor = fd.fetchPlugins(false, sharedPref.getString("group", "|0|"));
            int c_total = cursor.getCount();
            ArrayList<ArrayList<String>> tab_data = new ArrayList<>();
            ArrayList<String> tab_values = new ArrayList<>();

            // Notes mode builds a single FeedTabFragment tab with pid "5". Its tab_data row has
            // only nine slots, with an empty type and domain, and slot 8 is also "5", which the
            // page listener later stores as the pid preference.
            if (notes) {

                // Notes
                tab_values.add("8");
                tab_values.add("5");
                tab_values.add("#9126A3");
                tab_values.add("");
                tab_values.add("0");
                tab_values.add(getString(R.string.notes));
                tab_values.add("");
                tab_values.add("");
                tab_values.add("5");
                String title = getString(R.string.notes);
                Bundle args = new Bundle();
                args.putString("pid", "5");
                tab_items.add(FragmentPagerItem.of(title, 1f, FeedTabFragment.class, args));
                tab_data.add(tab_values);

            } else {

                // Number of plugin tabs added so far; it is the pager position of the next tab and
                // ends equal to the number of plugin tabs shown.
                int count_cat = 0;

                // The Photos and Events tabs are counted when they are inactive, favorites is off
                // and the group is "|0|", the same conditions under which they are added below.
                if (!sharedPref.getBoolean("category_active_1", false) && !favorites && sharedPref.getString("group", "|0|").equals("|0|")) {
                    c_total += 1;
                }

                if (!sharedPref.getBoolean("category_active_4", false) && !favorites && sharedPref.getString("group", "|0|").equals("|0|")) {
                    c_total += 1;
                }

                // Walks every plugin row; each column name read below must be present in the query
                // result.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    tab_values = new ArrayList<>();

                    String cat = cursor.getString(cursor.getColumnIndex("name"));
                    String tab_id = cursor.getString(cursor.getColumnIndex("_id"));
                    String pid = cursor.getString(cursor.getColumnIndex("pid"));
                    String colour = cursor.getString(cursor.getColumnIndex("colour"));
                    String package_name_data = cursor.getString(cursor.getColumnIndex("package_name"));
                    String external_data = cursor.getString(cursor.getColumnIndex("external"));
                    String external_type_data = cursor.getString(cursor.getColumnIndex("type"));
                    String url_data = cursor.getString(cursor.getColumnIndex("url")), domain_data = "";

                    // A null url leaves domain_data empty and skips the domain lookup.
                    if (url_data != null) {
                        domain_data = AppHelper.getDomainName(url_data);
                    }

                    // A url saved under the row's domain as key takes precedence over the table's
                    // url; with no such entry the table value is kept, which may be null.
                    String url = sharedPref.getString(domain_data, url_data);
                    // Web tabs are dropped in favorites mode and, just below, whenever a search
                    // term is set, so a search spans only feed tabs.
                    int visible = (favorites && external_type_data.equals("webview")) ? 0 : 1;

                    if (!search_term.isEmpty()) {
                        if (external_type_data.equals("webview")) {
                            visible = 0;
                        }
                    }

                    if (visible != 0) {

                        // An exception while building one row prints its trace and skips that row;
                        // the loop then moves on to the next row.
                        try {

                            total_new = Math.max(total_new, 0);

                            tab_values.add(tab_id);
                            tab_values.add(pid);
                            tab_values.add(colour);
                            tab_values.add(package_name_data);
                            tab_values.add(external_data);
                            tab_values.add(cat);
                            tab_values.add(external_type_data);
                            // Slot 7 is the domain of the effective url, or empty when there is
                            // none; setTabData uses it for the favicon, and page changes store it
                            // as the domain preference.
                            tab_values.add(url != null && !url.isEmpty() ? AppHelper.getDomainName(url) : "");
                            // Slot 8 is the tab's pager position as text, counted over visible
                            // rows only: if the first row is a hidden web tab, the next visible
                            // row gets "0".
                            tab_values.add(String.valueOf(count_cat));
                            tab_values.add(url);

                            // Feed rows open in FeedTabFragment and rows of type webview in
                            // BrowserFragment; the same type string in slot 6 later picks the tab
                            // layout.
                            Class<? extends Fragment> fragment = FeedTabFragment.class;

                            if (external_type_data.equals("webview")) {
                                fragment = BrowserFragment.class;
                            }

                            Bundle args = new Bundle();
                            args.putString("_id", tab_id);
                            args.putString("pid", pid);
                            args.putInt("total_new", total_new);
                            // The position argument matches the index this tab gets in the
                            // adapter.
                            args.putInt("position", count_cat);

                            tab_items.add(FragmentPagerItem.of(cat, 1f, fragment, args));
                            count_cat++;
                            // The row is added with its tab item only, so the data list and the
                            // adapter keep the same length and order for position lookups.
                            tab_data.add(tab_values);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    cursor.moveToNext();
                }

                // Appended after all plugin tabs, under the same conditions as the counts added to
                // c_total above, with count_cat as the position.
                if (!sharedPref.getBoolean("category_active_1", false) &&
                        !favorites &&
                        sharedPref.getString("group", "|0|").equals("|0|")) {

                    // Photos
                    addActivationTab(tab_items, "1", "7", count_cat, tab_data);

                }

                if (!sharedPref.getBoolean("category_active_4", false) &&
                        !favorites &&
                        sharedPref.getString("group", "|0|").equals("|0|")) {

                    // Events
                    addActivationTab(tab_items, "4", "4", count_cat, tab_data);

                }

            }

            int current_tab = 0;

            // The saved index is kept per group, e.g. under "tab_position_|0|" for the default
            // group. If it is not below the tab count it is reset to 0, so a saved 4 with three
            // tabs opens the first tab; otherwise it is used only when restoring is enabled and
            // neither notes nor favorites mode is on.
            if (tab_data.size() <= sharedPref.getInt("tab_position_" + sharedPref.getString("group", "|0|"), 0)) {
                sharedPref.edit().putInt("tab_position_" + sharedPref.getString("group", "|0|"), 0).apply();
            } else {
                if ((save_tab || temp_save_tab) && !notes && !favorites) {
                    current_tab = sharedPref.getInt("tab_position_" + sharedPref.getString("group", "|0|"), 0);
                }
            }

            // Stores the counted total, including the Photos and Events tabs added, for
            // setTabsRead and other readers.
            sharedPrefEdit.putInt("total_tabs", c_total).apply();
            // Uses the child fragment manager, so the tab fragments belong to this fragment.
            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), tab_items);

            String current_intent_tab = "";
            try {
                // Type slot of the starting tab; with an empty tab_data this get throws, and the
                // catch below skips setting the adapter and building the strip.
                current_intent_tab = tab_data.get(current_tab).get(6);
                viewPager.setAdapter(adapter);

                if (save_tab || temp_save_tab) {
                    viewPager.setCurrentItem(current_tab);
                }

                // temp_save_tab is one-shot: it is removed once it has been used to restore the
                // tab.
                if (sharedPref.getBoolean("temp_save_tab", false)) {
                    sharedPrefEdit.remove("temp_save_tab").apply();
                }

                // With a single tab, or none, the strip is hidden.
                if (adapter.getCount() <= 1) {
                    tabs.setVisibility(View.GONE);
                }

                String finalCurrent_intent_tab = current_intent_tab;
                // The strip calls this to build the view for each page, so position indexes
                // tab_data directly.
                tabs.setCustomTabView((tab_container, position, object) -> {

                    String tab_external_type = tab_data.get(position).get(6);
                    // Web tabs get their own tab layout; every other type uses the common one.
                    int layout = (tab_external_type.equals("webview")) ? R.layout.model_item_tab_webview : R.layout.model_item_tab;
                    // tab_view and tab_icon are fields overwritten on each call, so they hold only
                    // the last tab built.
                    tab_view = inflater.inflate(layout, tab_container, false);
                    tab_icon = tab_view.findViewById(R.id.tab_icon);
                    TextView tab_title = tab_view.findViewById(R.id.tab_title);
                    TextView tab_pid = tab_view.findViewById(R.id.tab_pid);
                    TextView tab_count_new = tab_view.findViewById(R.id.tab_count_new);
                    TextView tab_count = tab_view.findViewById(R.id.tab_count);

                    if (sharedPref.getBoolean("hide_tabs_title", false)) {
                        tab_title.setVisibility(View.GONE);
                    }

                    // Only layouts containing a tab_pid label get the pid text and a visible
                    // counter; setTabsRead relies on the same label.
                    if (tab_pid != null) {
                        tab_pid.setText(tab_data.get(position).get(1));
                        tab_count.setVisibility(View.VISIBLE);
                    }

                    // Uses the starting tab's type, captured before the callback, so the dropdown
                    // is hidden when the pager opens on a web tab.
                    if (finalCurrent_intent_tab.equals("webview")) {
                        dropdown.setVisibility(View.GONE);
                    }

                    tab_title.setText(tab_data.get(position).get(5));
                    // setTabData loads this tab's icon and, as a side effect, also recolours the
                    // header, status bar and strip with this tab's colour.
                    setTabData(position, tab_data, tab_icon);
                    return tab_view;

                });

                tabs.setSelectedIndicatorColors(AppHelper.accentColor(sharedPref));
                tabs.setViewPager(viewPager);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // In search mode the title area becomes the search field; with no term yet, the pager,
            // strip and category icon are hidden and the keyboard opens on the empty field.
            if (sharedPref.getBoolean("search", false)) {

                window.setStatusBarColor(activity.getColor(R.color.colorAccent));
                displaySearchForm(app_bar_title, subtitle, dropdown, search_field);

                if (sharedPref.getString("search_term", "").isEmpty()) {
                    category_icon.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    tabs.setVisibility(View.GONE);
                }

                webview_more.setVisibility(View.GONE);
                main_count_new.setVisibility(View.GONE);
                search_field.setText(sharedPref.getString("search_term", ""));
                if (sharedPref.getString("search_term", "").isEmpty()) {
                    search_field.requestFocus();
                    AppHelper.showKeyboard(context, search_field);
                }

            } else {
                // Outside search mode any leftover term is removed, so the next creation does not
                // filter out web tabs.
                sharedPrefEdit.remove("search_term").apply();
            }

            // The keyboard's Done action behaves like tapping the search icon, then closes the
            // keyboard.
            search_field.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search_icon.performClick();
                    AppHelper.hideKeyboard(this.activity);
                    handled = true;
                }
                return handled;
            });

            // Debounces typing: every change cancels the pending save, and each change that leaves
            // text in the field posts it again one second later, so the term is saved and the
            // screen refreshed only after a one-second pause. Clearing the field posts nothing.
            search_field.addTextChangedListener(new TextWatcher() {

                private long last_text_edit = 0;
                final long delay = 1000;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handler.removeCallbacks(input_finish_checker);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        // Stamped with today_date, the view's creation time, not the time of the
                        // keystroke.
                        last_text_edit = today_date;
                        handler.postDelayed(input_finish_checker, delay);
                    }
                }

                // Saves the search term and reloads once typing has paused
                private final Runnable input_finish_checker = new Runnable() {
                    public void run() {
                        if (today_date > (last_text_edit + delay - 2000)) {
                            sharedPrefEdit
                                    .putString("search_term", search_field.getText().toString())
                                    .apply();

                            AppHelper.refreshFragment(activity);
                        }
                    }
                };
            });

            // While search is active, a tap saves the typed term and refreshes; otherwise it
            // switches search on and shows the field, and the term is saved on a later tap or
            // Done.
            search_icon.setOnClickListener(v -> {

                if (sharedPref.getBoolean("search", false)) {
                    sharedPrefEdit
                            .putString("search_term", search_field.getText().toString())
                            .apply();
                    AppHelper.refreshFragment(activity);
                } else {
                    sharedPrefEdit.putBoolean("search", true).apply();
                    displaySearchForm(app_bar_title, subtitle, dropdown, search_field);
                    search_field.requestFocus();
                }

                AppHelper.hideKeyboard(activity);
            });

            // Notes and favorites show the category header in place of the title area and hide
            // search and the new-item count; only notes offers the add-note button.
            if (favorites || notes) {

                if (notes) {
                    category_title.setText(R.string.notes);
                    add_note_icon.setVisibility(View.VISIBLE);
                    add_note_icon.setOnClickListener(v -> AppHelper.showNoteForm(context, activity, sharedPref, "", null));
                } else {
                    window.setStatusBarColor(activity.getColor(R.color.colorAccent));
                    category_title.setText(R.string.favorites);
                    category_icon.setVisibility(View.GONE);
                }

                action_bar_category.setVisibility(View.VISIBLE);
                app_bar_title_container.setVisibility(View.GONE);
                search_icon.setVisibility(View.GONE);
                main_count_new.setVisibility(View.GONE);

            } else if (!sharedPref.getBoolean("search", false)) {
                app_bar_title_container.setVisibility(View.VISIBLE);
            }

            Calendar yesterday = Calendar.getInstance();
            // French uses abbreviated weekday, day and full month; other languages use full
            // weekday, abbreviated month and day. LL in the app format is the stand-alone month
            // number.
            String day_format = Locale.getDefault().getLanguage().equals("fr") ? "EEE d MMMM" : "EEEE, MMM d";
            SimpleDateFormat sdf = new SimpleDateFormat(day_format);

            String date_format_app = Locale.getDefault().getLanguage().equals("fr") ? "dd/LL/yyyy" : "yyyy/dd/LL";
            SimpleDateFormat sdf_app = new SimpleDateFormat(date_format_app);

            // Set here, after the search watcher is registered, and never updated while the view
            // lives.
            today_date = System.currentTimeMillis();
            // 86,400,000 ms is 24 × 60 × 60 × 1000, one day earlier.
            Long yesterday_date = today_date - 86400000;

            String active_period = sharedPref.getString("period", "");

            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            // The stored period is compared with the localized labels; when it matches none of the
            // four, including the empty default, date keeps its previous value, which is null on
            // first creation.
            if (active_period.equals(getString(R.string.since_week))) {
                this.date = getString(R.string.since_week);
            } else if (active_period.equals(getString(R.string.today_activity))) {
                this.date = (getString(R.string.today) + " " + sdf.format(today_date));
            } else if (active_period.equals(getString(R.string.yesterday_activity))) {
                this.date = (getString(R.string.yesterday) + " " + sdf.format(yesterday_date));
            } else if (active_period.equals(getString(R.string.date_range))) {
                String from = sdf_app.format(AppHelper.convertDateToMilliseconds(sharedPref.getString("date_from", "")));
                // The end date is moved back by 9,000,000 ms, two and a half hours, before it is
                // formatted.
                String to = sdf_app.format(AppHelper.convertDateToMilliseconds(sharedPref.getString("date_to", "")) - 9000000);
                this.date = (getString(R.string.from) + " " + from + " " + getString(R.string.to) + " " + to);
            }

            action_bar_container.setBackgroundColor(sharedPref.getInt("accent_color", activity.getColor(R.color.colorAccent)));

            // c_total counts rows before filtering; when it is zero the no-plugin message replaces
            // the subtitle and the period sheet is not attached.
            if (c_total > 0) {

                // The "|1|" group stores the starting tab's domain from slot 7 instead of showing
                // a date subtitle, and its more button opens the category sheet.
                if (sharedPref.getString("group", "|0|").equals("|1|")) {
                    String domain = tab_data.get(current_tab).get(7);
                    sharedPref.edit().putString("domain", domain).apply();
                    subtitle.setVisibility(View.GONE);
                    webview_more.setOnClickListener(v -> new CatMoreBottomSheet().show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet"));
                } else {
                    subtitle.setText(this.date);
                }

                // Sets the header colour and icon for the starting tab.
                setTabData(current_tab, tab_data, category_icon);

            } else {
                window.setStatusBarColor(activity.getColor(R.color.colorAccent));
                subtitle.setVisibility(View.GONE);
                dropdown.setVisibility(View.GONE);
                app_bar_title_container.setOnClickListener(null);
                empty_view.setText(R.string.no_plugin_activated);
                empty_view.setVisibility(View.VISIBLE);
            }

            // On each page change, updates the header for the new tab, saves its position and
            // pauses web views.
            tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    View view = requireView();

                    // For a web page, the page view is found by an id equal to its position; only
                    // when it exists is its domain saved, its page title shown if non-empty and
                    // its web view resumed one second later.
                    if (tab_data.get(position).get(6).equals("webview")) {

                        View this_webView_tab = view.findViewById(position);
                        if (this_webView_tab != null) {
                            sharedPref.edit().putString("domain", tab_data.get(position).get(7)).apply();
                            AdvancedWebView tab_webview = this_webView_tab.findViewById(R.id.tab_webview);
                            String website_title = tab_webview.getTitle();

                            if (!website_title.equals("")) {
                                app_bar_title.setText(website_title);
                            }

                            // Local handler, separate from the handler field used by the search
                            // watcher.
                            final Handler handler = new Handler();
                            handler.postDelayed(tab_webview::onResume, 1000);

                            subtitle.setVisibility(View.GONE);
                            dropdown.setVisibility(View.GONE);
                        }

                    } else {

                        // Favorites mode keeps the category icon hidden on feed pages.
                        if (sharedPref.getBoolean("favorites", false)) {
                            category_icon.setVisibility(View.GONE);
                        }

                        // Change app bar texts
                        if (!sharedPref.getBoolean("search", false)) {
                            subtitle.setText(date);
                            dropdown.setVisibility(View.VISIBLE);
                            subtitle.setVisibility(View.VISIBLE);
                            app_bar_title.setVisibility(View.VISIBLE);
                        } else {
                            app_bar_title.setVisibility(View.GONE);
                            subtitle.setVisibility(View.GONE);
                        }

                        // Feed pages attach the period sheet to the title area.
                        app_bar_title_container.setOnClickListener(v -> new PeriodBottomSheet(activity, context).show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet"));
                    }

                    setTabData(position, tab_data, category_icon);

                    // The position is saved under the group's key and read back by the restore
                    // logic on the next creation; slot 8 is saved as the pid preference, which is
                    // a position for plugin and Photos or Events tabs and "5" for notes.
                    sharedPrefEdit.putInt("tab_position_" + sharedPref.getString("group", "|0|"), position)
                            .putString("pid", tab_data.get(position).get(8))
                            .apply();

                    // Pause webview
                    View this_webView1 = view.findViewById(position);
                    if (this_webView1 != null) {
                        AdvancedWebView tab_webview = this_webView1.findViewById(R.id.tab_webview);
                        if (tab_webview != null) {
                            Log.d("OwnBrowser", "OnPause Prev: " + tab_webview.getUrl());
                            tab_webview.onPause();
                        }
                    }

                    // Pause next webview
                    View this_webView2 = view.findViewById(position + 1);
                    if (this_webView2 != null) {
                        AdvancedWebView tab_webview = this_webView2.findViewById(R.id.tab_webview);
                        if (tab_webview != null) {
                            Log.d("OwnBrowser", "OnPause Next: " + tab_webview.getUrl());
                            tab_webview.onPause();
                        }
                    }
                }
            });

            // New Handler
            handler = new Handler();

            if (sharedPref.getString("search_term", "").isEmpty()) {
                AppHelper.hideKeyboard(activity);
            }

            // The ads SDK is initialized only for users without a purchase; the completion
            // callback does nothing.
            if (!MainActivity.PURCHASED) {

                // Initialize the mobile ads SDK
                Context context = this.context;
                OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                };

                MobileAds.initialize(context, listener);

            }

            // The period sheet opens from the title area only outside search, outside the "|1|"
            // group and when there are counted tabs.
            if (!sharedPref.getBoolean("search", false) && !sharedPref.getString("group", "").equals("|1|") && c_total > 0) {
                app_bar_title_container.setOnClickListener(v -> new PeriodBottomSheet(activity, context).show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet"));
            }

            imv_back.setOnClickListener(v -> {

                // Back from search clears the search flags and refreshes in place; otherwise it
                // clears all three mode flags and returns to the home destination.
                if (sharedPref.getBoolean("search", false)) {
                    sharedPrefEdit
                            .remove("search")
                            .remove("search_term")
                            .apply();

                    search_icon.setVisibility(View.GONE);
                    AppHelper.refreshFragment(activity);

                } else {

                    sharedPref.edit()
                            .remove("favorites")
                            .remove("notes")
                            .remove("search")
                            .apply();

                    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_home);
                }
            });

            // Closed after the rows have been copied into tab_data; the tabs read only that list
            // afterwards.
            fd.close();

        }

        return root;
    }

    /**
     * Swaps the header into search layout: title, subtitle, dropdown and category header hidden,
     * search icon and field shown.
     */
    private void displaySearchForm(TextView app_bar_title, TextView subtitle, ImageView dropdown, EditText search_field) {
        app_bar_title.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        dropdown.setVisibility(View.GONE);
        action_bar_category.setVisibility(View.GONE);
        search_icon.setVisibility(View.VISIBLE);
        search_field.setVisibility(View.VISIBLE);
    }

    // Set tab data when change
    private void setTabData(int position, ArrayList<ArrayList<String>> tabs, ImageView category_icon) {
        // Applies one tab_data row to the header: title from slot 5 unless the group is "|1|", the
        // colour from slot 2 on the app bar, status bar and tab strip, and an icon in the given
        // view. The colour must be a string Color.parseColor accepts, such as "#9126A3", or it
        // throws.
        String current_plugin = tabs.get(position).get(1);
        int category_colour = 0;

        if (!sharedPref.getString("group", "|0|").equals("|1|")) {
            app_bar_title.setText(tabs.get(position).get(5));
        }
        category_colour = Color.parseColor(tabs.get(position).get(2));
        String intent_type_data = tabs.get(position).get(6);

        action_bar_container.setBackgroundColor(category_colour);
        window.setStatusBarColor(category_colour);

        this.tabs.setBackgroundColor(category_colour);

        // External flag "0" picks a bundled icon by using the pid as an index into
        // AppHelper.iconsArray, so notes (pid "5") uses entry 5 and Photos entry 1. Otherwise rss
        // and web tabs load a favicon for the domain in slot 7, and any other type shows the icon
        // of the installed app named in slot 3.
        if (tabs.get(position).get(4).equals("0")) {
            category_icon.setImageResource(AppHelper.iconsArray[Integer.parseInt(current_plugin)]);
        } else {
            if (intent_type_data.equals("rss") || intent_type_data.equals("webview")) {
                // Requests a 64 px favicon for the domain, scales it to 60×60 and caches it on
                // disk; a failed load shows outline_public_24.
                Glide.with(activity)
                        .load("https://www.google.com/s2/favicons?sz=64&domain=" + tabs.get(position).get(7))
                        .override(60, 60)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.outline_public_24)
                        .into(category_icon);
            } else {
                try {
                    category_icon.setImageDrawable(activity.getPackageManager().getApplicationIcon(tabs.get(position).get(3)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Detaches the adapter and drops the root, refresh bar and pager references once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        refresh_bar = null;
        viewPager.setAdapter(null);
        viewPager = null;
    }

    /**
     * create a tab for Photos and events
     *
     * @param tab_items    the tab items
     * @param pid          the plugin id
     * @param tab_id       the tab id
     * @param tab_position the tab position
     * @param tab_data     the tab data list the new tab is appended to
     */
    private void addActivationTab(FragmentPagerItems tab_items, String pid, String tab_id, int tab_position, ArrayList<ArrayList<String>> tab_data) {

        // Builds a ten-slot row with type "native", empty package, domain and url, and external
        // flag "0", so setTabData shows a bundled icon for it.
        ArrayList<String> tab_item = new ArrayList<>();

        tab_item.add(tab_id);
        tab_item.add(pid);
        // Colour is "#" plus the hex of the resource colour; an opaque colour gives eight digits,
        // e.g. 0xFF2196F3 becomes "#ff2196f3", which Color.parseColor reads as ARGB.
        tab_item.add("#" + Integer.toHexString(pid.equals("1") ? context.getColor(R.color.photos) : context.getColor(R.color.events)));
        tab_item.add("");
        tab_item.add("0");
        String title_category = pid.equals("1") ? getString(R.string.photos) : getString(R.string.events);
        tab_item.add(title_category);
        tab_item.add("native");
        tab_item.add("");
        tab_item.add(String.valueOf(tab_position));
        tab_item.add("");
        Bundle args = new Bundle();
        args.putString("_id", tab_id);
        // The fragment gets the pid prefixed with "99999", e.g. "999991" for Photos, while
        // tab_data keeps the plain pid "1".
        args.putString("pid", "99999" + pid);
        args.putInt("total_new", 0);
        args.putInt("position", tab_position);
        args.putString("url", "");
        args.putString("domain", "");
        tab_items.add(FragmentPagerItem.of(title_category, 1f, NativeTabFragment.class, args));
        tab_data.add(tab_item);
    }

}
