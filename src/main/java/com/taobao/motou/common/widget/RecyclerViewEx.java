/*
 * A RecyclerView that adds item click callbacks. It wraps an OnItemClickListener in an
 * OnRecyclerViewItemTouchListener and registers that wrapper as an item touch listener.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.motou.common.OnRecyclerViewItemTouchListener;

public class RecyclerViewEx extends RecyclerView {

    private OnRecyclerViewItemTouchListener mOnItemTouchListener;

    public interface OnItemClickListener {
        void onItemClick(View child, int position);
    }

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Each non-null call adds a new touch listener and replaces the stored reference. Passing
        // null detaches only the listener stored by the most recent non-null call.
        if (listener != null) {
            mOnItemTouchListener = new OnRecyclerViewItemTouchListener(this, listener);
            addOnItemTouchListener(mOnItemTouchListener);
        } else {
            removeOnItemTouchListener(mOnItemTouchListener);
        }
    }
}
