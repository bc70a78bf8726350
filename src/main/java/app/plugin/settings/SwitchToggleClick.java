/*
 * Flips a switch from its current on-screen state; unlike GalleryToggleClick, it ignores stored
 * preferences.
 */
package app.plugin.settings;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchToggleClick implements View.OnClickListener {
    public final SwitchCompat toggle;

    @Override
    public final void onClick(View view) {
        SwitchCompat switchCompat = this.toggle;
        switchCompat.setChecked(!switchCompat.isChecked());
    }

    public SwitchToggleClick(SwitchCompat switchCompat) {
        this.toggle = switchCompat;
    }
}
