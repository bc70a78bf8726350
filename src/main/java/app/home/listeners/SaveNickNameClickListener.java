/*
 * Positive-button action of the nickname dialog: it saves the typed text under "nick_name" and
 * shows it in nickView.
 */
package app.home.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class SaveNickNameClickListener implements DialogInterface.OnClickListener {
  public final HomeFragment fragment;

  public final EditText input;

  public final TextView nickView;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String nickName = this.input.getText().toString();
    fragment.sharedPref.edit().putString("nick_name", nickName).apply();
    // Read back from the preferences; apply() has already updated memory, so an empty input shows
    // "" and your_name appears only when the key is missing.
    this.nickView.setText(fragment.sharedPref.getString("nick_name", fragment.getString(R.string.your_name)));
  }

  public SaveNickNameClickListener(HomeFragment fragment, EditText input, TextView nickView) {
    super();
    this.fragment = fragment;
    this.input = input;
    this.nickView = nickView;
  }
}
