/*
 * Drives previous and next buttons over the items of the album named video_dir_name, which
 * LocalPhotoManager holds. A click or setCurrentItem changes the stored position. handlePrevOrNext
 * then reads the album count, enables or dims each button to match, and reports the position to
 * the listener. Disabling a button at either end is what keeps clicks from moving the position
 * outside 0 to count - 1.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

// 投屏的前后按钮
public class LocalCastVideoFragment extends BaseFragment {

    private ImageView mPrev;
    private ImageView mPlay;
    private ImageView mNext;

    /**
     * Index of the selected item; only the buttons' enabled state bounds it, and setCurrentItem
     * accepts any value as given.
     */
    private int mCurrentPostion;

    private OnItemSelectedListener mOnItemSelectedListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mPrev) {
                mCurrentPostion--;
                handlePrevOrNext();
            } else if (v == mPlay) {

            } else if (v == mNext) {
                mCurrentPostion++;
                handlePrevOrNext();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cast_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mPrev = (ImageView) view().findViewById(R.id.prev);
        mPlay = (ImageView) view().findViewById(R.id.play);
        mNext = (ImageView) view().findViewById(R.id.next);
        mPrev.setOnClickListener(mOnClickListener);
        mPlay.setOnClickListener(mOnClickListener);
        mNext.setOnClickListener(mOnClickListener);
    }

    public void setCurrentItem(int item) {
        mCurrentPostion = item;
        handlePrevOrNext();
    }

    public void setItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    // 处理点击上一个，下一个逻辑
    private void handlePrevOrNext() {
        // Looked up again on every call, so the count follows the manager's current list; with no
        // such album the count is 0.
        LocalPhotoDir localPhotoDir = LocalPhotoManager.getInstance().getLocalPhotoDir("video_dir_name");
        int count = 0;
        if (localPhotoDir != null) {
            count = localPhotoDir.getCount();
        }

        if (mCurrentPostion == 0) {
            mPrev.setEnabled(false);
            mPrev.setAlpha(0.3f);
        }

        // With count 1 and position 0, both this check and the one above disable their buttons, so
        // neither direction is clickable.
        if (mCurrentPostion == count - 1) {
            mNext.setEnabled(false);
            mNext.setAlpha(0.3f);
        }

        // Each button is re-enabled whenever a move in its direction stays inside the range; for
        // example, with count 5, positions 1 to 3 enable both buttons.
        if (mCurrentPostion > 0) {
            mPrev.setEnabled(true);
            mPrev.setAlpha(1.0F);
        }
        if (mCurrentPostion < count - 1) {
            mNext.setEnabled(true);
            mNext.setAlpha(1.0F);
        }

        // Fires for clicks and for setCurrentItem alike, so the listener also hears positions it
        // set itself.
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onSelected(mCurrentPostion);
        }
    }

    /**
     * Receives the position after each move, once the buttons have been updated.
     */
    public interface OnItemSelectedListener {
        void onSelected(int position);
    }
}
