package app.browser.core;

/**
 * One open tab of the browser screen (BrowserWebView implements it).
 */
public interface Tab {
    String getTitle();

    String getUrl();
}
