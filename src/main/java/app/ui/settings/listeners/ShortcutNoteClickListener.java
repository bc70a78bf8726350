/*
 * On click, requests a shortcut that opens ShortcutAddNoteActivity, built by
 * ShortcutBrowserActivity.vCreateShortcutByActivityClass from the fragment's context, a fixed id
 * string, the localized add-a-note label and its drawable.
 */
package app.ui.settings.listeners;

import android.view.View;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.shortcuts.ShortcutAddNoteActivity;
import fr.dalrovel.feedup.shortcuts.ShortcutBrowserActivity;

public final class ShortcutNoteClickListener implements View.OnClickListener {
    public final ShortcutsFragment fragment;

    public ShortcutNoteClickListener(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The id string differs from the one the browser shortcut passes, and the context comes
        // from the field ShortcutsFragment fills in onCreateView.
        ShortcutBrowserActivity.vCreateShortcutByActivityClass(
                fragment.context,
                "05",
                ShortcutAddNoteActivity.class,
                fragment.getString(R.string.add_a_note),
                R.drawable.shortcut_add_note
        );
    }
}
