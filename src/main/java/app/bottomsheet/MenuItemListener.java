/*
 * Forwards a popup menu click, together with the list title the menu was built for, to the sheet's
 * handleMenuItem and returns what that method reports as handled.
 */
package app.bottomsheet;

import android.view.MenuItem;

public final class MenuItemListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    public final WebViewSheet sheet;
    public final String title;

    public MenuItemListener(WebViewSheet sheet, String title) {
        this.sheet = sheet;
        this.title = title;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.sheet.handleMenuItem(this.title, menuItem);
    }
}
