/*
 * Shows the HomeBottomSheet in the parent fragment manager, giving it the fragment's activity for
 * both constructor arguments.
 */
package app.home.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.bottomsheet.HomeBottomSheet;
import fr.dalrovel.feedup.ui.home.HomeFragment;

public final class ShowAddSheetClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  @Override
  public final void onClick(View view) {
    FragmentActivity activity = fragment.activity;
    // The tag "ModalBottomSheetAdd" names this sheet in the fragment manager, so it can be looked
    // up later.
    new HomeBottomSheet(activity, activity).show(fragment.getParentFragmentManager(), "ModalBottomSheetAdd");
  }

  public ShowAddSheetClickListener(HomeFragment fragment) {
    super();
    this.fragment = fragment;
  }
}
