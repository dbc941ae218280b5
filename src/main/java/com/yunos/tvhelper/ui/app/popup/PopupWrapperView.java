/*
 * FrameLayout that hosts a popup's single content view. Once a cancel listener is set, it turns
 * two user actions into one cancel event: a tap that starts outside the content's bounds, and a
 * complete back-key press, down then up. Until the listener is set, touches go unhandled and keys
 * are dispatched as a plain FrameLayout would dispatch them.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.KeyEventUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ViewUtil;

public class PopupWrapperView extends FrameLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    public PopupWrapperView(Context context) {
        super(context);
        constructor();
    }

    public PopupWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PopupWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    /**
     * Every constructor calls this, so the gesture detector exists whichever inflation path was
     * used.
     */
    private void constructor() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Touches reach here only when no child consumed them. The detector's result decides
        // whether the rest of the gesture is delivered here.
        if (null != mCancelEventListener) {
            return mGestureDetector.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Trace for a back press that children ignore: the down starts tracking and is consumed,
        // repeats and the up bypass the children, and the up resets the tracker and fires the
        // cancel.
        if (null != mCancelEventListener) {
            if (!mKeyTracking.isTracking(event) && super.dispatchKeyEvent(event)) { // external downstream receipt,
                // a tracked back key is not passed downstream
                return true;
            } else { // internal downstream receipt
                if (KeyEventUtil.isBackKey(event)) {
                    if (KeyEventUtil.isFirstKeyDown(event) && mKeyTracking.isReset()) { // start to track one
                        // back key completely
                        mKeyTracking.startTracking(event);
                        return true; // then, the is-tracking check above keeps the
                        // subsequent key down & up from downstream
                    } else if (KeyEventUtil.isKeyUp(event) && mKeyTracking.isTracking(event)) { // end to track
                        // one back key
                        // completely
                        mKeyTracking.reset();
                        notifyCancelEvent("BackKey"); // notify cancel
                        return true; // block the event
                    } else {
                        return true; // only care about down & up, block other back key events
                    }
                } else {
                    // Non-back keys that no child took are reported as unhandled.
                    return false;
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Set once, by PopupBase.prepare when close-on-touch-outside is requested. A second call fails
     * the assertion.
     */
    public void setCancelEventListener(PopupDef.IPopupCancelEvtListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated called", null == mCancelEventListener);
        mCancelEventListener = listener;
    }

    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        // The flag is recorded at down time, so a later tap-up is judged by where the gesture
        // began.
        private boolean mIsOutsideDownEvt;
        private Rect mTempRect = new Rect();

        @Override
        public boolean onDown(MotionEvent e) {
            // The content view is taken to be the first child. Its bounds, passed through
            // ViewUtil.convertViewRect_up relative to this wrapper, are tested against the rounded
            // touch point.
            View ctrl = getChildAt(0);
            mTempRect.set(0, 0, ctrl.getWidth(), ctrl.getHeight());
            mIsOutsideDownEvt = !ViewUtil.convertViewRect_up(mTempRect, ctrl, PopupWrapperView.this).contains(
                    Math.round(e.getX()), Math.round(e.getY()));
            // Returning true claims the gesture, so onSingleTapUp can still arrive.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that begins inside the content never cancels, even if it is released outside.
            if (mIsOutsideDownEvt) { // only handle outside down event
                notifyCancelEvent("ClickOutside");
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls, flings and long presses are ignored, so a drag that starts outside the
            // content does not cancel the popup.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private KeyEventUtil.KeyTracking mKeyTracking = new KeyEventUtil.KeyTracking();
    private PopupDef.IPopupCancelEvtListener mCancelEventListener;

    private void notifyCancelEvent(String desc) {
        LogEx.i(tag(), "hit, cancel event: " + desc);
        // Both callers are reached only after the listener has been set, which this assertion
        // restates.
        AssertEx.logic(null != mCancelEventListener);
        mCancelEventListener.onPopupCancelEvt();
    }
}
