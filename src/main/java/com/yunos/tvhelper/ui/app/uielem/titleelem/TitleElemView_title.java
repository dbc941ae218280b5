/*
 * Horizontal row showing an optional left icon, a title text and an optional right icon, all
 * hidden until set. onFinishInflate binds the three children by position. The setters switch
 * visibility and the gap margin beside the text. onMeasure reads those visibilities and margins to
 * cap the text width, so the visible icons keep their room. The setters use the bound children, so
 * they can only run after inflation finishes.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;

public class TitleElemView_title extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    private TextView mTextView;
    private ImageView mLeftImgView;
    private ImageView mRightImgView;

    public TitleElemView_title(Context context) {
        super(context);
        constructor();
    }

    public TitleElemView_title(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitleElemView_title(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        // Baseline alignment is off, so the icons and text are not shifted to line up with the
        // text baseline.
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBaselineAligned(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must supply the children in the order left image, text, right image; any
        // other order makes these casts fail.
        mTextView = (TextView) this.getChildAt(1);
        mTextView.setVisibility(View.GONE);

        mLeftImgView = (ImageView) this.getChildAt(0);
        mLeftImgView.setVisibility(View.GONE);

        mRightImgView = (ImageView) this.getChildAt(2);
        mRightImgView.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Only an exact, positive width gives a budget to split; otherwise the text width is not
        // capped and normal measuring applies. Example: width 600, left icon 48 plus gap 16, right
        // icon 48 plus gap 16 leaves a text max width of 472.
        if (MeasureSpec.EXACTLY == parentWidthMode && parentWidth > 0) {
            int textMeasuredWidth = parentWidth;
            if (mLeftImgView.getVisibility() == View.VISIBLE) {
                // A width spec of 0 is UNSPECIFIED with size 0, so the icon reports its natural
                // width.
                mLeftImgView.measure(0, heightMeasureSpec);
                MarginLayoutParams leftMp = (MarginLayoutParams) mLeftImgView.getLayoutParams();
                // Only the margin facing the text is subtracted, matching the single gap that
                // setLeftImg sets.
                textMeasuredWidth -= (mLeftImgView.getMeasuredWidth() + leftMp.rightMargin);
            }
            if (mRightImgView.getVisibility() == View.VISIBLE) {
                mRightImgView.measure(0, heightMeasureSpec);
                MarginLayoutParams rightMp = (MarginLayoutParams) mRightImgView.getLayoutParams();
                textMeasuredWidth -= (mRightImgView.getMeasuredWidth() + rightMp.leftMargin);
            }
            mTextView.setMaxWidth(textMeasuredWidth);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String title) {
        if (StrUtil.isValidStr(title)) {
            mTextView.setText(title);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int resId) {
        mTextView.setTextColor(getResources().getColorStateList(resId));
    }

    public void setLeftImg(int resId) {
        MarginLayoutParams mp = (MarginLayoutParams) mLeftImgView.getLayoutParams();
        // -1 means no icon: it is hidden and its gap is set to 0, so onMeasure no longer takes
        // space for it.
        if (resId != -1) {
            mLeftImgView.setImageResource(resId);
            mLeftImgView.setVisibility(View.VISIBLE);
            mp.rightMargin = this.getResources().getDimensionPixelOffset(R.dimen.titlebar_title_gap);
        } else {
            mLeftImgView.setVisibility(View.GONE);
            mp.rightMargin = 0;
        }
    }

    public void setRightImg(int resId) {
        MarginLayoutParams mp = (MarginLayoutParams) mRightImgView.getLayoutParams();
        if (resId != -1) {
            mRightImgView.setImageResource(resId);
            mRightImgView.setVisibility(View.VISIBLE);
            mp.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.titlebar_title_gap);
        } else {
            mRightImgView.setVisibility(View.GONE);
            mp.leftMargin = 0;
        }
    }
}
