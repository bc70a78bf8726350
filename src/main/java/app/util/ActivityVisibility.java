package app.util;

/**
 * Remembers whether the main screen is in the foreground, so a background sync only notifies when
 * it is not.
 */
public final class ActivityVisibility {
    /**
     * Static, so it holds for the whole process and starts false in a new one.
     */
    private static boolean isVisible;

    public static void setIsVisible(boolean visible) {
        isVisible = visible;
    }

    public static boolean getIsVisible() {
        return isVisible;
    }
}
