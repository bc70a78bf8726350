/*
 * Reveals an expanded layout in place of a collapsed one when clicked.
 */
package app.bottomsheet;

import android.view.View;
import android.widget.LinearLayout;

public final class ToggleLayoutListener implements View.OnClickListener {
   public final LinearLayout collapsedLayout;

   public final LinearLayout expandedLayout;

   public ToggleLayoutListener(LinearLayout collapsedLayout, LinearLayout expandedLayout) {
      this.collapsedLayout = collapsedLayout;
      this.expandedLayout = expandedLayout;
   }

   @Override
   public final void onClick(View view) {
      // The change is one-way: nothing in this class hides the expanded layout again.
      collapsedLayout.setVisibility(View.GONE);
      expandedLayout.setVisibility(View.VISIBLE);
   }
}
