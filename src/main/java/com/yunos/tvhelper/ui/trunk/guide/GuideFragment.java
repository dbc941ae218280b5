/*
 * Shows a swipeable guide of four image pages in a ViewPager, each a GuidePageFragment built from
 * a mipmap id. A new adapter is built in onViewCreated, and the page-change listener is registered
 * there too. onDestroyView unregisters the listener and drops the pager reference, so each view
 * creation pairs with one cleanup.
 */
package com.yunos.tvhelper.ui.trunk.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.LinkedList;

public class GuideFragment extends PageFragment {

    private ViewPager mPager;

    /**
     * Registered on the pager in onViewCreated and removed in onDestroyView.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager comes from the fragment_guide layout that onCreatePageContentView inflated.
        mPager = (ViewPager) view().findViewById(R.id.guide_pager);
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check keeps this safe if onViewCreated never ran or cleanup has already
        // happened.
        if (null != mPager) {
            mPager.removeOnPageChangeListener(mOnPageChangeListener);
            mPager = null;
        }
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_guide, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GUIDE;
    }

    /**
     * Serves a fixed list of page fragments. List order is page order, so position 0 is guide_1
     * and position 3 is guide_4.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        private LinkedList<BaseFragment> mFragments = new LinkedList<BaseFragment>();

        PageAdapter(FragmentManager fm) {
            super(fm);

            // Each page receives its image resource id through its arguments Bundle.
            mFragments.add(GuidePageFragment.create(R.mipmap.guide_1));
            mFragments.add(GuidePageFragment.create(R.mipmap.guide_2));
            mFragments.add(GuidePageFragment.create(R.mipmap.guide_3));
            mFragments.add(GuidePageFragment.create(R.mipmap.guide_4));
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to getCount() - 1, and the pager only asks within that range.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Always 4 here, because the constructor adds exactly four pages.
            return mFragments.size();
        }
    }
}
