/*
 * Switches the home screen to the activities list when its tab is clicked, resetting saved list
 * state first and then navigating with the fragment's NavController.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class ActivitiesTabListener implements View.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(View view) {
        // Notes mode and any search term are cleared, and group "|0|" is the same value the plugin
        // list tests to choose the activities destination.
        this.fragment.sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|0|").apply();
        this.fragment.navController.navigate(R.id.nav_activities);
    }

    public ActivitiesTabListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }
}
