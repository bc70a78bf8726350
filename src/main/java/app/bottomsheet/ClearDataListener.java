/*
 * Clears browser bookmarks or history, choosing by whether the stored title equals the localized
 * bookmarks or history album title; a title that matches neither clears nothing.
 */
package app.bottomsheet;

import android.content.DialogInterface;

import app.browser.helper.BrowserDataManager;

import fr.dalrovel.feedup.R;

public final class ClearDataListener implements DialogInterface.OnClickListener {
   public final WebViewSheet fragment;

   public final String title;

   public ClearDataListener(WebViewSheet fragment, String title) {
      this.fragment = fragment;
      this.title = title;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Titles are compared with resource strings at click time, so the caller must pass exactly
      // the same localized text.
      if (title.equals(fragment.getString(R.string.album_title_bookmarks))) {
         BrowserDataManager.clearBookmark(fragment.context);
      } else if (title.equals(fragment.getString(R.string.album_title_history))) {
         BrowserDataManager.clearHistory(fragment.context);
      }

   }
}
