/*
 * When run, starts a new 300 ms SlideAnimator on the layout with animate enabled and target 0;
 * each run builds its own animator.
 */
package app.plugin.settings;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.view.slide.SlideAnimator;

public final class FadeLayoutRunnable implements Runnable {
    public final ConstraintLayout layout;

    @Override
    public final void run() {
        SlideAnimator fadeAnimation = new SlideAnimator(this.layout);
        fadeAnimation.animate = true;
        fadeAnimation.setTarget(0);
        fadeAnimation.setDuration(300L);
        fadeAnimation.start();
    }

    public FadeLayoutRunnable(ConstraintLayout constraintLayout) {
        this.layout = constraintLayout;
    }
}
