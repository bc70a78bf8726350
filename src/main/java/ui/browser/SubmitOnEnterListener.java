/*
 * Turns the keyboard's next action in a text field into a click on the given image, so the image's
 * own click listener runs the submit.
 */
package ui.browser;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

public final class SubmitOnEnterListener implements TextView.OnEditorActionListener {
  public final ImageView imageView;

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // the keyboard's "next" action acts like a click on the image
    boolean handled;
    // Returning true consumes the action; any other action id returns false, so the field's
    // default handling goes on.
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      this.imageView.performClick();
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  public SubmitOnEnterListener(ImageView imageView) {
    super();
    this.imageView = imageView;
  }
}
