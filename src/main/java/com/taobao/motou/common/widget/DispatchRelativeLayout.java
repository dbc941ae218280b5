/*
 * A RelativeLayout whose touch handling can be switched off. While enableClick(false) is in force,
 * every touch event is reported as consumed and never reaches the children or the layout's own
 * handlers.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispatchRelativeLayout extends RelativeLayout {

    private boolean enable = true;

    public DispatchRelativeLayout(Context context) {
        super(context);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enable) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Returning true marks the event as handled, so dispatch stops here instead of going
            // on to the children.
            return true;
        }
    }

    public void enableClick(boolean enable) {
        this.enable = enable;
    }

}
