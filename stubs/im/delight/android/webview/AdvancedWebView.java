/*
 * Stand-in for the AdvancedWebView library class, which no registry serves. Written from the
 * app's callers (OwnBrowser, BrowserFragment, WebViewSheet, MainActivity): a WebView that reports
 * page, error and external link events to one Listener, with mixed content and desktop mode
 * switches. Only the members the app calls are here.
 */
package im.delight.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64; rv:92.0) Gecko/20100101 Firefox/92.0";

    private Listener listener;
    // a client set by the app still gets the page events after the listener
    private WebViewClient customClient;
    private String mobileUserAgent;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // the plugin sites need scripts and DOM storage
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        super.setWebViewClient(new ListenerClient());
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setDesktopMode(boolean enabled) {
        WebSettings settings = getSettings();
        if (enabled && !DESKTOP_USER_AGENT.equals(settings.getUserAgentString())) {
            mobileUserAgent = settings.getUserAgentString();
            settings.setUserAgentString(DESKTOP_USER_AGENT);
        } else if (!enabled && DESKTOP_USER_AGENT.equals(settings.getUserAgentString())) {
            settings.setUserAgentString(mobileUserAgent);
        }
        settings.setUseWideViewPort(enabled);
        settings.setLoadWithOverviewMode(enabled);
    }

    private class ListenerClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            if (customClient != null) customClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            if (customClient != null) customClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // only a failure of the page itself is reported, not of its images or scripts
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
            if (customClient != null) customClient.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (listener != null && !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                listener.onExternalPageRequest(uri.toString());
            }
            return customClient != null && customClient.shouldOverrideUrlLoading(view, request);
        }
    }
}
