/*
 * Shows a themed dialog for editing the nickname saved under the "nick_name" preference. The text
 * field is filled with the saved value and holds at most 17 characters. Cancel only closes the
 * dialog, and Submit passes the field and nickView to SaveNickNameClickListener, which stores the
 * text and shows it.
 */
package app.home.listeners;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.dalrovel.feedup.R;
import app.util.AppHelper;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class NickNameDialogClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  public final TextView nickView;

  @Override
  public final void onClick(View view) {
    View dialogView = fragment.activity.getLayoutInflater().inflate(R.layout.dialog_link, null);
    // A true "theme" preference selects the dark dialog style; a missing key reads as false, which
    // gives the light style.
    int theme = fragment.sharedPref.getBoolean("theme", false) ? R.style.AlertDialogCustomDark : R.style.AlertDialogCustom;
    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context, theme);
    builder.setTitle(R.string.add_your_nick_name);
    builder.setView(dialogView);
    EditText input = dialogView.findViewById(R.id.url);
    // The filter is set before the saved name is loaded, so a stored value longer than 17
    // characters is cut to 17 here.
    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
    ((TextView) dialogView.findViewById(R.id.subtext_example)).setText(R.string.jason);
    input.setText(fragment.sharedPref.getString("nick_name", ""));
    input.requestFocus();
    AppHelper.showKeyboard(fragment.context, input);
    builder.setNegativeButton(R.string.cancel, CloseDialogClickListener.INSTANCE);
    builder.setPositiveButton(R.string.submit, new SaveNickNameClickListener(fragment, input, nickView));
    builder.show();
  }

  public NickNameDialogClickListener(HomeFragment fragment, TextView nickView) {
    super();
    this.fragment = fragment;
    this.nickView = nickView;
  }
}
