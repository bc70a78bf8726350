/*
 * Starts final setup when the outro button is pressed. It seeds two default feeds if none are
 * saved, synchronizes through AppHelper, swaps the outro view for a loader and schedules
 * FinishOnboardingRunnable five seconds later.
 */
package app.onboarding;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.util.AppHelper;

import java.util.Locale;

public final class StartSetupListener implements View.OnClickListener {
    public final Activity activity;
    public final OutroFragment setupFragment;

    @Override
    public final void onClick(View view) {
        // Seed default feeds for the user's language when none are saved yet
        if (this.setupFragment.sharedPref.getString("rss_feeds", "").isEmpty()) {
            SharedPreferences.Editor editor;
            String feeds;
            if (Locale.getDefault().getLanguage().equals("fr")) {
                editor = this.setupFragment.sharedPref.edit();
                // Each entry ends in "&delimiters;" and splits into a name, a URL and a third
                // field on "&spliters;". The French pair is chosen by the language code alone.
                feeds = "Clubic.com&spliters;https://www.clubic.com/feed/news.rss&spliters;clubic.com&delimiters;Allocin\u00e9 actualit\u00e9s&spliters;http://rss.allocine.fr/ac/actualites/cine&spliters;allocine.fr&delimiters;";
            } else {
                editor = this.setupFragment.sharedPref.edit();
                feeds = "NY Post&spliters;https://nypost.com/feed/&spliters;New York Post is your source for breaking news&delimiters;Theverge.com&spliters;https://www.theverge.com/google/rss/index.xml&spliters;Theverge.com&delimiters;";
            }
            // apply() updates the in-memory preferences at once, so the synchronize call below
            // already sees the seeded feeds.
            editor.putString("rss_feeds", feeds).apply();
        }
        AppHelper.synchronize(this.setupFragment.sharedPref, this.setupFragment.context);
        this.setupFragment.onboarding_outro.setVisibility(View.GONE);
        this.setupFragment.content_loader.setVisibility(View.VISIBLE);
        // The Handler binds to the Looper of the thread handling the click, which is the UI
        // thread, so the runnable runs there after 5000 ms.
        new Handler().postDelayed(new FinishOnboardingRunnable(this.setupFragment, this.activity), 5000L);
    }

    public StartSetupListener(OutroFragment outroFragment, Activity activity) {
        this.setupFragment = outroFragment;
        this.activity = activity;
    }
}
