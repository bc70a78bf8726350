/*
 * On click, starts BillingActivity with the fragment's activity as the intent context; no
 * preferences or arguments are passed along.
 */
package app.home.listeners;

import android.content.Intent;
import android.view.View;

import fr.dalrovel.feedup.BillingActivity;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class OpenBillingClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    fragment.startActivity(new Intent(fragment.activity, BillingActivity.class));
  }

  public OpenBillingClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
