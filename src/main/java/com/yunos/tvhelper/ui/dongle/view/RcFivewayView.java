/*
 * A touch pad that turns a finger position into five-way remote states: a center circle of
 * mCenterRadius and four arrow regions split along the diagonals. ACTION_DOWN fixes the mode,
 * center or arrows, for the whole gesture, moves update the direction, and up or cancel returns to
 * the matching released state. Each change passes through updateFivewayStat, which calls the
 * onUpdateFivewayStat hook and then sends key-up for the old pressed state and key-down for the
 * new one to one IRcKeyEventListener. States are R.attr.state_5way_* ids, which subclasses also
 * use as drawable states.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.R;

public class RcFivewayView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcFivewayView(Context context) {
        super(context);

        constructor(null);
    }

    public RcFivewayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor(attrs);
    }

    public RcFivewayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        constructor(attrs);
    }

    /**
     * allow_center_pressed defaults to false and center_radius to 0; with radius 0, isCenterWay is
     * never true, since the distance cannot be negative.
     */
    private void constructor(final AttributeSet attrs) {
        if (null != attrs) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RcFivewayView);

            this.mAllowCenter = typedArray.getBoolean(R.styleable.RcFivewayView_allow_center_pressed, false);

            this.mCenterRadius = typedArray.getDimensionPixelOffset(R.styleable.RcFivewayView_center_radius, 0);

            if (this.mAllowCenter) {
                AssertEx.logic("since you allow center, so you must specified FivewayView_center_radius",
                        this.mCenterRadius > 0);
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Despite its name this is the larger side. A zero-sized view rejects every touch.
        final int minWh = Math.max(getWidth(), getHeight());

        if (minWh <= 0) {
            return false;
        }

        // Offsets are measured from the view centre, and the distance is truncated to an int. On a
        // 200x200 view, a touch at (150,100) gives dx=50, dy=0 and dr=50.
        final int dx = (int) event.getX() - getWidth() / 2;
        final int dy = (int) event.getY() - getHeight() / 2;
        final int dr = (int) Math.sqrt(dx * dx + dy * dy); // exclude center area, if allow
        final boolean isCenterWay = dr < this.mCenterRadius;
        int wayId = -1;

        final int act = event.getAction();

        if (MotionEvent.ACTION_DOWN == act) {
            this.mFwMode = null;

            // The sum of the absolute offsets must be within half the larger side, so a touch is
            // accepted only in a diamond touching the edge midpoints. On 200x200, (190,190) gives
            // 90+90=180>100 and is refused. Returning false on a down means the view gets no more
            // events for that gesture.
            final int xy = Math.abs(dx) + Math.abs(dy);

            if (xy > minWh / 2) { // in this case, touch area is transparent
                return false;
            } else if (isCenterWay) { // touch center area
                if (this.mAllowCenter) {
                    this.mFwMode = FivewayMode.CENTER;
                } else {
                    return false;
                }
            } else { // touch arrow area
                this.mFwMode = FivewayMode.ARROWS;
            }
        }

        // Moves are not checked against the diamond, so dragging outside it keeps steering. The
        // larger axis wins, and ties count as horizontal. dx=-30, dy=20 gives left; dx=20, dy=40
        // gives down, since y grows downward; dx=0, dy=0 with radius 0 gives left.
        if (MotionEvent.ACTION_DOWN == act
                || MotionEvent.ACTION_MOVE == act) {
            if (FivewayMode.CENTER == this.mFwMode) {
                wayId = R.attr.state_5way_pressed_center;
            } else if (FivewayMode.ARROWS == this.mFwMode) {
                if (!isCenterWay) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        if (dx <= 0) {
                            wayId = R.attr.state_5way_pressed_left;
                        } else {
                            wayId = R.attr.state_5way_pressed_right;
                        }
                    } else {
                        if (dy <= 0) {
                            wayId = R.attr.state_5way_pressed_up;
                        } else {
                            wayId = R.attr.state_5way_pressed_down;
                        }
                    }
                } else {
                    // left result in current 5way state not be changed,
                    // since user is moving & holding the center area.
                }
            } else {
                AssertEx.logic(false);
            }
        } else if (MotionEvent.ACTION_UP == act
                || MotionEvent.ACTION_CANCEL == act) {
            // Lifting returns the released state of the gesture's mode, which leads to a key-up
            // for the last pressed direction.
            if (FivewayMode.CENTER == this.mFwMode) {
                wayId = R.attr.state_5way_normal_center;
            } else if (FivewayMode.ARROWS == this.mFwMode) {
                wayId = R.attr.state_5way_normal;
            } else {
                AssertEx.logic(false);
            }
        }

        if (-1 != wayId) {
            if (!this.mAllowCenter) {
                AssertEx.logic(wayId != R.attr.state_5way_pressed_center);
            }

            updateFivewayStat(wayId);
        }

        return true; // never go to onClick, since we have consume it
    }

    /**
     * Only one listener is allowed, and it can be set only once; the asserts check that it is
     * non-null and not already set.
     */
    public void setKeyEventListener(final IRcKeyEventListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic(null == this.mKeyListener);

        this.mKeyListener = listener;
    }

    /**
     * Nothing fires when the state is unchanged, so moving within one quadrant is silent. Pressing
     * left and sliding up calls the hook, then onKeyUp(left) and onKeyDown(up). Releasing then
     * calls the hook and onKeyUp(up) only.
     */
    private void updateFivewayStat(final int nowWayId) {
        AssertEx.logic(-1 != nowWayId);

        if (this.mLastWayId != nowWayId) {
            onUpdateFivewayStat(this.mLastWayId, nowWayId);

            // -- key up

            if (-1 != this.mLastWayId
                    && isPressedState(this.mLastWayId)) {
                if (null != this.mKeyListener) {
                    this.mKeyListener.onKeyUp(this.mLastWayId);
                }
            }

            // -- key down

            if (isPressedState(nowWayId)) {
                if (null != this.mKeyListener) {
                    this.mKeyListener.onKeyDown(nowWayId);
                }
            }

            this.mLastWayId = nowWayId;
        }
    }

    /**
     * Every way id other than the two released states counts as pressed.
     */
    private boolean isPressedState(final int wayId) {
        return (wayId != R.attr.state_5way_normal
                && wayId != R.attr.state_5way_normal_center);
    }

    /**
     * Called before the key callbacks on each change, with the previous id, which is -1 on the
     * first change.
     */
    protected void onUpdateFivewayStat(final int lastWayId, final int nowWayId) {
    }

    private enum FivewayMode {
        ARROWS,
        CENTER
    };

    /**
     * Reset at the start of every down and set only when the down is accepted.
     */
    private FivewayMode mFwMode;
    private boolean mAllowCenter; // config
    private int mCenterRadius; // config
    /**
     * -1 until the first state change.
     */
    private int mLastWayId = -1;
    private IRcKeyEventListener mKeyListener;

    public interface IRcKeyEventListener {
        void onKeyUp(final int wayId);
        void onKeyDown(final int wayId);
    };
}
