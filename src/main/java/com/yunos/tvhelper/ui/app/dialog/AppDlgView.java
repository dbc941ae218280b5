/*
 * Lays out a dialog body: a title, a swappable message area and a button row, each looked up once
 * after inflation. Setters return the view, so calls can be chained. The message area is expected
 * to hold exactly one inflated layout. setMsg inflates a plain text layout on first use and caches
 * its TextView, while setMsgLayout swaps in other content and drops that cache. In landscape, the
 * width is forced to the display's height.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class AppDlgView extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;
    private TextView mTitleView;
    private ViewGroup mMsgContainer;
    private DlgBtnsView mBtnsView;
    private Point mScreenSizePt;
    private TextView mMsgTextView;

    public AppDlgView(Context c) {
        super(c);
        constructor();
    }

    public AppDlgView(Context c, AttributeSet attrs) {
        super(c, attrs);
        constructor();
    }

    public AppDlgView(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mScreenSizePt = new Point();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate can be called more than once, and this guard keeps the child lookups to
        // the first call.
        if (! mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        } else {
            return;
        }

        mTitleView = (TextView) findViewById(R.id.dlg_title);
        mMsgContainer = (ViewGroup) findViewById(R.id.dlg_content);
        mBtnsView = (DlgBtnsView) findViewById(R.id.dlg_btns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Configuration c = getResources().getConfiguration();
        // In landscape, the width is pinned exactly to the display height, the shorter side; a
        // 1920x1080 display gives a 1080 px wide dialog. The context must be an Activity for the
        // cast to work.
        if (Configuration.ORIENTATION_LANDSCAPE == c.orientation) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(mScreenSizePt);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenSizePt.y, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AppDlgView setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public AppDlgView hideTitle() {
        mTitleView.setVisibility(View.GONE);
        return this;
    }

    public AppDlgView setTitle(int titleResId) {
        return setTitle(getContext().getString(titleResId));
    }

    public AppDlgView setMsgLayout(int resLayout) {
        // Old content is removed so the area holds only the newly inflated layout, as msgView
        // requires.
        mMsgContainer.removeAllViews();
        View.inflate(mMsgContainer.getContext(), resLayout, mMsgContainer);
        // Clearing the cached TextView makes the next setMsg inflate the text layout again instead
        // of writing into a view that was removed.
        mMsgTextView = null;

        return this;
    }

    public AppDlgView setMsg(CharSequence msg) {
        // On first use, the text layout is inflated and its single child is cached for later
        // calls.
        if (null == mMsgTextView) {
            setMsgLayout(R.layout.dlg_msg_text);
            mMsgTextView = msgView(TextView.class);
        }

        mMsgTextView.setText(msg);
        return this;
    }

    public AppDlgView setMsg(int msgResId) {
        return setMsg(getContext().getString(msgResId));
    }

    public <T extends View> T msgView(Class<T> cls) {
        // msgView only works once exactly one layout has been inflated into the message area.
        AssertEx.logic("have you set content view?", 1 == mMsgContainer.getChildCount());
        return cls.cast(mMsgContainer.getChildAt(0));
    }

    public View msgView() {
        return msgView(View.class);
    }

    public DlgBtnsView btns() {
        return mBtnsView;
    }

    public TextView titleView() {
        return mTitleView;
    }
}
