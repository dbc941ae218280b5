/*
 * Shows one guide image. create stores the image resource id in the fragment's arguments Bundle
 * under EXTRA_GUIDE_IMG, and onViewCreated reads it back and sets it on the ImageView. Because the
 * id lives in the arguments, it is available again when the framework recreates the fragment.
 */
package com.yunos.tvhelper.ui.trunk.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class GuidePageFragment extends BaseFragment {

    /**
     * The Bundle key shared by create and onViewCreated. Both sides must use the same string.
     */
    private static final String EXTRA_GUIDE_IMG = "ImgResId";

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Factory that stores the image id before the fragment is attached. The true flag is passed
     * when a Bundle is needed to write into.
     */
    public static GuidePageFragment create(int imgResId) {
        GuidePageFragment fragment = new GuidePageFragment();
        Bundle args = fragment.getArgumentsEx(true);
        args.putInt(EXTRA_GUIDE_IMG, imgResId);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework.
        return inflater.inflate(R.layout.guide_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = (ImageView) view().findViewById(R.id.guide_page_img);
        Bundle args = getArgumentsEx(false);
        // Bundle.getInt returns 0 if the key is absent, which is not a usable image resource.
        int imgResId = args.getInt(EXTRA_GUIDE_IMG);
        imageView.setImageResource(imgResId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
