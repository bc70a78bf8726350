/*
 * Runs the last onboarding page. Creating its view writes the app's default settings, inserts
 * plugins and schedules synchronization. The get-started button then seeds default feeds,
 * synchronizes and, after a five-second loading screen, opens MainActivity. sharedPref, context
 * and the two layout fields are set in onCreateView and read later by startSetup and
 * finishOnboarding, so those methods rely on the view having been created. Seeded feeds use the
 * same name&spliters;url&spliters;description&delimiters; entry format the feed picker reads.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.db.FeedDatabase;
import app.util.AppHelper;

import com.google.android.material.button.MaterialButton;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.plugins.PluginsFragment;

import java.util.Locale;

public class OutroFragment extends Fragment {

    public SharedPreferences sharedPref;
    public LinearLayout content_loader;
    public LinearLayout onboarding_outro;
    public Context context;

    /**
     * Called from the delayed handler. The activity is finished before MainActivity is launched,
     * and the launch is skipped when the fragment is no longer attached, since
     * Fragment.startActivity throws when detached. first_launched is written after the try block,
     * so it is set even when the launch fails.
     */
    private void finishOnboarding(Activity activity) {
        content_loader.setVisibility(View.GONE);
        try {
            activity.finish();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            if (isAdded()) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
        sharedPref.edit().putBoolean("first_launched", true).apply();
    }

    /**
     * Seeds two locale-dependent default feeds only when the saved list is empty, so feeds picked
     * earlier in onboarding are kept. Synchronization then runs before the loader appears.
     */
    private void startSetup(Activity activity, View rootView) {
        // Default feeds
        boolean noFeeds = sharedPref.getString("rss_feeds", "").isEmpty();

        if (noFeeds) {
            if (Locale.getDefault().getLanguage().equals("fr")) {
                sharedPref.edit().putString("rss_feeds",
                                "Clubic.com&spliters;https://www.clubic.com/feed/news.rss&spliters;clubic.com&delimiters;" +
                                        "Allociné actualités&spliters;http://rss.allocine.fr/ac/actualites/cine&spliters;allocine.fr&delimiters;")
                        .apply();
            } else {
                sharedPref.edit().putString("rss_feeds",
                                "NY Post&spliters;https://nypost.com/feed/&spliters;New York Post is your source for breaking news&delimiters;" +
                                        "Theverge.com&spliters;https://www.theverge.com/google/rss/index.xml&spliters;Theverge.com&delimiters;")
                        .apply();
            }
        }

        // Synchronize
        AppHelper.synchronize(sharedPref, context);

        onboarding_outro.setVisibility(View.GONE);
        content_loader.setVisibility(View.VISIBLE);
        // The no-argument Handler binds to the calling thread's looper, the main thread for a
        // click. finishOnboarding runs five seconds later with the activity captured at view
        // creation.
        new Handler().postDelayed(() -> finishOnboarding(activity), 5000L);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_outro, container, false);
        FragmentActivity activity = getActivity();

        // Loader
        content_loader = rootView.findViewById(R.id.content_loader);
        onboarding_outro = rootView.findViewById(R.id.onboarding_outro);

        // Init Context
        context = getActivity();
        // This is the same default preference store the feed picker writes. The defaults below
        // replace whatever those keys already hold each time this view is created.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The feed database stays open while plugins are inserted and synchronization is
        // scheduled, and is closed before the button is wired.
        FeedDatabase database = new FeedDatabase(context);
        database.open();
        // Insert Plugins
        PluginsFragment.insertPlugins(context);
        // Default Prefs
        //view only week (default)
        sharedPref.edit()
                .putString("period", getString(R.string.since_week)).putString("sp_search_engine", "4").putBoolean("fab", true)
                .putBoolean("sp_javascript", true).putBoolean("save_tab", true)
                .putBoolean("default_browser_9", true).putBoolean("default_browser_10", true)
                .putBoolean("default_browser_11", true).putBoolean("default_browser_12", true)
                .putBoolean("default_browser_13", true)
                .putBoolean("enabled_notifications", true)
                .putInt("accent_color", Color.RED)
                .putString("frequency_synchronize", getString(R.string.third_a_day))
                .apply();

        // Default weatherCity
        if (Locale.getDefault().getLanguage().equals("fr")) {
            sharedPref.edit().putString("meteo_city", "Paris, France").apply();
        } else {
            sharedPref.edit().putString("meteo_city", "New-York, United States").apply();
        }
        // Applied after the frequency preference above is stored, whose interval it takes.
        AppHelper.setSynchronization(context, null, sharedPref);
        database.close();

        MaterialButton getStartedBtn = rootView.findViewById(R.id.btn_get_started);
        // activity, captured when the view was created, is the one the delayed step finishes.
        getStartedBtn.setOnClickListener(v -> startSetup(activity, v));
        return rootView;
    }
}
