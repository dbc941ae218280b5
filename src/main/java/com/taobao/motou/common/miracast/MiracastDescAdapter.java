/*
 * Pager adapter that loops two description images without end. It reports Integer.MAX_VALUE pages
 * and maps each position to an image with a modulo. ImageViews dropped in destroyItem go into a
 * pool, and instantiateItem takes views from that pool before it creates new ones.
 */
package com.taobao.motou.common.miracast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class MiracastDescAdapter extends PagerAdapter {

    private Activity mActivity;

    private List<ImageView> mDescImageViews = new ArrayList<>();

    /**
     * Must equal the length of mResIds, since getRealPosition indexes that array; MiracastFragment
     * also uses it to build its indicator dots.
     */
    public static final int IMAGE_COUNT = 2;
    private final int[] mResIds = {
            R.drawable.miracast_desc_game,
            R.drawable.miracast_desc_ppt,
    };

    public MiracastDescAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A page count this large lets the pager be swiped in either direction for as long as the
        // user likes.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = null;
        if (ListUtil.isEmpty(mDescImageViews)) {
            imageView = new ImageView(mActivity);
        }else{
            // A pooled view is reused, and the line below replaces its image, so the image left
            // from its earlier position never shows.
            imageView = mDescImageViews.remove(0);
        }
        imageView.setImageResource(mResIds[getRealPosition(position)]);
        container.addView(imageView);
        return imageView;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // Only ImageViews are removed and pooled; any other object is ignored.
            if (object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                container.removeView(imageView);
                mDescImageViews.add(imageView);
            }
        }catch (Exception e) {

        }
    }

    /**
     * Positions are non-negative, so the result is 0 or 1; for example, position 7 gives 1, the
     * second image.
     */
    public int getRealPosition(int position) {
        return position % IMAGE_COUNT;
    }
}
