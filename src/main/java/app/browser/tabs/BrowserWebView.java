package app.browser.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.browser.core.Tab;

/**
 * A tab of the browser screen: a web view that switches between the mobile and a desktop user
 * agent.
 */
public class BrowserWebView extends WebView implements Tab {

    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64; rv:92.0) Gecko/20100101 Firefox/92.0";

    private boolean desktopMode;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDesktopMode() {
        return desktopMode;
    }

    /**
     * Each call flips the mode; with reload the current page loads again under the new user agent.
     */
    public void toggleDesktopMode(boolean reload) {
        desktopMode = !desktopMode;
        WebSettings settings = getSettings();
        // null gives the web view's own (mobile) user agent back
        settings.setUserAgentString(desktopMode ? DESKTOP_USER_AGENT : null);
        // Wide viewport and overview mode lay the page out at desktop width, zoomed out to fit the
        // screen.
        settings.setUseWideViewPort(desktopMode);
        settings.setLoadWithOverviewMode(desktopMode);
        if (reload) reload();
    }
}
