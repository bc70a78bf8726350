/*
 * On click, creates a shortcut that opens ShortcutBrowserActivity through
 * vCreateShortcutByActivityClass, using the fragment's context, a fixed id string, the localized
 * browser label and the browser shortcut drawable.
 */
package app.ui.settings.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.shortcuts.ShortcutBrowserActivity;

public final class ShortcutBrowserClickListener implements View.OnClickListener {
    public final ShortcutsFragment fragment;

    public ShortcutBrowserClickListener(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // fragment.context is assigned in ShortcutsFragment.onCreateView before this listener is
        // attached, so it is set by the time a click arrives.
        ShortcutBrowserActivity.vCreateShortcutByActivityClass(
                fragment.context,
                "2",
                ShortcutBrowserActivity.class,
                fragment.getString(R.string.browser),
                R.drawable.shortcut_browser
        );
    }
}
