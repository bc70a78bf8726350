/*
 * Opens the settings screen from the sheet's hosting activity and then closes the sheet; the
 * intent is started through the fragment before dismiss() tears the sheet down.
 */
package app.bottomsheet;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.browser.activity.Settings_Activity;

public final class SettingsClickListener implements View.OnClickListener {

    public final WebViewSheet sheet;

    public SettingsClickListener(WebViewSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        sheet.startActivity(new Intent(sheet.requireActivity(), Settings_Activity.class));
        sheet.dismiss();
    }
}
