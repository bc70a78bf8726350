package app.feed.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.bottomsheet.AddBottomSheet;
import app.db.FeedDatabase;

import fr.dalrovel.feedup.R;

/**
 * The page of one plugin in the activities pager (args "pid" and "position"): lists the plugin's
 * records of the period through FeedAdapter, shows the unread counters that FeedAdapter lowers as
 * rows are read, and takes MainActivity's refreshes while it is the page shown.
 */
public class FeedTabFragment extends RefreshingPage {

    private SharedPreferences sharedPref;
    private FeedDatabase db;
    private FeedAdapter adapter;
    private SmartTabLayout tabs;
    private String pid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feed_tab, container, false);
        Activity activity = requireActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing pid gives "", which matches no add sheet.
        pid = requireArguments().getString("pid", "");
        // The tab strip belongs to the activity, not to this page, and is null in a layout without
        // it.
        tabs = activity.findViewById(R.id.tabs);
        db = new FeedDatabase(activity);
        db.open();

        // The adapter owns this cursor from here on; swapCursor closes it when replaced.
        adapter = new FeedAdapter(db.fetchRecords(sharedPref, 0, 0, pid), activity, this, pid, tabs);
        RecyclerView list = root.findViewById(R.id.feed_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        // Events, notes and RSS have an add sheet (AddBottomSheet serves pids 4, 5 and 6)
        if (pid.equals("4") || pid.equals("5") || pid.equals("6")) {
            MaterialButton add = root.findViewById(R.id.feed_add);
            add.setText(R.string.add);
            add.setVisibility(View.VISIBLE);
            // requireActivity is called at click time, so the sheet opens in whatever activity
            // holds the page then.
            add.setOnClickListener(v -> new AddBottomSheet(pid).show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet"));
        }

        showCounters();
        return root;
    }

    /**
     * Lists the records again and updates the counters; a page whose view is gone does nothing.
     */
    @Override
    public void refresh() {
        // A refresh can still come after onDestroyView, when the cursor and database are closed.
        if (getView() == null) {
            return;
        }
        adapter.swapCursor(db.fetchRecords(sharedPref, 0, 0, pid));
        showCounters();
    }

    /**
     * Shows this tab's unread count (or its total when all are read) and the unread count of the
     * whole feed, which FeedAdapter then lowers as rows are read.
     */
    private void showCounters() {
        // The first row holds this tab's unread count in column 0 and its total in column 1; each
        // cursor is closed at once.
        Cursor tab = db.fetchRecords(sharedPref, 2, 0, pid);
        tab.moveToFirst();
        int tabNew = tab.getInt(0), tabAll = tab.getInt(1);
        tab.close();
        // A null pid counts over every plugin, giving the unread count of the whole feed.
        Cursor all = db.fetchRecords(sharedPref, 2, 0, null);
        all.moveToFirst();
        int mainNew = all.getInt(0);
        all.close();

        // The page's pager position picks its tab view; position 0 when the argument is missing.
        View tabView = (tabs != null) ? tabs.getTabAt(requireArguments().getInt("position", 0)) : null;
        // Only tab views with a pid label carry the counters (as in ActivitiesFragment.setTabsRead)
        if (tabView != null && tabView.findViewById(R.id.tab_pid) != null) {
            TextView tabCountNew = tabView.findViewById(R.id.tab_count_new);
            TextView tabCount = tabView.findViewById(R.id.tab_count);
            tabCountNew.setText(String.valueOf(tabNew));
            tabCount.setText(String.valueOf(tabAll));
            // Either the unread badge or the total is shown, never both.
            tabCountNew.setVisibility(tabNew > 0 ? View.VISIBLE : View.GONE);
            tabCount.setVisibility(tabNew > 0 ? View.GONE : View.VISIBLE);
            // Pages are made while the strip is being measured: the tab's own request drops its
            // cached width, which would otherwise come back without the badge at a later measure.
            tabView.requestLayout();
        }

        TextView mainCount = requireActivity().findViewById(R.id.main_count_new);
        // ActivitiesFragment hides this counter in favourites, notes and search modes
        if (mainCount != null && !sharedPref.getBoolean("favorites", false)
                && !sharedPref.getBoolean("notes", false) && !sharedPref.getBoolean("search", false)) {
            mainCount.setText(String.valueOf(mainNew));
            mainCount.setVisibility(mainNew > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows are recycled, so that each releases its player
        ((RecyclerView) requireView().findViewById(R.id.feed_list)).setAdapter(null);
        // The last cursor is closed before the database it reads from.
        adapter.swapCursor(null);
        db.close();
    }
}
