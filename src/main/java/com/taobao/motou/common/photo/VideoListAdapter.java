/*
 * Binds the videos of one LocalPhotoDir to list rows, each showing a thumbnail, a formatted
 * duration and a name. setData replaces the adapter's list with the folder's items and redraws
 * everything. Each bind checks the position first.
 */
package com.taobao.motou.common.photo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.photo.model.LocalVideo;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    private List<LocalVideo> mVideos;
    private Context mContext;

    public VideoListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            bindData((VideoViewHolder) holder, position);
        }
    }

    /**
     * localPhotoDir must not be null because it is dereferenced directly. The double cast is
     * unchecked, so the folder's items must be LocalVideo instances; another type would fail only
     * when a row is bound.
     */
    public void setData(LocalPhotoDir localPhotoDir) {
        if (mVideos == null) {
            mVideos = new ArrayList<>();
        }
        mVideos.clear();
        if (!ListUtil.isEmpty(localPhotoDir.getItems())) {
            mVideos.addAll((Collection<? extends LocalVideo>) (Collection) localPhotoDir.getItems());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Gives 0 before the first setData call, while mVideos is still null.
        return mVideos != null ? ListUtil.getListCount(mVideos) : 0;
    }

    private void bindData(VideoViewHolder holder, int pos) {
        if (!isValidatePos(pos)) {
            return;
        }
        LocalVideo item = mVideos.get(pos);
        if (item != null) {
            // The thumbnail loads only when a path exists. It is read from the local file with
            // poster_default_h as the default drawable and DiskCacheStrategy.NONE, so nothing goes
            // to Glide's disk cache.
            if (!TextUtils.isEmpty(item.getThumbPath())) {
                ImageUtils.loadImage(ImageUtils.with(mContext), holder.mThumb,
                        new File(item.getThumbPath()), R.drawable.poster_default_h, null,
                        false, true, DiskCacheStrategy.NONE);
            }
            holder.mDuration.setText(Utils.foramtDuration(item.getDruation()));
            holder.mTitle.setText(item.getName());
        }
    }

    private boolean isValidatePos(int pos) {
        return pos >= 0 && pos < ListUtil.getListCount(mVideos);
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView mThumb;
        public TextView mDuration;
        public TextView mTitle;
        public View mCastView;
        public VideoViewHolder(View itemView) {
            super(itemView);
            mThumb = (ImageView) itemView.findViewById(R.id.thumb);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mCastView = itemView.findViewById(R.id.cast);
        }
    }
}
