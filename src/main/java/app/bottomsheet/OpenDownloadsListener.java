/*
 * Opens the system downloads screen through the VIEW_DOWNLOADS intent action, then dismisses the
 * WebViewSheet.
 */
package app.bottomsheet;

import android.content.Intent;
import android.view.View;

public final class OpenDownloadsListener implements View.OnClickListener {
   public final WebViewSheet fragment;

   public OpenDownloadsListener(WebViewSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      fragment.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
      fragment.dismiss();
   }
}
