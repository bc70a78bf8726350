/*
 * Starts free-form speech recognition through the fragment's openSomeActivityForResult;
 * VoiceSearchResultCallback handles what it returns.
 */
package app.home.listeners;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Toast;

import fr.dalrovel.feedup.R;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class VoiceSearchClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    try {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      // The free-form model suits spoken search queries rather than short commands.
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      fragment.openSomeActivityForResult(intent);
    } catch (Exception e) {
      Toast.makeText(fragment.context, fragment.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  public VoiceSearchClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
