/*
 * Handles the speech recognizer's reply: on RESULT_OK it takes the first recognized phrase, wraps
 * it through BrowserDataManager.queryWrapper and opens the result with ACTION_VIEW.
 */
package app.home.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.browser.helper.BrowserDataManager;
import fr.dalrovel.feedup.ui.home.HomeFragment;

import java.util.List;

public final class VoiceSearchResultCallback implements ActivityResultCallback<ActivityResult> {
  public final HomeFragment fragment;

  @Override
  public final void onActivityResult(ActivityResult result) {
    // Cancelled or failed recognitions return without opening anything.
    if (result.getResultCode() == Activity.RESULT_OK) {
      List list = null;
      Intent data = result.getData();
      // data can be null even on RESULT_OK; list then stays null and nothing is opened.
      if (data != null) {
        list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      }
      // An empty result list is skipped too; index 0 is read only when at least one result exists.
      if (list != null && !list.isEmpty()) {
        // search for the best match of the speech recognizer
        String spokenText = (String) list.get(0);
        fragment.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse(BrowserDataManager.queryWrapper(fragment.context, spokenText))));
      }
    }
  }

  public VoiceSearchResultCallback(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
