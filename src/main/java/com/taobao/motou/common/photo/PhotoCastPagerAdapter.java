/*
 * Pages through a list of local photos, one zoomable image per page. Views are recycled:
 * destroyItem resets a page's zoom, detaches it and puts it in a pool, and instantiateItem takes a
 * view from that pool before creating a new ZoomImageView. Each page's object is the view itself,
 * which is what isViewFromObject compares.
 */
package com.taobao.motou.common.photo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.common.widget.ZoomImageView;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCastPagerAdapter extends PagerAdapter {
    private Activity mActivity;
    /**
     * Pool of detached pages ready for reuse; it grows by one when a page is destroyed and shrinks
     * when one is taken.
     */
    private List<View> mViews = new ArrayList<>();
    private List<LocalPhoto> mLocalImages;

    public PhotoCastPagerAdapter(Activity act) {
        mActivity = act;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View imageView;
        if (ListUtil.isEmpty(mViews)) {
            imageView = new ZoomImageView(mActivity);
            ((ZoomImageView) imageView).setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // The zoom was reset in destroyItem, so a recycled page starts unzoomed.
            imageView = mViews.remove(0);
        }

        LocalPhoto localPhoto = null;
        if (isValidatePos(position)) {
            localPhoto = mLocalImages.get(position);
        }

        if (localPhoto != null && !TextUtils.isEmpty(localPhoto.getPath())) {
            // Loads the image straight from the file with disk caching off, using a default poster
            // as the placeholder.
            ImageUtils.loadImageForCast(ImageUtils.with(mActivity), imageView, new File(localPhoto.getPath()), R.drawable.poster_default_h, null, DiskCacheStrategy.NONE);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // Only ZoomImageView pages go back to the pool; any exception during reset or removal
            // is swallowed so paging continues.
            if (object instanceof ZoomImageView) {
                ZoomImageView imageView = (ZoomImageView) object;
                imageView.resetImageMatrix();
                container.removeView(imageView);
                mViews.add(imageView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return ListUtil.getListCount(mLocalImages);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't change the pages. Null or empty input clears all pages, and notifyDataSetChanged makes
     * the pager call getCount again.
     */
    public void setData(List<LocalPhoto> list) {
        if (mLocalImages == null) {
            mLocalImages = new ArrayList<>();
        }
        mLocalImages.clear();
        if (!ListUtil.isEmpty(list)) {
            mLocalImages.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * True from 0 up to count minus one; with no data the count is 0, so every position fails.
     */
    private boolean isValidatePos(int pos) {
        return pos >= 0 && pos < ListUtil.getListCount(mLocalImages);
    }
}
