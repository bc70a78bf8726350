package app.bottomsheet;

import android.view.View;
import android.widget.TextView;

import app.db.FeedDatabase;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.activities.ActivitiesFragment;

/**
 * Marks every activity as read from the more sheet, then updates the badge and the tabs.
 */
public final class MarkAllReadListener implements View.OnClickListener {
   public final CatMoreBottomSheet fragment;

   public final TextView countView;

   public final FeedDatabase pluginDb;

   public final int tabIndex;

   public MarkAllReadListener(CatMoreBottomSheet fragment, TextView countView, FeedDatabase pluginDb, int tabIndex) {
      this.fragment = fragment;
      this.countView = countView;
      this.pluginDb = pluginDb;
      this.tabIndex = tabIndex;
   }

   @Override
   public final void onClick(View view) {
      // The unread badge is hidden at once, before the database work.
      countView.setVisibility(View.GONE);
      pluginDb.open();
      pluginDb.markAllAsRead("00");
      ((MainActivity)fragment.context).snackBar(fragment.getString(R.string.all_activities_set_as_read), R.color.valid, R.drawable.outline_done_all_24);
      // tabIndex carries the plugin count computed when the sheet was built, not a clicked tab.
      ActivitiesFragment.setTabsRead(fragment.activity, tabIndex);
      // The sheet closed the database after counting the plugins; it is opened above and closed
      // here after use.
      pluginDb.close();
      fragment.dismiss();
   }
}
