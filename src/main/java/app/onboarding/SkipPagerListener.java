/*
 * Jumps the onboarding pager straight to page index 2 and sets currPos to 2, so a later next-page
 * click continues from there.
 */
package app.onboarding;

import android.view.View;

import fr.dalrovel.feedup.ui.onboarding.OnboardActivity;

public final class SkipPagerListener implements View.OnClickListener {
    public final OnboardActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.viewPager.setCurrentItem(2);
        this.activity.currPos = 2;
    }

    public SkipPagerListener(OnboardActivity onboardActivity) {
        this.activity = onboardActivity;
    }
}
