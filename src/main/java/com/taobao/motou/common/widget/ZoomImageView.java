package com.taobao.motou.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen photo view that the user can pinch to zoom (1x to 4x, around the fingers) and drag
 * while zoomed; resetImageMatrix returns it to the plain fitted picture.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mZoom = new Matrix();
    private float mScale = 1f;
    private float mLastX, mLastY;
    private final ScaleGestureDetector mScaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that mScale stays within 1 to MAX_SCALE. For example, at
                // mScale 3 a pinch factor of 2 is cut to 4/3, so mScale becomes 4.
                float factor = Math.max(1f / mScale, Math.min(MAX_SCALE / mScale, detector.getScaleFactor()));
                mScale *= factor;
                mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    /** Back to the fitted picture (zoom 1, no pan). */
    public void resetImageMatrix() {
        mScale = 1f;
        mZoom.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void applyZoom() {
        // At 1x the clamp keeps the zoom from going lower, so the picture returns to the fitted
        // view and any pan is dropped.
        if (mScale <= 1f) {
            resetImageMatrix();
            return;
        }
        // The fitted matrix is folded in once per zoom-in. Without it, MATRIX would draw the
        // picture with mZoom alone and it would jump.
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the fitted picture the view shows now
            Matrix fitted = new Matrix(getImageMatrix());
            fitted.postConcat(mZoom);
            mZoom.set(fitted);
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(mZoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // A drag only pans with one finger and while zoomed. Two-finger moves belong to the scale
        // detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mScale > 1f) {
            mZoom.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            setImageMatrix(mZoom);
        }
        // When finger 0 lifts, the remaining finger is index 1. The next drag delta then starts
        // from the finger still down, so the picture does not jump.
        int last = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        mLastX = event.getX(last);
        mLastY = event.getY(last);
        // while zoomed the view keeps the gesture; at 1x the pager may take the swipe
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        // Always consumes, so the view receives the whole gesture from ACTION_DOWN on.
        return true;
    }
}
