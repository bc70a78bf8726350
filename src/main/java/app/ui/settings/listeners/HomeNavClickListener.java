/*
 * Navigates to the home destination on click, using the NavController held in the
 * SettingsFragment's navController field.
 */
package app.ui.settings.listeners;

import android.view.View;

import androidx.navigation.NavController;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.settings.SettingsFragment;

public final class HomeNavClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public HomeNavClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        NavController navController = fragment.navController;
        // If the fragment holds no controller, the click is ignored instead of throwing
        // NullPointerException.
        if (navController != null) {
            navController.navigate(R.id.nav_home);
        }
    }
}
