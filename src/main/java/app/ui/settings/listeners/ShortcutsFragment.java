/*
 * Shows the shortcuts screen inside the settings flow. onCreateView fills the public context and
 * activity fields, writes a return destination to default shared preferences, styles the status
 * bar, retitles the activity's title view and wires the back icon and two shortcut rows to
 * listener classes. Those listeners read the fragment's fields when clicked, so the fields are
 * assigned before the listeners are attached. onDestroyView drops the root reference.
 */
package app.ui.settings.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.shortcuts.ShortcutAddNoteActivity;
import fr.dalrovel.feedup.shortcuts.ShortcutBrowserActivity;

public class ShortcutsFragment extends Fragment {
    /**
     * Assigned in onCreateView; ShortcutsBackClickListener uses it to find the nav host
     * controller.
     */
    public Activity activity;
    /**
     * Assigned in onCreateView; both shortcut listeners pass it to vCreateShortcutByActivityClass.
     */
    public Context context;
    public View root;

    /**
     * Same steps as ShortcutsBackClickListener: reset the activity title, then navigate to the
     * settings destination.
     */
    private void onBackClick(TextView titleView, View v) {
        titleView.setText(getString(R.string.menu_settings));
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        navController.navigate(R.id.nav_settings);
    }

    private void onBrowserShortcutClick(View v) {
        ShortcutBrowserActivity.vCreateShortcutByActivityClass(context, "2", ShortcutBrowserActivity.class, getString(R.string.browser), R.drawable.shortcut_browser);
    }

    private void onNoteShortcutClick(View v) {
        ShortcutBrowserActivity.vCreateShortcutByActivityClass(context, "05", ShortcutAddNoteActivity.class, getString(R.string.add_a_note), R.drawable.shortcut_add_note);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = requireContext();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        root = inflater.inflate(R.layout.fragment_shortcuts, container, false);

        activity = requireActivity();

        // Writes the settings destination id under "back_to" each time the view is created.
        preferences.edit().putInt("back_to", R.id.nav_settings).apply();

        Window window = activity.getWindow();
        // Status bar color and decor flags belong to the activity window, so these changes remain
        // after this fragment's view is gone.
        window.setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
        View decor = window.getDecorView();
        // The back icon and title are looked up on the activity rather than on root because they
        // sit outside this fragment's layout.
        ImageView backView = activity.findViewById(R.id.imv_back);
        TextView titleView = activity.findViewById(R.id.settings_title);
        LinearLayout browserLayout = root.findViewById(R.id.shortcut_browser);
        LinearLayout noteShortcutLayout = root.findViewById(R.id.shortcut_note);

        titleView.setText(getString(R.string.app_shortcuts));

        // Dark status bar icons unless the "theme" preference is set
        if (!preferences.getBoolean("theme", false)) {
            // The light status bar flag draws dark icons; passing 0 in the other branch clears
            // every system UI flag, not just this one.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(0);
        }

        // Attached only after context and activity are assigned above, since each listener reads
        // those fields when clicked.
        backView.setOnClickListener(new ShortcutsBackClickListener(this, titleView));
        browserLayout.setOnClickListener(new ShortcutBrowserClickListener(this));
        noteShortcutLayout.setOnClickListener(new ShortcutNoteClickListener(this));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing root lets the destroyed view hierarchy be collected while the fragment
        // instance itself may live on.
        root = null;
    }
}
