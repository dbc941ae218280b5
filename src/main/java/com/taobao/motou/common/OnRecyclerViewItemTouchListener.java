/*
 * Turns single taps on a RecyclerView into item-click callbacks. Every touch event is fed to a
 * gesture detector, and a tap-up is mapped to the child view under the finger and that child's
 * adapter position.
 */
package com.taobao.motou.common;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.motou.common.widget.RecyclerViewEx;

public class OnRecyclerViewItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerViewEx.OnItemClickListener mOnItemClickListener;

    public OnRecyclerViewItemTouchListener(final RecyclerView recyclerView, RecyclerViewEx.OnItemClickListener item) {
        mOnItemClickListener = item;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && mOnItemClickListener != null) {
                            // The position can be RecyclerView.NO_POSITION (-1) for a child that
                            // is not bound to the adapter, so listeners should check it.
                            mOnItemClickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                        }
                        // The tap counts as handled even when no child was hit; only the listener
                        // call is skipped.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false never intercepts, so the RecyclerView and its children still get every
        // event, scrolls included.
        return false;
    }
}
