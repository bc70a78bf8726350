/*
 * Editor action listener for the URL input that treats the keyboard's Done action as a tap on the
 * submit button, then hides the keyboard.
 */
package app.feeds.list;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.AppHelper;

public final class ImeSubmitListener implements TextView.OnEditorActionListener {
    public ImeSubmitListener(RssFragment rssFragment, ImageButton imageButton) {
        super();
        this.fragment = rssFragment;
        this.submitButton = imageButton;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.submitButton.performClick();
            AppHelper.hideKeyboard(this.fragment.activity);
            handled = true;
        }
        // Returning true consumes Done; other actions return false, so the default IME handling
        // still runs for them.
        return handled;
    }

    public final RssFragment fragment;
    public final ImageButton submitButton;
}
