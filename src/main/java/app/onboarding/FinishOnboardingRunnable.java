/*
 * Final step of onboarding, run after the setup delay: it hides the loading indicator, closes the
 * onboarding activity, opens the main screen and marks the first launch as done.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import fr.dalrovel.feedup.MainActivity;
import fr.dalrovel.feedup.R;

public final class FinishOnboardingRunnable implements Runnable {
    public final Activity activity;
    public final OutroFragment setupFragment;

    @Override
    public final void run() {
        this.setupFragment.content_loader.setVisibility(View.GONE);
        try {
            // finish() only schedules the end of the activity, so the fragment can still use
            // getActivity and start the next activity right after this call.
            this.activity.finish();
            Intent intent = new Intent(this.setupFragment.getActivity(), MainActivity.class);
            // The main screen is started only while the fragment is still attached.
            if (this.setupFragment.isAdded()) {
                this.setupFragment.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure in finishing or starting the activity shows a long error toast instead.
            Toast.makeText(this.setupFragment.context, this.setupFragment.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
        // Written outside the try block, so "first_launched" becomes true even when opening the
        // main screen fails.
        this.setupFragment.sharedPref.edit().putBoolean("first_launched", true).apply();
    }

    public FinishOnboardingRunnable(OutroFragment outroFragment, Activity activity) {
        this.setupFragment = outroFragment;
        this.activity = activity;
    }
}
