/*
 * Shows one album of local photos in a pager and casts the page the user settles on. The album
 * name comes from the fragment arguments and is looked up in LocalPhotoManager's cached list; a
 * found, non-empty album opens the photo layer, otherwise the thumbnail layer shows. Each page
 * selection restarts a 500 ms delay before PhotoCastPresenter casts the current page. Back on the
 * photo layer stops casting and returns to thumbnails; the on-screen back button on the thumbnail
 * layer finishes the activity.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class LocalPhotoFragment extends PageFragment {

    /**
     * Argument key shared with LocalPhotoActivity, which copies the intent extra under this same
     * name.
     */
    public static final String DIR_NAME = "dir_name";

    private LayerLayout mLayers;
    private ImageView mBack;
    private TextView mTitle;

    private LocalCastPhotoFragment mPhotoFragment;

    private PhotoCastPresenter mPhotoCastPresenter;
    private String mCurrentDirName;

    /**
     * Layer indices passed to mLayers: the thumbnail layer and the pager of full photos.
     */
    private final int LAYER_THUMB = 0;
    private final int LAYER_PHOTO = 1;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Casts whatever page the pager shows when the delay ends, not the page that scheduled it.
     */
    private Runnable mDelayCastRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mPhotoFragment) {
                int currentIndex = mPhotoFragment.getCurrentItem();
                mPhotoCastPresenter.castPhoto(currentIndex);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBack) {
                handleBack();
            }
        }
    };

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.activity_local_photo, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhotoCastPresenter = new PhotoCastPresenter();
        initView();
    }

    private void initView() {
        mBack = (ImageView) view().findViewById(R.id.back);
        mTitle = (TextView) view().findViewById(R.id.top_title);
        mLayers = (LayerLayout) view().findViewById(R.id.layers);
        mPhotoFragment = (LocalCastPhotoFragment) getChildFragmentManager().findFragmentById(R.id.photo_fragment);
        mBack.setOnClickListener(mOnClickListener);
        Bundle extra = getArgumentsEx(false);
        if (null != extra) {
            // A missing name becomes "", which getLocalPhotoDir answers with null.
            String dirName = extra.getString(DIR_NAME, "");
            LocalPhotoDir localPhotoDir = LocalPhotoManager.getInstance().getLocalPhotoDir(dirName);
            // The raw folder name serves as the title until the manager has an album with that
            // name, for example before any fetch has finished.
            String displayName = dirName;
            if (null != localPhotoDir) {
                displayName = localPhotoDir.getDisplayName();
            }
            mPhotoCastPresenter.setCurrentPhotoDir(localPhotoDir);
            mTitle.setText(displayName);
            mCurrentDirName = dirName;
        }
        // mCurrentDirName is still null when no arguments were passed, which also leads to the
        // thumbnail layer.
        LocalPhotoDir shownDir = LocalPhotoManager.getInstance().getLocalPhotoDir(mCurrentDirName);
        if (null != shownDir && shownDir.getCount() > 0) {
            // The album's photos fill the pager; the first one is cast like a selected page.
            mPhotoFragment.setData(shownDir.getItems());
            mLayers.showOneLayer(LAYER_PHOTO);
            mHandler.postDelayed(mDelayCastRunnable, 500);
        } else {
            mLayers.showOneLayer(LAYER_THUMB);
        }
        mPhotoFragment.addViewpagerChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Removing before posting debounces swipes: paging through three photos within 500
                // ms casts only the last one.
                mHandler.removeCallbacks(mDelayCastRunnable);
                mHandler.postDelayed(mDelayCastRunnable, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The base class gets the first chance; only when it does not consume the key does this
        // fragment handle it, and only on the photo layer.
        boolean el = super.onBackPressed();
        if (!el) {
            if (mLayers.isLayerVisible(LAYER_PHOTO)) {
                handleBack();
                el = true;
            } else {
                el = false;
            }
        }
        return el;
    }

    private void handleBack() {
        // Leaving the photo layer undoes the casting state in order: reset the pager, show
        // thumbnails, drop any pending cast, restore the title, cancel the presenter and stop the
        // device bridge.
        if (mLayers.getLayer(LAYER_PHOTO).getVisibility() == View.VISIBLE) {
            mPhotoFragment.hidden();
            mLayers.showOneLayer(LAYER_THUMB);
            mHandler.removeCallbacks(mDelayCastRunnable);
            mTitle.setText(Utils.getDisplayName(mCurrentDirName));
            mPhotoCastPresenter.cancel();
            DevBridgeManager.getInstance().getDeviceBridge().stop();
        } else {
            if (null != getActivity()) {
                getActivity().finish();
            }
        }
    }
}
