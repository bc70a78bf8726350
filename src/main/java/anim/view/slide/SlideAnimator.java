package anim.view.slide;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides a view open or closed by animating its height from the current value to the target.
 */
public class SlideAnimator {
    public boolean animate;
    private final View view;
    private int target;
    private long duration = 300;

    public SlideAnimator(View view) {
        this.view = view;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A MATCH_PARENT or WRAP_CONTENT height is negative, so the measured height is used as the
        // start instead.
        int from = params.height >= 0 ? params.height : view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, target);
        // Without the animate flag the view jumps straight to the target height.
        animator.setDuration(animate ? duration : 0);
        // The same LayoutParams object is changed and set again on every frame, so the view lays
        // out again each time.
        animator.addUpdateListener(a -> {
            params.height = (int) a.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}
