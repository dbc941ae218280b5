/*
 * ViewPager that advances one page every three seconds while auto scroll is on, wrapping from the
 * last page to the first. A single runnable is posted on the shared LegoApp handler:
 * continueScroll reposts it only while mIsAutoScroll is set, and pauseScroll removes it. A touch
 * down pauses the cycle and up or cancel resumes it. Fragment pause and resume do the same when
 * this view is registered as a fragment event listener.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class AutoScrollViewpager extends ViewPager implements UiAppDef.IFragmentEvtListener {
	private static final int AUTOSCROLL_INTERVAL = 3 * 1000;

	private boolean mIsAutoScroll;

	private Runnable mAutoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != getAdapter() && getAdapter().getCount() > 0) {
				// Example with 4 pages: from page 3 the next index is (3+1)%4 = 0 and smooth
				// scrolling is off, so the wrap jumps straight back to the start. Every other step
				// animates.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(),
						getCurrentItem() + 1 != getAdapter().getCount());

				// Reposting here keeps the cycle running; it ends once the adapter is null or
				// empty.
				continueScroll();
			}
		}
	};

	private String tag() {
		return LogEx.tag(this);
	}

	public AutoScrollViewpager(Context context) {
		super(context);
		constructor();
	}

	public AutoScrollViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pauseScroll();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				continueScroll();
				break;

		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pauseScroll();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				continueScroll();
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onFragmentViewCreated(BaseFragment fragment) {
	}

	@Override
	public void onFragmentResume(BaseFragment fragment) {
		continueScroll();
	}

	@Override
	public void onFragmentDestroyView(BaseFragment fragment) {
	}

	@Override
	public void onFragmentPause(BaseFragment fragment) {
		pauseScroll();
	}

	public void startAutoScroll() {
		if (!mIsAutoScroll) {
			// Any stale post is removed first. Auto scroll is switched on only when the adapter
			// already has pages, so a call made before data arrives does nothing and has to be
			// repeated.
			pauseScroll();
			if (null != getAdapter() && getAdapter().getCount() > 0) {
				mIsAutoScroll = true;
				continueScroll();
			}
		}
	}

	public void stopAutoScroll() {
		if (mIsAutoScroll) {
			pauseScroll();
			mIsAutoScroll = false;
		}
	}

	private void continueScroll() {
		if (mIsAutoScroll) {
			LegoApp.handler().removeCallbacks(mAutoScrollRunnable);
			LegoApp.handler().postDelayed(mAutoScrollRunnable, AUTOSCROLL_INTERVAL);
		}
	}

	private void pauseScroll() {
		LegoApp.handler().removeCallbacks(mAutoScrollRunnable);
	}

	private void constructor() {
		// nil
	}
}
