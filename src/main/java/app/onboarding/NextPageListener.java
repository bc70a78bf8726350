/*
 * Advances the onboarding pager by one page, incrementing the activity's shared currPos first so
 * the stored position and the shown page stay equal.
 */
package app.onboarding;

import android.view.View;

import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

public final class NextPageListener implements View.OnClickListener {
    public final OnboardActivity activity;

    @Override
    public final void onClick(View view) {
        int position = ++this.activity.currPos;
        this.activity.viewPager.setCurrentItem(position);
    }

    public NextPageListener(OnboardActivity onboardActivity) {
        this.activity = onboardActivity;
    }
}
