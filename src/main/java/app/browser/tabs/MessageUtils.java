/*
 * Shows a string resource as a short toast.
 */
package app.browser.tabs;

import android.content.Context;
import android.widget.Toast;

public final class MessageUtils {

    private MessageUtils() {
    }

    public static void show(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
