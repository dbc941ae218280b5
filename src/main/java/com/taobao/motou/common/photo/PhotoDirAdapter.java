/*
 * Binds a list of local photo folders to grid cells, each showing the folder's display name, its
 * item count and a cover thumbnail. The list is empty until setData copies folders into the
 * adapter's own list and triggers a full refresh. Positions are range-checked both when binding
 * and when the activity looks up a tapped folder.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDirAdapter extends RecyclerView.Adapter{
    private LayoutInflater mLayoutInflater;
    /**
     * Null until the first setData call; the count and the position checks go through ListUtil
     * rather than touching it directly.
     */
    private List<LocalPhotoDir> mDirs;

    public PhotoDirAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.photo_dir_item, parent, false);
        return new DirViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DirViewHolder) {
            bindData((DirViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtil.getListCount(mDirs);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen. A null or empty input leaves the grid empty. The whole data set is redrawn each
     * time.
     */
    public void setData(List<LocalPhotoDir> dirs) {
        if (mDirs == null) {
            mDirs = new ArrayList<>();
        }
        mDirs.clear();
        if (!ListUtil.isEmpty(dirs)) {
            mDirs.addAll(dirs);
        }
        notifyDataSetChanged();
    }

    public LocalPhotoDir getItemData(int pos) {
        // Returns null for any position outside 0..count-1; the click handler relies on this to
        // ignore stale positions.
        return isValidatePos(pos) ? mDirs.get(pos) : null;
    }

    private void bindData(final DirViewHolder holder, int pos) {
        if (isValidatePos(pos)) {
            LocalPhotoDir localPhotoDir = mDirs.get(pos);
            holder.mDirName.setText(localPhotoDir.getDisplayName());
            // The count is turned into a String because setText(int) would treat the number as a
            // string resource id.
            holder.mCount.setText(localPhotoDir.getCount() + "");
            holder.loadThumb(localPhotoDir);
        }
    }

    private boolean isValidatePos(int pos) {
        return pos >= 0 && pos < ListUtil.getListCount(mDirs);
    }

    private static class DirViewHolder extends RecyclerView.ViewHolder{
        private TextView mDirName;
        private TextView mCount;
        private ImageView mCover;
        private LinearLayout mBottomImage;
        public DirViewHolder(View itemView) {
            super(itemView);
            mDirName = (TextView) itemView.findViewById(R.id.dir_name);
            mCount = (TextView) itemView.findViewById(R.id.count);
            mCover = (ImageView) itemView.findViewById(R.id.cover);
            mBottomImage = (LinearLayout) itemView.findViewById(R.id.more_photo);
        }

        /**
         * Loads the cover only when the folder has a thumbnail path. It reads the local file with
         * poster_default_h as the default drawable and DiskCacheStrategy.NONE, so Glide writes
         * nothing to its disk cache.
         */
        public void loadThumb(LocalPhotoDir localPhotoDir) {
            if (localPhotoDir == null) {
                return;
            }
            if (!TextUtils.isEmpty(localPhotoDir.getThumbPath())) {
                ImageUtils.loadImage(ImageUtils.with(itemView.getContext()), mCover,
                        new File(localPhotoDir.getThumbPath()), R.drawable.poster_default_h, null, false, true, DiskCacheStrategy.NONE);
            }
        }
    }
}
