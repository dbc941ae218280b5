/*
 * Text view that applies a typeface from the app's font set. The constructors read an optional
 * fontType attribute, map it to an AppFont enum value and ask FontMgr for the matching Typeface.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.misc.FontMgr;

public class AppFontTextView extends AppCompatTextView {
    private String tag() {
        return LogEx.tag(this);
    }

    private UiAppDef.AppFont mFontType = UiAppDef.AppFont.DEFAULT;

    public AppFontTextView(Context context) {
        super(context);
        constructor(null);
    }

    public AppFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public AppFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AppFontTextView);

            int idx = ta.getInt(R.styleable.AppFontTextView_fontType, 0);

            // The attribute is an ordinal into AppFont, and a negative or too-large value keeps
            // DEFAULT. When the attribute is absent the index is 0, which selects the first
            // AppFont value.
            if (idx >= 0 && idx < UiAppDef.AppFont.values().length) {
                mFontType = UiAppDef.AppFont.values()[idx];
            }

            ta.recycle();
        }

        Typeface font = FontMgr.getInst().getTypeface(mFontType);

        // If FontMgr returns null, the inherited typeface stays in place.
        if (null != font) {
            setTypeface(font);
        }
    }
}
