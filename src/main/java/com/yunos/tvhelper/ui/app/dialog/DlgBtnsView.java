/*
 * Builds a row or column of dialog buttons in two phases. In the first phase, while changes are
 * allowed, buttons are described with setBtn, setHighlightedBtn, setBtnsOrient and
 * setClickListener. In the second, doInflate creates the views once and locks further changes.
 * reset clears everything and returns to a horizontal, modifiable, empty state. Each button view
 * is tagged with its DlgBtnId, and one shared click handler looks that id up in mBtns to report
 * the id and its attachment.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

import java.util.HashMap;

public class DlgBtnsView extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Each orientation fixes the item and divider layouts and the display order: horizontal lays
     * out THIRD, NEGATIVE, POSITIVE from left to right, while vertical puts POSITIVE on top.
     */
    private enum DlgBtnsOrient {
        HORIZONTAL(
                R.layout.dlg_btns_h_item,
                R.layout.dlg_btns_h_divider,
                DlgDef.DlgBtnId.THIRD,
                DlgDef.DlgBtnId.NEGATIVE,
                DlgDef.DlgBtnId.POSITIVE
        ),

        VERTICAL(
                R.layout.dlg_btns_v_item,
                R.layout.dlg_btns_v_divider,
                DlgDef.DlgBtnId.POSITIVE,
                DlgDef.DlgBtnId.NEGATIVE,
                DlgDef.DlgBtnId.THIRD
        ),
        ;

        public final int mBtnItemResId;
        public final int mBtnDividerResId;
        public final DlgDef.DlgBtnId[] mBtnIds;

        DlgBtnsOrient(int btnItemResId, int btnDividerResId, DlgDef.DlgBtnId ... btnIds) {
            mBtnItemResId = btnItemResId;
            mBtnDividerResId = btnDividerResId;
            mBtnIds = btnIds;
        }
    };

    /**
     * Describes one button: its id, label, caller attachment and whether it is drawn bold.
     */
    private class DlgBtnInfo {
        public DlgDef.DlgBtnId mBtnId;
        public String mText;
        public Object mAtt;
        public boolean mHighlighted;
    }

    private boolean mOnFinishInflateCalled;
    /**
     * True from reset until doInflate; every setter asserts it.
     */
    private boolean mAllowModify;
    private DlgBtnsOrient mOrient;
    private HashMap<DlgDef.DlgBtnId, DlgBtnInfo> mBtns;
    private DlgDef.IDlgBtnsClickListener mClickListener;
    private OnClickListener mBtnClickListener;

    public DlgBtnsView(Context context) {
        super(context);
        constructor();
    }

    public DlgBtnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public DlgBtnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mBtns = new HashMap<>();
        mBtnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the DlgBtnId set in doInflate; a click is ignored if no entry or no
                // listener is set.
                final DlgBtnInfo info = mBtns.get(v.getTag());
                if (null != info && null != mClickListener) {
                    mClickListener.onDlgBtnClicked(DlgBtnsView.this, info.mBtnId, info.mAtt);
                }
            }
        };

        // Calling reset here makes a new view start out horizontal, empty and modifiable.
        reset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (! mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        } else {
            return;
        }
    }

    public DlgBtnsView reset() {
        mAllowModify = true;
        // Removing the views lets doInflate's zero-children check pass again after a reset.
        removeAllViews();
        mBtns.clear();
        setBtnsOrient(true);
        mClickListener = null;

        return this;
    }

    public DlgBtnsView setBtnsOrient(boolean horizontal) {
        AssertEx.logic("cannot modify now", mAllowModify);

        if (horizontal) {
            mOrient = DlgBtnsOrient.HORIZONTAL;
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mOrient = DlgBtnsOrient.VERTICAL;
            setOrientation(LinearLayout.VERTICAL);
        }

        return this;
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId btnId, int textResId, Object att) {
        return setBtn(btnId, getContext().getString(textResId), att);
    }

    public DlgBtnsView setBtn(DlgDef.DlgBtnId btnId, String text, Object att) {
        AssertEx.logic(null != btnId);
        AssertEx.logic("cannot modify now", mAllowModify);

        final DlgBtnInfo info = new DlgBtnInfo();
        info.mBtnId = btnId;
        info.mText = text;
        info.mAtt = att;

        // Setting the same id again replaces its earlier entry, which also clears any highlight.
        mBtns.put(btnId, info);

        return this;
    }

    public DlgBtnsView setHighlightedBtn(DlgDef.DlgBtnId btnId) {
        AssertEx.logic(null != btnId);
        AssertEx.logic("cannot modify now", mAllowModify);
        // A button can be highlighted only after setBtn has been called for it.
        AssertEx.logic(mBtns.containsKey(btnId));

        if (null != mBtns.get(btnId)) {
            mBtns.get(btnId).mHighlighted = true;
        }

        return this;
    }

    public DlgBtnsView setClickListener(DlgDef.IDlgBtnsClickListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic("cannot modify now", mAllowModify);

        mClickListener = l;
        return this;
    }

    public DlgBtnsView doInflate() {
        // doInflate needs an empty layout, at least one button, and no earlier doInflate since the
        // last reset.
        AssertEx.logic("have you reset before?", 0 == getChildCount());
        AssertEx.logic("have no dialog btn", ! mBtns.isEmpty());
        AssertEx.logic("duplicated called", mAllowModify);
        mAllowModify = false;

        // Buttons appear in the orientation's order; ids that were never set are skipped.
        for (final DlgDef.DlgBtnId id : mOrient.mBtnIds) {
            final DlgBtnInfo info = mBtns.get(id);
            if (null == info) {
                continue;
            }

            // Dividers go only between buttons: with NEGATIVE and POSITIVE set horizontally, the
            // children are item, divider, item.
            if (getChildCount() > 0) {
                View.inflate(getContext(), mOrient.mBtnDividerResId, this);
            }

            View.inflate(getContext(), mOrient.mBtnItemResId, this);

            // The newly inflated item is the last child, and its layout must have a TextView as
            // its root.
            final TextView btn = (TextView) getChildAt(getChildCount() - 1);
            btn.setTag(id);
            btn.setText(info.mText);
            btn.setTypeface(info.mHighlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            btn.setOnClickListener(mBtnClickListener);
        }

        return this;
    }
}
