package app.browser.core;

/**
 * What a tab list row asks of the browser screen.
 */
public interface BrowserController {
    void removeTab(Tab tab);

    void hideTabView();

    void showTab(Tab tab);
}
