package app.browser.database;

/**
 * One visited page (history) or saved page (bookmark). tabId is the website tab (plugin) id the
 * page was visited in, or "" outside the website tabs.
 */
public class BookmarkEntry {

    private final String title;
    private final String url;
    private final String tabId;
    private final long time;
    private final int ordinal;
    private final int type;
    private final boolean desktopMode;
    private final boolean javaScript;
    private final boolean domStorage;
    private final long extra;

    public BookmarkEntry(String title, String url, String tabId, long time, int ordinal, int type,
            boolean desktopMode, boolean javaScript, boolean domStorage, long extra) {
        this.title = title;
        this.url = url;
        this.tabId = tabId;
        this.time = time;
        this.ordinal = ordinal;
        this.type = type;
        this.desktopMode = desktopMode;
        this.javaScript = javaScript;
        this.domStorage = domStorage;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public String getTabId() {
        return tabId;
    }

    /**
     * Time in epoch milliseconds, stored in the date column and shown by HistoryAdapter.
     */
    public long getTime() {
        return time;
    }
}
