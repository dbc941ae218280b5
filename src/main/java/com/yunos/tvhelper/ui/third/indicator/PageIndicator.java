/*
 * Contract for a view that follows a ViewPager's position; as a page-change listener it receives
 * the pager's scroll and selection callbacks.
 */
package com.yunos.tvhelper.ui.third.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
