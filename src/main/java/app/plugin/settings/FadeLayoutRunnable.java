package app.plugin.settings;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Fades the layout, run after a delay or on a posted callback; the fade lasts 300 ms.
 */
public final class FadeLayoutRunnable implements Runnable {
    public final ConstraintLayout layout;

    @Override
    public final void run() {
        ConstraintLayout constraintLayout = this.layout;
        c.b.a.d_2 fadeAnimation = new c.b.a.d_2(constraintLayout);
        fadeAnimation.c = true;
        fadeAnimation.b(0);
        fadeAnimation.e(300L);
        fadeAnimation.f();
    }

    public FadeLayoutRunnable(ConstraintLayout constraintLayout) {
        this.layout = constraintLayout;
    }
}
