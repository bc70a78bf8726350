/*
 * Opens the suggested-feeds catalogue from the plugins onboarding screen: it hides the intro
 * layout, shows the given frame and puts a new FeedsFragment into R.id.feeds_framelayout.
 */
package app.onboarding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.dalrovel.feedup.R;

public final class ShowFeedsListener implements View.OnClickListener {
    public final FrameLayout frameLayout;
    public final PluginsOnboardingFragment introFragment;

    @Override
    public final void onClick(View view) {
        this.introFragment.linear_intro.setVisibility(View.GONE);
        this.introFragment.linear_intro.invalidate();
        this.frameLayout.setVisibility(View.VISIBLE);
        // The activity's fragment manager is used and the transaction goes on the back stack, so
        // pressing back removes the catalogue; commit() carries out the replacement asynchronously
        // on the main thread.
        FragmentManager supportFragmentManager = this.introFragment.requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.feeds_framelayout, new FeedsFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public ShowFeedsListener(PluginsOnboardingFragment pluginsOnboardingFragment, FrameLayout frameLayout) {
        this.introFragment = pluginsOnboardingFragment;
        this.frameLayout = frameLayout;
    }
}
