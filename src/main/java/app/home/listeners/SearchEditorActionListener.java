/*
 * Runs a web search from the home search field: the keyboard's next action hides the keyboard,
 * wraps the typed text through BrowserDataManager.queryWrapper, opens the result with ACTION_VIEW
 * and clears the field.
 */
package app.home.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.browser.helper.BrowserDataManager;
import app.util.AppHelper;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  public final HomeFragment fragment;

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled;
    // Only IME_ACTION_NEXT is handled; other actions return false and fall through to the field's
    // default handling.
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      AppHelper.hideKeyboard(fragment.activity);
      fragment.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse(BrowserDataManager.queryWrapper(fragment.context, fragment.engineSearch.getText().toString()))));
      // Cleared after the intent is built, because the query text is read from this same field.
      fragment.engineSearch.setText("");
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  public SearchEditorActionListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
