package app.util;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.view.slide.SlideAnimator;

/**
 * Runnable that can be posted in any activity and hide a snackbar
 */
public final class HideSnackbarRunnable implements Runnable{
    public final ConstraintLayout layout;

    public HideSnackbarRunnable(ConstraintLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // This slides the snackbar back to 0 over 500 ms, undoing the 200 target set when it was
        // shown.
        SlideAnimator snackbar = new SlideAnimator(this.layout);
        snackbar.animate = true;
        snackbar.setTarget(0);
        snackbar.setDuration(500);
        snackbar.start();
    }
}
