/*
 * Leaves the shortcuts screen for settings: it first restores the activity's title view to the
 * settings title, then navigates through the activity's nav host controller.
 */
package app.ui.settings.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import fr.dalrovel.feedup.R;

public final class ShortcutsBackClickListener implements View.OnClickListener {
    public final ShortcutsFragment fragment;
    public final TextView titleView;

    public ShortcutsBackClickListener(ShortcutsFragment fragment, TextView titleView) {
        this.fragment = fragment;
        this.titleView = titleView;
    }

    @Override
    public final void onClick(View view) {
        // ShortcutsFragment set this activity-owned title to the shortcuts title, so it must be
        // reset here or that title would remain after navigating.
        titleView.setText(fragment.getString(R.string.menu_settings));
        // The controller is looked up on each click rather than stored, and fragment.activity must
        // already be set by onCreateView.
        NavController navController = Navigation.findNavController(fragment.activity, R.id.nav_host_fragment);
        navController.navigate(R.id.nav_settings);
    }
}
