/*
 * Builds the app's settings screen as a frame fragment plus a nested preference list. The outer
 * SettingsFragment inflates its own layout with a back button and status-bar styling, then swaps
 * SettingsActions into the R.id.settings container. SettingsActions loads the preference XML,
 * wires each entry to a listener, and reads and writes the default SharedPreferences shared with
 * the rest of the app. Features checked against the static MainActivity.PURCHASED flag show a "pro
 * needed" dialog when it is false. Cache size is measured recursively over the internal and
 * external cache directories and shown in readable units.
 */
package fr.dalrovel.feedup.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.feed.MeteoHelper;
import app.bottomsheet.ColorBottomSheet;
import app.ui.settings.listeners.ShortcutsFragment;
import app.util.AppHelper;

import fr.dalrovel.feedup.BillingActivity;
import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * Frame around the settings list: its own preference hierarchy is never loaded, and
 * onCreatePreferences only hosts SettingsActions and looks up the NavController.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Inflated layout, set in onCreateView and cleared in onDestroyView so the fragment holds no
     * view after destruction.
     */
    public View root;
    public SharedPreferences sharedPref;
    public LinearLayout settings_top_bar;
    /**
     * Stays null if the nav host lookup throws, so each use is null-checked.
     */
    public NavController navController;
    /**
     * Assigned in onCreatePreferences, which runs during onCreate, so it is already set when
     * onCreateView dereferences it.
     */
    public FragmentActivity activity = null;

    /**
     * The actual preference list; it also listens for SharedPreferences changes while resumed, to
     * react to language, tab-title and search-engine keys.
     */
    public static class SettingsActions extends PreferenceFragmentCompat
            implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        private SharedPreferences sharedPref;
        private NavController navController;

        /**
         * The host activity; clearCache casts it to MainActivity, so this fragment must live
         * inside MainActivity.
         */
        private Context context;

        /**
         * Clears only getCacheDir(); any exception is printed and swallowed, so a failed delete
         * leaves the summary showing what remains.
         */
        private static void deleteCache(Context context) {
            try {
                File dir = context.getCacheDir();
                deleteDir(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Depth-first delete: children go first because File.delete() fails on a non-empty
         * directory, and the walk stops at the first child that cannot be removed. Null or missing
         * paths return false.
         */
        private static boolean deleteDir(File dir) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                        for (String child : children) {
                            boolean success = deleteDir(new File(dir, child));
                            if (!success) {
                                return false;
                            }
                        }
                        return dir.delete();
            } else return dir != null && dir.isFile() && dir.delete();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the XML hierarchy
            // exists and every findPreference below can find its key.
            super.onCreate(savedInstanceState);

            context = requireActivity();
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            Drawable mDrawableColor = AppCompatResources.getDrawable(context,
                    R.drawable.outline_colorpicker_default);
            // The tint reads "accent_color" with the colorAccent colour as its default for a fresh
            // install.
            Objects.requireNonNull(mDrawableColor).setTint(sharedPref.getInt("accent_color", context.getColor(R.color.colorAccent)));

            // If no app handles the market link, the ActivityNotFoundException is caught and the
            // click does nothing.
            Preference myPref = findPreference("rate");
            Objects.requireNonNull(myPref).setOnPreferenceClickListener(preference -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.app")));
                } catch (ActivityNotFoundException e) {
                }
                // Returning false from a click listener lets the library continue its own click
                // handling after this one.
                return false;
            });

            myPref = findPreference("privacy");
            Objects.requireNonNull(myPref).setOnPreferenceClickListener(preference -> {
                String url = "https://www.site.example/a-propos/article/term-of-use?lang=en";
                // French-language devices get the French page; every other locale falls back to
                // the English URL.
                if (Locale.getDefault().getLanguage().equals("fr"))
                    url = "https://www.site.example/a-propos/article/" +
                            "conditions-generales-d-utilisation-14?lang=fr";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return false;
            });
            myPref = findPreference("terms");
            Objects.requireNonNull(myPref).setOnPreferenceClickListener(preference -> {
                String url = "https://www.site.example/a-propos/article/legal-terms?lang=en";
                if (Locale.getDefault().getLanguage().equals("fr"))
                    url = "https://www.site.example/a-propos/article/mentions-legales?lang=fr";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return false;
            });

            ListPreference language = findPreference("language");
            if (language != null) {

                // Labels and values pair by index, so "Français" stores "fr"; these replace
                // whatever entries the XML declared.
                String[] entries = new String[] {"Français", "English"};
                String[] entriesValues = new String[] {"fr", "en"};

                language.setEntries(entries);
                language.setEntryValues(entriesValues);
            }

            //Preferences
            SwitchPreference switchPreference = findPreference("enabled_notifications");
            // The summary reflects the stored flag, which defaults to true, so a fresh install
            // reads as activated.
            switchPreference.setSummary(getString(sharedPref.getBoolean("enabled_notifications", true)
                    ? R.string.notifications_activated : R.string.notifications_deactivated));

            // Returning false stops the library from persisting the value, so
            // onNotificationsToggled saves it and updates the switch itself.
            switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                onNotificationsToggled(switchPreference, preference, newValue);
                return false;
            });


            myPref = findPreference("meteo_city");
            Objects.requireNonNull(myPref).setSummary(sharedPref.getString("meteo_city",
                    "New-York, United States"));
            myPref.setOnPreferenceClickListener(preference -> {
                openMeteoDialog(preference);
                return false;
            });

            Preference purchase = findPreference("purchase");
            Preference plusVersion = findPreference("plus_version");

            // PURCHASED is read once here; the purchase, plus-version and colour listeners stay as
            // chosen until the fragment is recreated.
            if (MainActivity.PURCHASED) {

                purchase.setVisible(false);

                Objects.requireNonNull(plusVersion).setOnPreferenceClickListener(preference -> {
                    showPlusDialog(preference);
                    return false;
                });

                plusVersion.setVisible(true);

            } else purchase.setOnPreferenceClickListener(preference -> {
                openBilling(preference);
                return false;
            });

            Preference synchronize = findPreference("frequency_synchronize");
            synchronize.setOnPreferenceChangeListener((preference, newValue) -> {
                onSynchronizeChanged(preference, newValue);
                return false;
            });

            // One-shot flag: the confirmation snackbar appears once and the key is removed so the
            // next visit does not repeat it.
            if (sharedPref.getBoolean("change_color", false)) {
                ((MainActivity) requireContext()).snackBar(getString(R.string.color_changed),
                        R.color.valid, R.drawable.outline_done_24);
                sharedPref.edit().remove("change_color").apply();
            }

            Preference color = findPreference("accent_color");
            // The listener is picked at creation, so buyers get the colour sheet and others get
            // the pro dialog.
            color.setOnPreferenceClickListener(MainActivity.PURCHASED ? preference -> {
                ColorBottomSheet bottomSheetDialog = new ColorBottomSheet();
                bottomSheetDialog.show(getParentFragmentManager(), "ModalBottomSheetColors");
                return false;
            } : preference -> {
                showColorProDialog(preference);
                return false;
            });

            Preference cacheClear = findPreference("cache");
            cacheClear.setOnPreferenceClickListener(preference -> {
                clearCache(cacheClear, preference);
                return false;
            });

            // getExternalCacheDir() returns null when external storage is unavailable; getDirSize
            // counts that as 0 and throws only on an unlistable directory.
            long size = 0;
            size = size + getDirSize(context.getCacheDir());
            size = size + getDirSize(context.getExternalCacheDir());
            cacheClear.setSummary(getString(R.string.size) + " " + readableFileSize(size));

            Preference share = findPreference("share");
            share.setOnPreferenceClickListener(preference -> {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.let_me_recommend) +
                            "\nhttps://play.google.com/store/apps/details?id=com.example.app");
                    // Any failure to start the chooser is swallowed and the click has no effect.
                    startActivity(Intent.createChooser(shareIntent, "Home"));
                } catch (Exception e) {
                }
                return false;
            });

            // Navigation
            try {
                // Throws when the activity has no nav host with that id; the exception is printed
                // and navController stays null.
                navController =
                        Navigation.findNavController(requireActivity(),
                                R.id.nav_host_fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Preference activities_plugins_settings = findPreference("activities_plugins");
            activities_plugins_settings.setOnPreferenceClickListener(preference -> {
                showActivitiesPlugins(preference);
                return false;
            });

            Preference websites_plugins_settings = findPreference("websites_plugins");
            websites_plugins_settings.setOnPreferenceClickListener(preference -> {
                showWebsitesPlugins(preference);
                return false;
            });

            Preference shortcuts = findPreference("shortcuts");
            shortcuts.setOnPreferenceClickListener(preference -> {
                openShortcuts(preference);
                return false;
            });

            Preference suggest = findPreference("suggest");
            suggest.setOnPreferenceClickListener(preference -> {
                sendSuggestionEmail(preference);
                return false;
            });

            Preference version = findPreference("version");
            try {
                PackageInfo pInfo = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                // On NameNotFoundException the title keeps its XML value.
                version.setTitle(getString(R.string.version, pInfo.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public void onNotificationsToggled(SwitchPreference switchPreference, Preference preference, Object newValue) {
            // apply() updates the in-memory map at once, so the getBoolean below already sees
            // newValue.
            sharedPref.edit().putBoolean("enabled_notifications", (boolean) newValue).apply();
            switchPreference.setChecked((boolean) newValue);
            switchPreference.setSummary(getString(sharedPref.getBoolean("enabled_notifications",
                    true) ? R.string.notifications_activated :
                    R.string.notifications_deactivated));
        }

        public void openMeteoDialog(Preference preference) {
            MeteoHelper.showMeteoDialog(sharedPref, context, requireActivity(), null);
        }

        public void showPlusDialog(Preference preference) {
            AppHelper.showPlusUnlockedDialog(context, getActivity(), false);
        }

        public void openBilling(Preference preference) {
            startActivity(new Intent(context, BillingActivity.class));
        }

        public void onSynchronizeChanged(Preference preference, Object newValue) {
            // Saved manually because the change listener returns false; the summary shows the raw
            // stored value, not the list entry label.
            sharedPref.edit().putString("frequency_synchronize", newValue.toString()).apply();
            preference.setSummary(newValue.toString());
            AppHelper.setSynchronization(context, newValue.toString(), sharedPref);
        }

        public void showColorProDialog(Preference preference) {
            AppHelper.showProDialogNeeded(getActivity(), sharedPref,
                    getString(R.string.pro_needed_for_colour));
        }

        public void clearCache(Preference cacheClear, Preference preference) {
            if (!MainActivity.PURCHASED)
                AppHelper.showProDialogNeeded(getActivity(), sharedPref,
                        getString(R.string.pro_needed_for_colour));
            else {
                // Only reached when purchased; after deletion both cache directories are measured
                // again, so the summary shows whatever remains, including the external cache.
                deleteCache(context);
                ((MainActivity) context).snackBar(getString(R.string.cache_empty),
                        R.color.valid, R.drawable.outline_delete_24);
                long size = 0;
                size = size + getDirSize(context.getCacheDir());
                size = size + getDirSize(context.getExternalCacheDir());
                cacheClear.setSummary(getString(R.string.size) + " " + readableFileSize(size));
            }
        }

        public void showActivitiesPlugins(Preference preference) {
            // The group value is written before navigating; if navController is null it is still
            // written but nothing opens.
            sharedPref.edit().putString("group", "|0|").apply();
            if (navController != null)
                navController.navigate(R.id.nav_plugins);
        }

        public void showWebsitesPlugins(Preference preference) {
            sharedPref.edit().putString("group", "|1|").apply();
            if (navController != null)
                navController.navigate(R.id.nav_plugins);
        }

        public void openShortcuts(Preference preference) {
            if (!MainActivity.PURCHASED)
                AppHelper.showProDialogNeeded(getActivity(), sharedPref,
                        getString(R.string.pro_needed_to_create_shortcuts));
            else {
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces the container holding this fragment, and the back-stack entry makes
                // Back return to the settings list.
                fragmentTransaction.replace(R.id.settings, new ShortcutsFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        }

        public void sendSuggestionEmail(Preference preference) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email clients; the body is a
            // greeting followed by two blank lines.
            Intent i = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "suggestions@site.example", null));
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.have_suggestions));
            String body = context.getString(R.string.hello) + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(i, getString(R.string.choose_email_client)));
        }

        /**
         * Recursive byte total of regular files, 0 for a null dir. It throws if listFiles()
         * returns null, which happens when the directory cannot be read.
         */
        public long getDirSize(File dir) {
            long size = 0;
            if (dir == null) return size;
            for (File file : Objects.requireNonNull(dir.listFiles())) {
                if (file != null && file.isDirectory())
                    size += getDirSize(file);
                else if (file != null && file.isFile())
                    size += file.length();
            }
            return size;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preference hierarchy from XML
            setPreferencesFromResource(R.xml.preference_setting_app, rootKey);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Registered only between onResume and onPause, so changes made while the screen is
            // not resumed are not handled here.
            getPreferenceScreen().getSharedPreferences().
                    unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().
                    registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "language":
                    // Finishing and restarting the same intent recreates the activity so the new
                    // language takes effect.
                    Intent intent = requireActivity().getIntent();
                    requireActivity().finish();
                    startActivity(intent);
                    break;
                case "hide_tabs_title":
                    SwitchPreference title = findPreference("hide_tabs_title");
                    // Without a purchase the switch is forced back off, which persists false, and
                    // the pro dialog explains why.
                    if (!MainActivity.PURCHASED) {
                        //noinspection ConstantConditions
                        title.setChecked(false);
                        AppHelper.showProDialogNeeded(getActivity(), sharedPref,
                                getString(R.string.pro_needed_for_hide_title));
                    }
                    break;
                case "sp_search_engine":
                    ListPreference listPreference = findPreference("sp_search_engine");
                    String[] name = context.getResources().getStringArray(R.array
                            .setting_entries_search_engine);
                    // The stored string is an index into the entries array, e.g. "2" shows the
                    // third name; it defaults to "4", the fifth entry.
                    Objects.requireNonNull(listPreference).setSummary(name[Integer.parseInt(sharedPref.getString(
                            "sp_search_engine", "4"))]);
                    break;
            }
        }

        public String readableFileSize(long size) {
            // Zero or negative sizes skip the logarithm, which is undefined at 0.
            if (size <= 0) return "0 " + getString(R.string.kb);
            final String[] units = new String[]{getString(R.string.bytes),
                    context.getString(R.string.kb), context.getString(R.string.mb),
                    context.getString(R.string.gb), context.getString(R.string.tb)};
            // Counts how many powers of 1024 fit: for 1536, log10(1536)/log10(1024) is about 1.06,
            // truncated to 1, giving the kb unit.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            // Continuing 1536: 1536/1024 = 1.5, formatted as "1.5" with one optional decimal and
            // grouping separators; 500 bytes gives digitGroups 0 and "500".
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
                    digitGroups)) + " " + units[digitGroups];
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // onCreatePreferences runs inside onCreate, before onCreateView, so activity is set before
        // it is used there.
        activity = getActivity();
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The child list goes into R.id.settings through the activity's fragment manager, without
        // being added to the back stack.
        fragmentTransaction.replace(R.id.settings, new SettingsActions());
        fragmentTransaction.commit();
        try {
            navController = Navigation.findNavController(activity,
                    R.id.nav_host_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning a custom view replaces the list layout PreferenceFragmentCompat would inflate.
        activity.getWindow().setStatusBarColor(MainActivity.DEFAULT_STATUS_BAR_COLOR);
        root = inflater.inflate(R.layout.fragment_settings, container, false);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Records home as the back destination each time this view is created.
        sharedPref.edit().putInt("back_to", R.id.nav_home).apply();

        // Dark status-bar icons are requested only when "theme" is false; otherwise the flags are
        // cleared to 0.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                !sharedPref.getBoolean("theme", false) ?
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);

        ImageButton imv_back = root.findViewById(R.id.imv_back);
        settings_top_bar = root.findViewById(R.id.settings_top_bar);

        // Back goes to the home destination and does nothing if the NavController lookup failed.
        imv_back.setOnClickListener(v -> {
            if (navController != null)
                navController.navigate(R.id.nav_home);
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
    }
}
