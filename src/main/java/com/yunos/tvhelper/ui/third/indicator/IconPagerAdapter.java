package com.yunos.tvhelper.ui.third.indicator;

/**
 * Supplies an icon resource for each page, indexed 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
    
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    int getCount();
}
