/*
 * Opens a new ColorBottomSheet on each tap of the preference, shown through the fragment manager
 * that actions returns from getParentFragmentManager.
 */
package app.ui.settings.listeners;

import androidx.preference.Preference;

import app.bottomsheet.ColorBottomSheet;

import fr.dalrovel.feedup.ui.settings.SettingsFragment.SettingsActions;

import java.util.Objects;

public final class ColorsSheetClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActions actions;

    public ColorsSheetClickListener(SettingsActions actions) {
        this.actions = actions;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Throws NullPointerException before any sheet is built if no SettingsActions was
        // supplied.
        Objects.requireNonNull(actions);
        ColorBottomSheet colorBottomSheet = new ColorBottomSheet();
        // The tag names the sheet in the fragment manager; repeated taps create and show further
        // sheets under that same tag.
        colorBottomSheet.show(actions.getParentFragmentManager(), "ModalBottomSheetColors");
        return false;
    }
}
