/*
 * Base for the titlebar's text buttons. The inflated layout's root is a TextView. onViewCreated
 * first colors it by titlebar style, then replays the text, color and click listener set before
 * the view existed. Each setter applies directly when the view exists and otherwise stores its
 * value for that replay.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

public class TitleElem_text extends BaseTitleElem {
    private String tag() {
        return LogEx.tag(this);
    }

    private String mText;
    /**
     * 0 means no override color. Unlike the pending text it is not cleared after use, so it is
     * applied again on each view creation that has pending text.
     */
    private int mTextColorId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstState) {
        super.onCreateView(inflater, container, savedInstState);
        return inflater.inflate(R.layout.titleelem_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        final TitlebarFragment t = titlebar();
        if (t != null) {
            if (UiAppDef.TitlebarStyle.DEFAULT == t.style()) {
                view(TextView.class).setTextColor(getResources().getColorStateList(R.color.textcolor_titlebar));
            } else if (UiAppDef.TitlebarStyle.DARK == t.style()) {
                view(TextView.class).setTextColor(getResources().getColorStateList(R.color.textcolor_1));
            }
        }

        // Pending text is replayed after the style color, so a stored override color wins over the
        // style. The stored color is reapplied only together with stored text.
        if (StrUtil.isValidStr(mText)) {
            setText(mText);
            if (mTextColorId != 0) {
                view(TextView.class).setTextColor(getResources().getColorStateList(mTextColorId));
            }
            mText = null;
        }

        if (mClickListener != null) {
            setClickListener(mClickListener);
            // Cleared after use, so the element stops holding the listener once the view has it.
            mClickListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setText(String text) {
        // Null or empty text is rejected.
        AssertEx.logic(StrUtil.isValidStr(text));
        if (!stat().haveView()) {
            mText = text;
        } else {
            view(TextView.class).setText(text);
        }
    }

    public void setTextColor(int colorId) {
        if (stat().haveView()) {
            view(TextView.class).setTextColor(getResources().getColorStateList(colorId));
        }
        // Recorded even when applied directly, so onViewCreated can apply it again.
        mTextColorId = colorId;
    }

    @Override
    public void setClickListener(View.OnClickListener l) {
        AssertEx.logic(l != null);
        if (!stat().haveView()) {
            mClickListener = l;
        } else {
            view().setOnClickListener(l);
        }
    }

    private View.OnClickListener mClickListener;
}
