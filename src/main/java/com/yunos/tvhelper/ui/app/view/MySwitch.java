/*
 * Switch with a transparent background, a custom thumb selector and track image, and no on/off
 * text, whose thumb cannot be dragged.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class MySwitch extends SwitchCompat {
    private String tag() {
        return LogEx.tag(this);
    }

    public MySwitch(Context context) {
        super(context);
        constructor();
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // The thumb and track are replaced at construction, so any thumb or track given through
        // XML attributes is overridden.
        setBackgroundColor(Color.TRANSPARENT);
        setThumbResource(R.drawable.switch_thumb_selector);
        setTrackResource(R.mipmap.switch_track);
        setShowText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume move events so the thumb cannot be dragged
        if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Down and up events still go to SwitchCompat, so it sees a press and a release with
            // no movement in between.
            return true;
        }

        return super.onTouchEvent(event);
    }
}
