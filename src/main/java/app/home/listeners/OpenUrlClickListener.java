/*
 * Opens the stored url with an ACTION_VIEW intent through the fragment's context, so the system
 * picks the app.
 */
package app.home.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenUrlClickListener implements View.OnClickListener {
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

  public OpenUrlClickListener(HomeFragment fragment, String url) {
    super();
    this.fragment = fragment;
    this.url = url;
  }
}
