/*
 * Opens the legal notice web page in whichever app handles ACTION_VIEW, choosing the French or
 * English page from the default locale at the moment of the tap.
 */
package app.ui.settings.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

import java.util.Locale;
import java.util.Objects;

public final class LegalNoticeClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public LegalNoticeClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Objects.requireNonNull(actions);
        String url;
        // getLanguage yields only the lowercase language code, so fr_FR and fr_CA both give "fr"
        // and get the French page, while de_DE gives "de" and gets the English one.
        String currentLanguage = Locale.getDefault().getLanguage();
        url = currentLanguage.equals("fr") ?
                "https://www.newsreader.example/a-propos/article/mentions-legales?lang=fr" :
                "https://www.newsreader.example/a-propos/article/legal-terms?lang=en";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No exception is caught here, so an ActivityNotFoundException from startActivity reaches
        // the caller.
        actions.startActivity(intent);
        return false;
    }
}
