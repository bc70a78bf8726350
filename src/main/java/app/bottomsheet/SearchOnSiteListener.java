/*
 * Asks the hosting BrowserActivity to search within the site, then dismisses the WebViewSheet.
 */
package app.bottomsheet;

import android.view.View;

import fr.dalrovel.feedup.browser.activity.BrowserActivity;

public final class SearchOnSiteListener implements View.OnClickListener {
   public final WebViewSheet fragment;

   public SearchOnSiteListener(WebViewSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ((BrowserActivity)fragment.context).searchOnSite();
      fragment.dismiss();
   }
}
