/*
 * Dialog that shows a guide title and image for one FeatureItem, with a close control and optional
 * positive and negative buttons. The constructor inflates the layout and hides both buttons and
 * the gap between them. setData must run before the dialog is first shown, because onCreate reads
 * the item once to set the title, the positive label and the image. Each button setter makes its
 * button visible and rechecks whether the gap should show.
 */
package com.taobao.motou.common.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.share.util.ImageUtils;

public class GuideDialog extends Dialog implements View.OnClickListener {
    private FeatureItem mData;
    private ImageView mGuideView;
    private TextView mTitleView;

    private TextView mPositiveText;
    private TextView mNegativeText;
    private View mBtnSpace;

    public GuideDialog(@NonNull Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.app_guide_dialog);
        findViewById(R.id.user_center_close).setOnClickListener(this);

        mPositiveText = (TextView) findViewById(R.id.user_center_ok);
        mNegativeText = (TextView) findViewById(R.id.user_center_cancel);
        mBtnSpace = findViewById(R.id.space);
        // Both buttons start hidden. A positive label set in onCreate stays invisible until
        // setPositiveText or setPositiveListener makes the button visible.
        mNegativeText.setVisibility(View.GONE);
        mPositiveText.setVisibility(View.GONE);
        mBtnSpace.setVisibility(View.GONE);
        mTitleView = (TextView) findViewById(R.id.user_center_dialog_title);
        mGuideView = (ImageView) findViewById(R.id.user_center_guide_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without data, the title, the positive label and the image keep their layout defaults.
        if(mData != null) {
            mTitleView.setText(mData.guideTitle);
            // An installed target app gets the cast label and the installed-image variant.
            // Otherwise the label names the app to download and the plain guide image is used.
            if(mData.isTargetAppInstalled) {
                mPositiveText.setText(R.string.go_cast_screen);
                setImage(true);
            } else {
                mPositiveText.setText(getContext().getString(R.string.download_app, mData.name));
                setImage(false);
            }
        }
    }

    /**
     * The app flag selects the installed image pair. A non-empty URL is loaded remotely with its
     * source cached on disk. An empty or null URL falls back to the matching resource id field.
     */
    private void setImage(boolean app) {
        if(app) {
            if(TextUtils.isEmpty(mData.guideInstalledImg)) {
                mGuideView.setImageResource(mData.guideInstalledImgId);
            } else {
                ImageUtils.loadImage(ImageUtils.with(getContext()), mGuideView, mData.guideInstalledImg, -1, false, false, false,
                        DiskCacheStrategy.SOURCE);
            }
        } else {
            if(TextUtils.isEmpty(mData.guideImg)) {
                mGuideView.setImageResource(mData.guideImgId);
            } else {
                ImageUtils.loadImage(ImageUtils.with(getContext()), mGuideView, mData.guideImg, -1, false, false, false,
                        DiskCacheStrategy.SOURCE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close control is wired to this listener. Clicks on the two buttons go to the
        // listeners passed to the setters.
        if(R.id.user_center_close == id) {
            dismiss();
        }
    }

    public void setData(FeatureItem data) {
        this.mData = data;
    }

    /**
     * When called before the dialog is first shown, onCreate later replaces this text whenever
     * data is set. When called after showing, this text stays.
     */
    public void setPositiveText(@StringRes int textId) {
        mPositiveText.setText(textId);
        mPositiveText.setVisibility(View.VISIBLE);
        checkShowSpace();
    }

    public void setPositiveText(String text) {
        mPositiveText.setText(text);
        mPositiveText.setVisibility(View.VISIBLE);
        checkShowSpace();
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveText.setOnClickListener(listener);
        mPositiveText.setVisibility(View.VISIBLE);
        checkShowSpace();
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeText.setOnClickListener(listener);
        mNegativeText.setVisibility(View.VISIBLE);
        checkShowSpace();
    }

    /**
     * The gap shows only when both buttons are visible, for example after setPositiveListener and
     * setNegativeListener. No method here hides a button again.
     */
    private void checkShowSpace() {
        if(mNegativeText.getVisibility() == View.VISIBLE && mPositiveText.getVisibility() == View.VISIBLE) {
            mBtnSpace.setVisibility(View.VISIBLE);
        } else {
            mBtnSpace.setVisibility(View.GONE);
        }
    }
}
