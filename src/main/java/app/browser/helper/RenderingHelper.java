/*
 * Turns forced dark rendering of web content on or off from a boolean preference. WebViews without
 * the FORCE_DARK feature are left unchanged.
 */
package app.browser.helper;

import android.content.Context;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

/**
 * Applies the "sp_invert" preference (dark rendering of pages) to a web view.
 */
public final class RenderingHelper {

    private RenderingHelper() {
    }

    public static void initRendering(WebView webView, Context context) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // A missing preference counts as false, so pages render normally by default.
            boolean invert = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sp_invert", false);
            WebSettingsCompat.setForceDark(webView.getSettings(),
                    invert ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
        }
    }
}
