/*
 * Lists and removes the sites that have a desktop-mode preference, reading the default
 * SharedPreferences directly. Any preference key ending in "_desktop" counts, whatever its value.
 */
package app.browser.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sites shown in desktop mode, kept as the "<domain>_desktop" preferences the page menu
 * writes.
 */
public class DomainStore {

    private static final String SUFFIX = "_desktop";
    private final SharedPreferences sharedPref;

    public DomainStore(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The domain is the key minus its suffix: "example.com_desktop" gives "example.com". The list
     * is sorted alphabetically, and with no matching keys it is empty.
     */
    public List<String> getDomains() {
        List<String> domains = new ArrayList<>();
        for (String key : sharedPref.getAll().keySet()) {
            if (key.endsWith(SUFFIX)) domains.add(key.substring(0, key.length() - SUFFIX.length()));
        }
        Collections.sort(domains);
        return domains;
    }

    public void removeDomain(String domain) {
        // apply() writes asynchronously, so an immediate getDomains may briefly still list the
        // domain.
        sharedPref.edit().remove(domain + SUFFIX).apply();
    }
}
