/*
 * Shows a small mark made of a background image with a text label, turned 45 degrees clockwise.
 * onFinishInflate inflates the opmark_view layout into this frame and keeps its container, image
 * and text. onMeasure sizes the container to the image's natural size, and onLayout applies the
 * rotation and a sideways shift. setMark parses a "type|text" string and sets the image and text.
 * onFinishInflate must run before measuring or setMark, since the children are only looked up
 * there.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;

public class OpMarkView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    /*-********************************
     * life cycle
     *********************************/
    public OpMarkView(Context context) {
        super(context);
        constructor();
    }

    public OpMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public OpMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    private boolean mOnFinishInflateCalled;

    /**
     * Constants are in type order: setMark maps type n to values()[n - 1], so reordering them
     * changes which image each type shows.
     */
    private enum OpMarkType {

        MARK_1(R.mipmap.ic_op_mark_1),
        MARK_2(R.mipmap.ic_op_mark_2),
        MARK_3(R.mipmap.ic_op_mark_3),
        MARK_4(R.mipmap.ic_op_mark_4),
        MARK_5(R.mipmap.ic_op_mark_5),
        ;

        public int mBgResId;
        OpMarkType(int bgResId) {
            mBgResId = bgResId;
        }
    }

    /*-********************************
     * UI life cycle
     *********************************/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The guard keeps the layout from being inflated into this view more than once, which
        // would add a second container.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            inflate(getContext(), R.layout.opmark_view, this);

            mContainer = (ViewGroup) getChildAt(0);
            mMarkBg = (ImageView) mContainer.getChildAt(0);
            mMarkInfo = (TextView) mContainer.getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image is measured with no limits, so its natural drawable size becomes the
        // container's size before the frame measures its children.
        mMarkBg.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = mMarkBg.getMeasuredWidth();
        params.height = mMarkBg.getMeasuredHeight();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rotation is around the point (height, 0), so the transform is only recomputed when the
        // size or position changes.
        if (changed) {
            setPivotX(getHeight());
            setPivotY(0);
            setRotation(45);

            // The shift to the right is lenA + lenB. For example, width 100 and height 20 give
            // lenA = 100 - 70.71 = 29.29 and lenB = 20 * 0.414 = 8.28, so translationX is about
            // 37.57 px.
            final float lenA = getWidth() - getWidth() / ((float) Math.sqrt(2));
            final float lenB = getHeight() * ((float) Math.sqrt(2) - 1);
            setTranslationX(lenA + lenB);
        }
    }

    private ViewGroup mContainer;
    private ImageView mMarkBg;
    private TextView mMarkInfo;

    // OPMARK: <1..5>|<mark content>, eg: 1|GREAT
    public void setMark(String opMark) {
        AssertEx.logic(StrUtil.isValidStr(opMark));

        // The bar is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "1|" gives one part and is rejected, while "3|A|B" keeps only "A".
        final String SPLIT = "\\|";
        final String[] parts = opMark.split(SPLIT);
        if (parts.length < 2) {
            LogEx.w(tag(), "split failed");
            return;
        }

        int type = -1;
        try {
            // A blank or non-numeric type, as in "|X" or "a|X", throws here, and the mark is left
            // unchanged.
            type = Integer.parseInt(parts[0].trim());
        } catch (NumberFormatException e) {
            LogEx.w(tag(), "NumberFormatException: " + e.toString());
            return;
        }

        // Only 1 up to the enum's five constants is accepted; 0 or 6 logs an error and returns.
        if (type < 1 || type > OpMarkType.values().length) {
            LogEx.e(tag(), "invalid mark type: " + type);
            return;
        }
        final OpMarkType opMarkType = OpMarkType.values()[type - 1];

        final String info = parts[1].trim();
        // Text that is empty after trimming, as in "2|  ", is rejected before anything is set, so
        // the image and text are only changed together.
        if (!StrUtil.isValidStr(info)) {
            LogEx.e(tag(), "invalid mark info");
            return;
        }

        mMarkBg.setImageResource(opMarkType.mBgResId);
        mMarkInfo.setText(info);
    }
}
