/*
 * Shows one directory of local videos as a vertical list under a title with the video count, and
 * passes row clicks to the listener the host sets. The list, adapter and title are created in
 * onViewCreated, so setVideos and setOnItemClickListener only work after the view exists.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.share.util.ResUtils;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class LocalVideoListFragment extends BaseFragment {
    private RecyclerViewEx mVideoList;
    private TextView mTitle;
    private VideoListAdapter mVideoListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {
        mVideoList = (RecyclerViewEx) view().findViewById(R.id.videos);
        mTitle = (TextView) view().findViewById(R.id.title);
        mVideoListAdapter = new VideoListAdapter(getActivity());
        mVideoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mVideoList.setAdapter(mVideoListAdapter);
    }

    /**
     * Hands the directory to the adapter and rebuilds the title. A null directory leaves the title
     * without a count, while a directory of 7 appends "(7)".
     */
    public void setVideos(LocalPhotoDir dir) {
        mVideoListAdapter.setData(dir);

        String title = ResUtils.getString(R.string.my_videos);
        if (dir != null) {
            title+="("+dir.getCount()+")";
        }

        mTitle.setText(title);
    }

    public void setOnItemClickListener(RecyclerViewEx.OnItemClickListener l) {
        mVideoList.setOnItemClickListener(l);
    }
}
