/*
 * An image-based five-way remote pad that uses RcFivewayView's touch handling and stacks two
 * ImageViews, arrows below and center above, switching their drawable state for each way. The
 * views start with the default drawables named in the attributes. The full images load only when
 * the hosting fragment's view is created, through mLoadImgRunnable posted on the LegoApp handler,
 * and that post is removed when the view is destroyed. If loading throws, both image views are set
 * to null and the state setters become no-ops. Center states go to the center image and all others
 * to the arrow image.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.dongle.R;

public class RcFivewayImg extends RcFivewayView implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcFivewayImg(Context context) {
        super(context);

        constructor(null);
    }

    public RcFivewayImg(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor(attrs);
    }

    public RcFivewayImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        constructor(attrs);
    }

    /**
     * Runs after the superclass's own private constructor has read the RcFivewayView attributes.
     * It reads four resource ids, each defaulting to -1, and asserts that each one was given. With
     * no attrs every id stays -1.
     */
    private void constructor(final AttributeSet attrs) {
        int arrowDef = -1;
        int centerDef = -1;

        if (null != attrs) {
            final TypedArray attrArr = getContext().obtainStyledAttributes(attrs, R.styleable.RcFivewayImg);

            this.mArrowImgResId = attrArr.getResourceId(R.styleable.RcFivewayImg_fiveway_arrow_img, -1);

            AssertEx.logic("have you specified FivewayView_fiveway_arrow_img?",
                    -1 != this.mArrowImgResId);

            this.mCenterImgResId = attrArr.getResourceId(R.styleable.RcFivewayImg_fiveway_center_img, -1);

            AssertEx.logic("have you specified FivewayView_fiveway_center_img?",
                    -1 != this.mCenterImgResId);

            arrowDef = attrArr.getResourceId(R.styleable.RcFivewayImg_fiveway_arrow_default, -1);

            AssertEx.logic("have you specified RcFivewayImg_fiveway_arrow_default?",
                    -1 != arrowDef);

            centerDef = attrArr.getResourceId(R.styleable.RcFivewayImg_fiveway_center_default, -1);

            AssertEx.logic("have you specified RcFivewayImg_fiveway_center_default?",
                    -1 != centerDef);

            attrArr.recycle();
        } else {
            this.mCenterImgResId = -1;
            this.mArrowImgResId = -1;
        }

        // FrameLayout draws later children on top, so the center image, added second, covers the
        // arrow image where they overlap.
        this.mArrowImgView = new ImageView(getContext());
        this.mArrowImgView.setImageResource(arrowDef);
        this.mArrowImgView.setScaleType(ImageView.ScaleType.CENTER);
        addView(this.mArrowImgView);

        this.mCenterImgView = new ImageView(getContext());
        this.mCenterImgView.setImageResource(centerDef);
        this.mCenterImgView.setScaleType(ImageView.ScaleType.CENTER);
        addView(this.mCenterImgView);

        // Starts both images in their released states, the same ones RcFivewayView reports after a
        // finger lifts.
        setArrowImgWay(R.attr.state_5way_normal);
        setCenterImgWay(R.attr.state_5way_normal_center);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The merge flag is false, so the image's state becomes just this one attr, and a state-list
     * drawable picks the item matching that way.
     */
    public void setArrowImgWay(final int way) {
        if (null != this.mArrowImgView) {
            this.mArrowImgView.setImageState(new int[] { way }, false);
        }
    }

    public void setCenterImgWay(final int way) {
        if (null != this.mCenterImgView) {
            this.mCenterImgView.setImageState(new int[] { way }, false);
        }
    }

    /**
     * Replaces the center drawable; later setCenterImgWay calls apply their state to the new
     * drawable.
     */
    public void setCenterImgRcs(final int rcs) {
        if (null != this.mCenterImgView) {
            this.mCenterImgView.setImageResource(rcs);
        }
    }

    /**
     * Loading is posted rather than done inline, so the full images are decoded after the
     * fragment's view creation returns.
     */
    @Override
    public void onFragmentViewCreated(final BaseFragment fragment) {
        System.gc();

        LegoApp.handler().post(this.mLoadImgRunnable);
    }

    /**
     * Removes the load if it has not run yet, so a destroyed view never decodes its images.
     */
    @Override
    public void onFragmentDestroyView(final BaseFragment fragment) {
        LegoApp.handler().removeCallbacks(this.mLoadImgRunnable);
    }

    @Override
    public void onFragmentResume(final BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(final BaseFragment fragment) {
    }

    /**
     * For example, pressing left gives state_5way_pressed_left, which goes to the arrow image, and
     * releasing gives state_5way_normal, which also goes to the arrow image. A center press and
     * release reach only the center image.
     */
    @Override
    protected void onUpdateFivewayStat(final int lastWay, final int nowWay) {
        super.onUpdateFivewayStat(lastWay, nowWay);

        if (isCenterWay(nowWay)) {
            setCenterImgWay(nowWay);
        } else {
            setArrowImgWay(nowWay);
        }
    }

    private boolean isCenterWay(final int way) {
        return (way == R.attr.state_5way_normal_center
                || way == R.attr.state_5way_pressed_center);
    }

    /**
     * Center is set before arrows. Any Throwable, including an out-of-memory error, is caught and
     * logged, and both views are set to null so every later setter call skips them.
     */
    private Runnable mLoadImgRunnable = new Runnable() {

        @Override
        public void run() {
            System.gc();

            AssertEx.logic(-1 != RcFivewayImg.this.mArrowImgResId);

            try {
                RcFivewayImg.this.mCenterImgView.setImageResource(RcFivewayImg.this.mCenterImgResId);
                RcFivewayImg.this.mArrowImgView.setImageResource(RcFivewayImg.this.mArrowImgResId);
            } catch (Throwable ex) {
                LogEx.e(tag(), "load fiveway image failed: " + ex.toString());

                RcFivewayImg.this.mArrowImgView = null;
                RcFivewayImg.this.mCenterImgView = null;
            }
        }
    };

    /**
     * Ids of the full images loaded by mLoadImgRunnable; -1 when no attributes were given.
     */
    private int mArrowImgResId;
    private ImageView mArrowImgView;
    private int mCenterImgResId;
    private ImageView mCenterImgView;
}
