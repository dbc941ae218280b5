/*
 * Page indicator with one off dot per slot and a single on dot that slides over them as a
 * ViewPager scrolls. The style attribute picks the drawables and gap in the constructor, and
 * onFinishInflate inflates the dot layout. The adapter observer rebuilds mDotsCnt off dots, and
 * the page listener moves the on dot to match. onLayout re-places the on dot when the bounds
 * change.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class DotsIndicatorView extends FrameLayout {
	private Drawable mOnDrawable;
	private Drawable mOffDrawable;
	private int mDotGap;
	private int mDotsCnt;

	private ImageView mDotOn;
	private ViewGroup mOffContainer;

	private boolean mOnFinishInflateCalled;

	private DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			handleChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			handleChanged();
		}

		private void handleChanged() {
			mOffContainer.removeAllViews();
			// Each inflated dot lands at index i of the cleared container. Every dot after the
			// first gets mDotGap as its left margin, so 3 dots with an 8 px gap get margins 0, 8,
			// 8.
			for (int i = 0; i < mDotsCnt; ++i) {
				inflate(getContext(), R.layout.dot_off_item, mOffContainer);
				ImageView iv = (ImageView) mOffContainer.getChildAt(i);
				iv.setImageDrawable(mOffDrawable);
				MarginLayoutParams lp = (MarginLayoutParams) iv.getLayoutParams();
				if (0 != i) {
					lp.leftMargin = mDotGap;
				}
			}
		}
	};

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// nil
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// mDotsCnt must be positive here. The modulo folds larger page positions onto the
			// available dots.
			position = position % mDotsCnt;
			// This check skips updates until the off dots exist.
			if (position < mOffContainer.getChildCount()) {
				View offDot = mOffContainer.getChildAt(position);
				// The on dot moves from the current off dot toward the next one. With left 36,
				// width 10, gap 8 and offset 0.5, x = 36 + 18*0.5 = 45.
				mDotOn.setX(offDot.getLeft() + (offDot.getWidth() + mDotGap) * positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			onPageScrolled(position % mDotsCnt, 0, 0);
		}
	};

	private String tag() {
		return LogEx.tag(this);
	}

	public DotsIndicatorView(Context context) {
		super(context);
		constructor(null);
	}

	public DotsIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor(attrs);
	}

	public DotsIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		constructor(attrs);
	}

	private void constructor(AttributeSet attrs) {
		if (null != attrs) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DotsIndicator);

			do {
				int style = ta.getInt(R.styleable.DotsIndicator_dotsIndicatorStyle, 0);

				// Style 0 (also the default) and style 1 share the page gap and differ only in
				// drawables. Style 2 uses the banner drawables and gap. Any other value reaches
				// the assertion with nothing set.
				if (0 == style) {
					mOnDrawable = getResources().getDrawable(R.mipmap.ic_dot_page_on);
					mOffDrawable = getResources().getDrawable(R.mipmap.ic_dot_page_off);
					mDotGap = getResources().getDimensionPixelOffset(R.dimen.dots_indicator_gap_page);
					break;
				}

				if (1 == style) {
					mOnDrawable = getResources().getDrawable(R.mipmap.ic_dot_page_dark_on);
					mOffDrawable = getResources().getDrawable(R.mipmap.ic_dot_page_dark_off);
					mDotGap = getResources().getDimensionPixelOffset(R.dimen.dots_indicator_gap_page);
					break;
				}

				if (2 == style) {
					mOnDrawable = getResources().getDrawable(R.mipmap.ic_dot_banner_on);
					mOffDrawable = getResources().getDrawable(R.mipmap.ic_dot_banner_off);
					mDotGap = getResources().getDimensionPixelOffset(R.dimen.dots_indicator_gap_banner);
					break;
				}

				AssertEx.logic(false);
			}
			while (false);

			ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!mOnFinishInflateCalled) {
			mOnFinishInflateCalled = true;

			// mOnDrawable is set only when the constructor received attrs.
			inflate(getContext(), R.layout.dots_indicator_view, this);

			mOffContainer = (ViewGroup) findViewById(R.id.dot_off_container);
			mDotOn = (ImageView) findViewById(R.id.dot_on);
			mDotOn.setImageDrawable(mOnDrawable);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed && null != mViewPager) {
			mPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
		}
	}
}
