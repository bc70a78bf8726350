/*
 * Asks the owning PeriodBottomSheet to open its calendar, then dismisses that sheet.
 */
package app.bottomsheet;

import android.view.View;

public final class CalendarClickListener implements View.OnClickListener {
   public final PeriodBottomSheet fragment;

   public CalendarClickListener(PeriodBottomSheet fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      fragment.OpenCalendar();
      fragment.dismiss();
   }
}
