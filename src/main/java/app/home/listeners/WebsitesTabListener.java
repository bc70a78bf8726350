/*
 * Switches the home screen to the websites list: it clears notes mode and the search term, sets
 * group "|1|", and then navigates with the fragment's NavController.
 */
package app.home.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class WebsitesTabListener implements View.OnClickListener {
    public final HomeFragment fragment;

    @Override
    public final void onClick(View view) {
        this.fragment.sharedPref.edit().putBoolean("notes", false).remove("search_term").putString("group", "|1|").apply();
        this.fragment.navController.navigate(R.id.nav_websites);
    }

    public WebsitesTabListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }
}
