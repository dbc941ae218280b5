/*
 * Base for the titlebar's image buttons. It inflates a layout whose root holds the ImageView as
 * its first child. setImg and requestBg calls made before the view exists record pending values,
 * and onViewCreated replays and clears them once the image view is bound. A pending resource id
 * wins over a pending URL.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.share.util.ImageUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;

public class TitleElem_imgbtn extends BaseTitleElem {
    private String tag() {
        return LogEx.tag(this);
    }

    private ImageView mImgView;
    /**
     * -1 marks no pending resource; setImg rejects -1, so it never collides with a real id.
     */
    private int mImgResId = -1;
    private String mImgUrl;
    private int mImgUrlWidth;
    private int mImgUrlHeight;
    /**
     * Used only as a pending flag: onViewCreated calls requestBg, which applies the fixed titlebar
     * button background whatever this holds.
     */
    private int mBgResId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstState) {
        super.onCreateView(inflater, container, savedInstState);
        return inflater.inflate(R.layout.titleelem_imgbtn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        mImgView = (ImageView) view(ViewGroup.class).getChildAt(0);

        if (mImgResId != -1) {
            setImg(mImgResId);
            // Cleared so each pending value is applied once.
            mImgResId = -1;
        } else if (StrUtil.isValidStr(mImgUrl)) {
            setImg(mImgUrl, mImgUrlWidth, mImgUrlHeight);
            mImgUrl = null;
            mImgUrlWidth = 0;
            mImgUrlHeight = 0;
        }

        if (mBgResId != -1) {
            requestBg();
            mBgResId = -1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the element keeps no view reference after destruction; the setters check
        // stat().haveView() before using it.
        mImgView = null;
    }

    public void setImg(int resId) {
        AssertEx.logic(resId != -1);
        if (!stat().haveView()) {
            mImgResId = resId;
            return;
        }

        mImgView.setImageResource(resId);
    }

    public void setImg(String imgUrl, int width, int height) {
        AssertEx.logic(StrUtil.isValidStr(imgUrl));
        if (!stat().haveView()) {
            mImgUrl = imgUrl;
            mImgUrlWidth = width;
            mImgUrlHeight = height;
            return;
        }

        // The size is forced only when both values are positive, so passing 0 keeps the layout's
        // own size.
        if (width > 0 && height > 0) {
            mImgView.getLayoutParams().width = width;
            mImgView.getLayoutParams().height = height;
        }

        ImageUtils.loadImage(ImageUtils.with(getContext()), mImgView, imgUrl);
    }

    public void requestBg() {
        if (!stat().haveView()) {
            mBgResId = R.mipmap.ic_titlebar_btn_bg;
            return;
        }

        view().setBackgroundResource(R.mipmap.ic_titlebar_btn_bg);
    }

}
