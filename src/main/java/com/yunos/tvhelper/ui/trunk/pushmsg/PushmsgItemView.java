/*
 * A horizontal, vertically centred row for one message, holding a content TextView and a time
 * TextView that are looked up once after inflation. The setters require onFinishInflate to have
 * run first, since before that both view fields are null. Invalid text is shown as the literal
 * "NULL", and the read flag switches the content between bold and normal.
 */
package com.yunos.tvhelper.ui.trunk.pushmsg;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.trunk.R;

public class PushmsgItemView extends LinearLayout {

    /**
     * Guards the child lookup so it runs only on the first onFinishInflate.
     */
    private boolean mOnFinishInflateCalled;
    private TextView mMsgContentView;
    private TextView mMsgTimeView;

    private String tag() {
        return LogEx.tag(this);
    }

    public PushmsgItemView(Context context) {
        super(context);
        constructor();
    }

    public PushmsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PushmsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    /**
     * All three constructors share this layout setup, so the row looks the same however it is
     * created.
     */
    private void constructor() {
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            mMsgContentView = (TextView) findViewById(R.id.pushmsg_content);
            mMsgTimeView = (TextView) findViewById(R.id.pushmsg_time);
        }
    }

    public void setMsgContent(String content) {
        String s0 = null;
        // When StrUtil.isValidStr rejects the content, "NULL" is displayed instead.
        if (!StrUtil.isValidStr(content)) {
            s0 = "NULL";
        } else {
            s0 = content;
        }

        mMsgContentView.setText(s0);
    }

    public void setMsgTime(String time) {
        String s0 = null;
        // Time text follows the same fallback: rejected values display as "NULL".
        if (!StrUtil.isValidStr(time)) {
            s0 = "NULL";
        } else {
            s0 = time;
        }

        mMsgTimeView.setText(s0);
    }

    public void setReadFlag(boolean read) {
        // Unread messages are bold and read ones normal. A null typeface with a style applies that
        // style to the default typeface.
        mMsgContentView.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
    }

}
