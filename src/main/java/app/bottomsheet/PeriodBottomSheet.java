/*
 * Lets the user filter the feed by period: the last week, today, yesterday or a custom date range.
 * The choice is saved in the default shared preferences under "period", and AppHelper is then
 * asked to refresh the activity's fragment. The stored value is the localized label string, and
 * onCreateView compares it against those same labels to show a check mark next to the current
 * choice. A custom range goes through a Material range picker, and confirming it also writes the
 * range bounds as epoch milliseconds and as start-of-day and end-of-day timestamp strings.
 */
package app.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import app.util.AppHelper;

import fr.dalrovel.feedup.R;

import java.util.Calendar;
import java.util.Locale;

/** Period filter layout **/

public class PeriodBottomSheet extends BottomSheetDialogFragment {

    private final Activity activity;
    private final Context context;
    private SharedPreferences sharedPref;

    public PeriodBottomSheet(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bottom_sheet_period, container, false);

        LinearLayout filterWeek = v.findViewById(R.id.filter_week);
        LinearLayout filterToday = v.findViewById(R.id.filter_today);
        LinearLayout filterYesterday = v.findViewById(R.id.filter_yesterday);
        LinearLayout filterDateRange = v.findViewById(R.id.filter_date_range);

        TextView subtitleWeek = v.findViewById(R.id.subtitle_week);
        TextView subtitleToday = v.findViewById(R.id.subtitle_today);
        TextView subtitleYesterday = v.findViewById(R.id.subtitle_yesterday);
        TextView subtitleDateRange = v.findViewById(R.id.subtitle_date_range);

        ImageView weekChecked = v.findViewById(R.id.week_checked);
        ImageView todayChecked = v.findViewById(R.id.today_checked);
        ImageView yesterdayChecked = v.findViewById(R.id.yesterday_checked);
        ImageView dateRangeChecked = v.findViewById(R.id.date_range_checked);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The default is the since_week label, so a missing preference checks the week row. Any
        // stored value matching none of the three fixed labels, including the date_range label,
        // checks the range row.
        if (sharedPref.getString("period", getString(R.string.since_week)).equals(getString(R.string.since_week))) {
            weekChecked.setVisibility(View.VISIBLE);
        }
        else if (sharedPref.getString("period", getString(R.string.since_week)).equals(getString(R.string.today_activity))) {
            todayChecked.setVisibility(View.VISIBLE);
        }
        else if (sharedPref.getString("period", getString(R.string.since_week)).equals(getString(R.string.yesterday_activity))) {
            yesterdayChecked.setVisibility(View.VISIBLE);
        }
        else {
            dateRangeChecked.setVisibility(View.VISIBLE);
        }

        // The pattern is the full weekday, the short month and the day of the month; the French
        // locale puts the day before the month.
        String dateFormat = "EEEE, MMM d";

        if (Locale.getDefault().getLanguage().equals("fr")) {
            dateFormat = "EEEE d MMM";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar c = Calendar.getInstance();

        // One day is 1000*60*60*24 = 86,400,000 ms, and seven days are 604,800,000 ms. That value
        // still fits in an int before it is subtracted from the long current time. Yesterday below
        // uses a single 86,400,000 ms step.
        Long sevenDays = (System.currentTimeMillis() - (((1000 * 60 * 60 * 24)) * 7));
        String mPeriodWeek = getString(R.string.from) + " " + sdf.format(sevenDays) + " " + getString(R.string.to_today);
        String mPeriodToday = sdf.format(c.getTime());
        String mPeriodYesterday = sdf.format(System.currentTimeMillis() - (1000 * 60 * 60 * 24));

        subtitleWeek.setText(mPeriodWeek);
        subtitleToday.setText(mPeriodToday);
        subtitleYesterday.setText(mPeriodYesterday);
        subtitleDateRange.setText(getText(R.string.choose_date_range));

        c.add(Calendar.DATE, -1);

        // Each fixed filter writes its label, refreshes the activity's fragment and closes the
        // sheet.
        filterWeek.setOnClickListener(v1 -> {
            sharedPref.edit().putString("period", getString(R.string.since_week)).apply();
            AppHelper.refreshFragment(activity);
            dismiss();
        });

        filterToday.setOnClickListener(v12 -> {
            sharedPref.edit().putString("period", getString(R.string.today_activity)).apply();
            AppHelper.refreshFragment(activity);
            dismiss();
        });

        filterYesterday.setOnClickListener(v13 -> {
            sharedPref.edit().putString("period", getString(R.string.yesterday_activity)).apply();
            AppHelper.refreshFragment(activity);
            dismiss();
        });

        filterDateRange.setOnClickListener(v14 -> {
            // The picker is shown through the activity's fragment manager, so it stays on screen
            // after this sheet is dismissed right after.
            OpenCalendar();
            dismiss();
        });

        return v;
    }

    public void OpenCalendar() {
        // The range picker opens on today with no selection, with its range title, the custom
        // theme and calendar input mode.
        final MaterialDatePicker<Pair<Long, Long>> materialDatePicker = MaterialDatePicker.Builder.dateRangePicker().setTheme(R.style.MaterialCalendar).build();
        materialDatePicker.show(requireActivity().getSupportFragmentManager(), materialDatePicker.toString());

        // This runs after the sheet has been dismissed, so it uses the sharedPref, context and
        // activity fields and no fragment lookups.
        MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> positiveListener = selection -> {

            Long dateStart = selection.first;
            Long dateEnd = selection.second;

            // Both bounds are stored twice, as epoch milliseconds and as text. Appending "
            // 00:00:00" to the start date and " 23:59:59" to the end date makes the text range
            // cover both end days in full. The period is set to the date_range label, so the range
            // row is checked next time.
            sharedPref.edit().putLong("date_from_long", dateStart).putLong("date_to_long", dateEnd).putString("date_from", AppHelper.convertDate(dateStart,"yyyy-LL-dd") + " 00:00:00")
                    .putString("date_to", AppHelper.convertDate(dateEnd,"yyyy-LL-dd") + " 23:59:59").putString("period",context.getString(R.string.date_range)).apply();
            AppHelper.refreshFragment(activity);
        };
        materialDatePicker.addOnPositiveButtonClickListener(positiveListener);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pausing closes the sheet so it does not outlive the screen it was opened on.
        dismiss();
    }
}
