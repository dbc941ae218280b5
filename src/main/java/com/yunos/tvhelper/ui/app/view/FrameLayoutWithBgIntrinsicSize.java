/*
 * Linear layout that sizes itself to its background drawable whenever its width or height is 0 or
 * wrap-content. It does this by rewriting its own layout params before measuring.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class FrameLayoutWithBgIntrinsicSize extends LinearLayout {
	private String tag() {
		return LogEx.tag(this);
	}

	private boolean mOnFinishInflateCalled;

	public FrameLayoutWithBgIntrinsicSize(Context context) {
		super(context);
		constructor();
	}

	public FrameLayoutWithBgIntrinsicSize(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor();
	}

	public FrameLayoutWithBgIntrinsicSize(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		constructor();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!mOnFinishInflateCalled) {
			mOnFinishInflateCalled = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A background must be set whenever either dimension is 0 or wrap-content. For example, a
		// 120x40 background with wrap-content width becomes width 120. The params are changed in
		// place, so later passes keep the fixed size.
		if (null != lp) {
			// -2: WRAP_CONTENT
			if (0 == lp.width || -2 == lp.width) {
				lp.width = getBackground().getIntrinsicWidth();
			}

			if (0 == lp.height || -2 == lp.height) {
				lp.height = getBackground().getIntrinsicHeight();
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void constructor() {
		// nil
	}
}
