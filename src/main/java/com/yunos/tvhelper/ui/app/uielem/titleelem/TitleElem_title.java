/*
 * Titlebar title element built on TitleElemView_title. Each setter applies straight to that view
 * when it exists, otherwise it stores the value. onViewCreated sets the style color first, then
 * replays title, color, right padding, click listener and the two icons, clearing each stored
 * value. Because the color replay comes after the style color, an explicit color overrides the
 * style.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

public class TitleElem_title extends BaseTitleElem {

    /**
     * Paired with flags because any id, including -1 (which hides the icon), is a valid request.
     */
    private int mLeftDrawableResId;
    private int mRightDrawableResId;

    private String mTitle;

    /**
     * 0 means not set, so a color resource of 0 given before the view exists is not replayed.
     */
    private int mTextColor;

    /**
     * 0 means not set, so a right padding of 0 given before the view exists is not replayed.
     */
    private int mPaddingRight;

    private View.OnClickListener mClickListener;

    /**
     * These flags tell a stored icon id apart from no call at all.
     */
    private boolean mNeedSetLeftImg;
    private boolean mNeedSetRightImg;

    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstState) {
        super.onCreateView(inflater, container, savedInstState);
        return inflater.inflate(R.layout.titleelem_title, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        final TitlebarFragment t = titlebar();
        if (t != null) {
            if (UiAppDef.TitlebarStyle.DEFAULT == t.style()) {
                view(TitleElemView_title.class).setTitleColor(R.color.textcolor_titlebar);
            } else if (UiAppDef.TitlebarStyle.DARK == t.style()) {
                view(TitleElemView_title.class).setTitleColor(R.color.textcolor_1);
            }
        }

        if (StrUtil.isValidStr(mTitle)) {
            setTitle(mTitle);
            mTitle = null;
        }

        if (0 != mTextColor) {
            setColor(mTextColor);
            mTextColor = 0;
        }

        if (0 != mPaddingRight) {
            setPadingRight(mPaddingRight);
            mPaddingRight = 0;
        }

        if (null != mClickListener) {
            setClickListener(mClickListener);
            mClickListener = null;
        }

        if (mNeedSetLeftImg) {
            setLeftImg(mLeftDrawableResId);
            mNeedSetLeftImg = false;
        }
        if (mNeedSetRightImg) {
            setRightImg(mRightDrawableResId);
            mNeedSetRightImg = false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setTitle(String title) {
        if (!StrUtil.isValidStr(title)) {
            // Null or empty titles fall back to "Untitled", so the title text is never hidden
            // through this method.
            title = "Untitled";
        }

        if (stat().haveView()) {
            view(TitleElemView_title.class).setTitle(title);
            mTitle = null;
        } else {
            mTitle = title;
        }
    }

    public void setColor(int clrRes) {
        if (stat().haveView()) {
            view(TitleElemView_title.class).setTitleColor(clrRes);
        } else {
            mTextColor = clrRes;
        }
    }

    public void setPadingRight(int padingRight) {
        if (stat().haveView()) {
            // Only the right padding is kept; left, top and bottom become 0, for example
            // setPadingRight(24) gives padding 0, 0, 24, 0.
            view(TitleElemView_title.class).setPadding(0, 0, padingRight, 0);
        } else {
            mPaddingRight = padingRight;
        }

    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        AssertEx.logic(l != null);
        if (stat().haveView()) {
            view().setOnClickListener(l);
        } else {
            mClickListener = l;
        }
    }

    public void setLeftImg(int imgId) {
        if (stat().haveView()) {
            // The view handles -1 by hiding the icon and dropping its gap.
            view(TitleElemView_title.class).setLeftImg(imgId);
        } else {
            mLeftDrawableResId = imgId;
            mNeedSetLeftImg = true;
        }
    }

    public void setRightImg(int imgId) {
        if (stat().haveView()) {
            view(TitleElemView_title.class).setRightImg(imgId);
        } else {
            mRightDrawableResId = imgId;
            mNeedSetRightImg = true;
        }
    }
}
