/*
 * Hosts a ViewPager of local photos for casting, and lets a parent fragment feed it data, move it,
 * read its position and listen for page changes. The adapter is built once the view exists, so
 * every public method here needs onViewCreated to have run first.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.List;

// 投屏的ViewPager
public class LocalCastPhotoFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PhotoCastPagerAdapter mPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cast_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) view().findViewById(R.id.viewpager);
        mPagerAdapter = new PhotoCastPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
    }

    // 重新设置适配器
    public void hidden() {
        // Photos passed earlier through setData belong to the replaced adapter, so the pager shows
        // them again only after a new setData call.
        mPagerAdapter = new PhotoCastPagerAdapter(getActivity());
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Passes the list straight to the adapter set last; after hidden, that is the fresh adapter.
     */
    public void setData(List<LocalPhoto> datas) {
        mPagerAdapter.setData(datas);
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void addViewpagerChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }
}
