/*
 * Opens the stored url with an ACTION_VIEW intent, so the system picks the app that handles it.
 */
package app.home.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenLinkClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  /**
   * Parsed only at click time; if no app can handle ACTION_VIEW for it, startActivity throws
   * ActivityNotFoundException.
   */
  public final String url;

  @Override
  public final void onClick(View view) {
    this.fragment.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
  }

  public OpenLinkClickListener(HomeFragment fragment, String url) {
    super();
    this.fragment = fragment;
    this.url = url;
  }
}
