/*
 * Builds one row of the tab list for a Tab and sends its clicks to the BrowserController. A long
 * press and the close button both remove the tab. activate and deactivate change what a plain
 * click does: on the current tab it hides the tab view, and on any other tab it switches to that
 * tab and dismisses the preview dialog.
 */
package app.browser.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.browser.core.BrowserController;
import app.browser.core.Tab;

import fr.dalrovel.feedup.R;

public class TabItemView {

    private final Context context;
    private final Tab tabController;
    /**
     * This field is not final because setBrowserController can replace it. The listeners read the
     * field at click time, so they use the new controller after a swap.
     */
    private BrowserController browserController;
    private final AlertDialog previewDialog;

    private View tabView;
    private ImageView tabClose;
    private TextView tabTitle;

    public boolean onTabLongClick(View v) {
        browserController.removeTab(tabController);
        return true;
    }

    public TabItemView(Context context, Tab tabController, BrowserController browserController, AlertDialog previewDialog) {
        this.context = context;
        this.tabController = tabController;
        this.browserController = browserController;
        this.previewDialog = previewDialog;
        initUI();
    }

    /**
     * The row is inflated without a parent, so layout params from its root are not applied; the
     * lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        tabView = LayoutInflater.from(context).inflate(R.layout.item_icon_right, null, false);
        tabView.setOnLongClickListener(this::onTabLongClick);
        tabClose = tabView.findViewById(R.id.whitelist_item_cancel);
        tabClose.setVisibility(View.VISIBLE);
        tabClose.setOnClickListener(v -> browserController.removeTab(tabController));
        tabTitle = tabView.findViewById(R.id.whitelist_item_domain);
    }

    /**
     * A plain click does nothing until activate or deactivate has been called after construction;
     * only a long press and the close button respond before that.
     */
    public void activate() {
        tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tabClose.setImageResource(R.drawable.outline_close_24);
        tabView.setOnClickListener(v -> browserController.hideTabView());
    }

    public void deactivate() {
        tabTitle.setTypeface(Typeface.DEFAULT);
        tabClose.setImageResource(R.drawable.outline_close_24);
        tabView.setOnClickListener(v -> {
            browserController.showTab(tabController);
            previewDialog.dismiss();
        });
    }

    public View getTabView() {
        return tabView;
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    public void setTabTitle(String title) {
        tabTitle.setText(title);
    }
}
