package app.util;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.view.slide.SlideAnimator;

/**
 * Runnable that can be posted in any activity and hide a snackbar
 */
public final class HideSnackbarDelayedRunnable implements Runnable{
    public final ConstraintLayout layout;

    public HideSnackbarDelayedRunnable(ConstraintLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // The snackbar returns to 0 over 500 ms, matching the show animation's duration, and is
        // posted after the text-needed message.
        SlideAnimator snackbar = new SlideAnimator(this.layout);
        snackbar.animate = true;
        snackbar.setTarget(0);
        snackbar.setDuration(500);
        snackbar.start();
    }
}
