package app.feed.core.ui.tabs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import app.feed.adapter.RefreshingPage;
import app.plugin.settings.PluginSettingsFragment;
import app.util.AppHelper;

import fr.dalrovel.feedup.R;

/**
 * The activation page of the Photos and Events tabs (arg "pid" is "99999" + 1 or 4): its button
 * asks for the plugin's permission as the plugin settings switch does, and
 * MainActivity.onRequestPermissionsResult activates the plugin.
 */
public class NativeTabFragment extends RefreshingPage {

    private SharedPreferences sharedPref;
    private String pid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_native_tab, container, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The first five characters, "99999", are dropped, e.g. "999994" gives "4".
        pid = requireArguments().getString("pid", "").substring(5);

        TextView text = root.findViewById(R.id.native_text);
        // Any pid other than "1" gets the Events text.
        text.setText(pid.equals("1") ? R.string.native_photos_plugin : R.string.native_events_plugin);
        MaterialButton activate = root.findViewById(R.id.native_activate);
        activate.setText(R.string.activate_this_plugin);
        // The "_id" argument is read at click time; pid is the short form kept above.
        activate.setOnClickListener(v -> PluginSettingsFragment.enablePlugin(requireArguments().getString("_id"), pid, requireContext(), requireActivity(), sharedPref, root));
        return root;
    }

    /**
     * Once the permission is granted the plugin is active: the screen is rebuilt so that its
     * feed tab replaces this page.
     */
    @Override
    public void refresh() {
        // Checked on every refresh: the page stays until the active flag for this pid is stored.
        if (getView() != null && sharedPref.getBoolean("category_active_" + pid, false)) {
            AppHelper.refreshFragment(requireActivity());
        }
    }
}
