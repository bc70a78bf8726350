/*
 * Click handler that moves the navigation host in the plugins fragment's activity to the home
 * destination.
 */
package app.plugin.settings;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.plugins.PluginsFragment;

public final class NavHomeListener implements View.OnClickListener {
    public final PluginsFragment fragment;

    public NavHomeListener(PluginsFragment pluginsFragment) {
        this.fragment = pluginsFragment;
    }

    @Override
    public final void onClick(View v) {
        // The lookup needs the fragment's activity to contain a view with the nav_host_fragment
        // id.
        NavController navController = Navigation.findNavController(this.fragment.activity, R.id.nav_host_fragment);
        navController.navigate(R.id.nav_home);
    }
}
