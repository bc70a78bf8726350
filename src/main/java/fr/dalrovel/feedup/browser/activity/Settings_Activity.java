/*
 * Shows the browser preferences from preference_browser in a fragment that fills the activity, and
 * turns the desktop_sites entry into a dialog listing the domains that DomainStore holds.
 */
package fr.dalrovel.feedup.browser.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.browser.core.DomainStore;
import app.browser.tabs.DomainListAdapter;
import app.util.AppHelper;

import fr.dalrovel.feedup.R;

/**
 * The browser's settings: search engine, JavaScript, dark pages, history, the page menu button and
 * the sites kept in desktop mode.
 */
public class Settings_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.onActivityCreateSetTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; otherwise two fragments would stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BrowserSettingsFragment())
                    .commit();
        }
    }

    public static class BrowserSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preference_browser, rootKey);
            // The domains are read from DomainStore on each tap, so the list shows the current
            // set; returning true marks the click as handled.
            findPreference("desktop_sites").setOnPreferenceClickListener(preference -> {
                ListView domains = new ListView(requireContext());
                domains.setAdapter(new DomainListAdapter(requireContext(), new DomainStore(requireContext()).getDomains()));
                new AlertDialog.Builder(requireContext())
                        .setTitle(preference.getTitle())
                        .setView(domains)
                        .setPositiveButton(R.string.app_ok, null)
                        .show();
                return true;
            });
        }
    }
}
