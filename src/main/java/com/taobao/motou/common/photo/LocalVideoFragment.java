/*
 * Hosts a two-layer page for local videos: layer 0 shows the video list and layer 1 the casting
 * view. Tapping a list row switches to the cast layer and selects that row's index there. As the
 * cast view reports its selection, the title shows "n/total". Back, from the button or the system,
 * goes from the cast layer back to the list and restores the title; from the list it finishes the
 * activity. The list and the title count both read the same directory from LocalPhotoManager under
 * the key "video_dir_name".
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class LocalVideoFragment extends PageFragment {
    private ImageView mBack;
    private TextView mTitle;
    private LocalVideoListFragment mVideoListFragment;
    private LocalCastVideoFragment mCastVideoFragment;
    private LayerLayout mLayers;
    /**
     * Layer indices passed to LayerLayout; they must match the child order inside the layout's
     * layers container.
     */
    private final int LAYER_VIDEO_LIST = 0;
    private final int LAYER_VIDEO_CAST = 1;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_local_videos, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {
        mBack = (ImageView) view().findViewById(R.id.back);
        mTitle = (TextView) view().findViewById(R.id.top_title);
        mLayers = (LayerLayout) view().findViewById(R.id.layers);

        mTitle.setText(R.string.cast_video);
        // Both child fragments are declared in the layout and looked up by id, and initView relies
        // on them existing once the view is created.
        mVideoListFragment = (LocalVideoListFragment) getChildFragmentManager().findFragmentById(R.id.videos_fragment);
        mCastVideoFragment = (LocalCastVideoFragment) getChildFragmentManager().findFragmentById(R.id.video_cast_fragment);

        // Start on the list so the cast view stays hidden until a row is chosen.
        mLayers.showOneLayer(LAYER_VIDEO_LIST);

        mVideoListFragment.setVideos(LocalPhotoManager.getInstance().getLocalPhotoDir("video_dir_name"));
        mVideoListFragment.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mLayers.showOneLayer(LAYER_VIDEO_CAST);
                // The list position is used directly as the cast index, so both fragments must
                // show the same directory in the same order.
                mCastVideoFragment.setCurrentItem(position);
            }
        });

        mBack.setOnClickListener(mOnClickListener);

        mCastVideoFragment.setItemSelectedListener(new LocalCastVideoFragment.OnItemSelectedListener() {
            @Override
            public void onSelected(int position) {
                if (mTitle != null) {
                    LocalPhotoDir dir = LocalPhotoManager.getInstance().getLocalPhotoDir("video_dir_name");
                    int count = 0;
                    if (dir != null) {
                        count = dir.getCount();
                    }

                    // Position is zero-based, so selecting index 2 in a directory of 9 shows
                    // "3/9"; with no directory the total reads 0.
                    mTitle.setText((position + 1) + "/" + count);
                }
            }
        });
    }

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
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }

        // Layer 1 is LAYER_VIDEO_CAST; when only the list shows, false is returned so the host
        // handles back normally.
        if (mLayers.isLayerVisible(1)) {
            handleBack();
            return true;
        }
        return false;
    }

    private void handleBack() {
        // Leaving the cast layer comes before closing the page; only a back press on the list
        // finishes the activity.
        if (mLayers.getLayer(LAYER_VIDEO_CAST).getVisibility() == View.VISIBLE) {
            mLayers.showOneLayer(LAYER_VIDEO_LIST);

            mTitle.setText(R.string.cast_video);
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
