/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which is not served here. Written from the
 * app's callers: PhotoAdapter's full-screen pager makes one per page with new PhotoView(context) and
 * loads the picture into it with Glide. A fit-centre ImageView that zooms with a pinch (1x to 3x)
 * and can be dragged while zoomed.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f, lastX, lastY;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                pan(0, 0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            pan(event.getRawX() - lastX, event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // While zoomed, a drag moves the picture instead of turning the page
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    // Moves the zoomed picture, keeping its edges outside the view
    private void pan(float dx, float dy) {
        float maxX = (scale - 1f) * getWidth() / 2f, maxY = (scale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
