/*
 * Shows a single row of tool shortcuts, each one third of the width. setItems keeps only items
 * whose key passes FeatureItem.isSupport. It then drops mirroring when MiracastManager reports no
 * support, and drops photo when the device bridge lacks the local-image capability. It inflates
 * one tagged view for each remaining item. Icons come from a bundled drawable named after the key
 * when one exists, otherwise from the logo URL. Measuring and layout use a contentChanged flag set
 * in requestLayout, and every child is placed at y = 0.
 */
package com.taobao.motou.common.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;

public class FunctionList extends ViewGroup {
    private static final String TAG = "FunctionList";

    private View.OnClickListener mOnClickListener;
    private final int CLOUMN_COUNT = 3;
    private boolean contentChanged;

    private MiracastManager mMiracastMgr = MiracastManager.getInstance();

    public FunctionList(Context context) {
        super(context);
    }

    public FunctionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor calls registerListener on the Miracast manager, and
        // it passes a null listener.
        mMiracastMgr.registerListener(null);
    }

    public FunctionList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setItems(List<FeatureItem> originalItems) {
        removeAllViews();

        // toolsFilte never returns null, so here only the empty check can take effect.
        List<FeatureItem> items = toolsFilte(originalItems);
        if(items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FeatureItem item : items) {
            // Photo is matched with case-sensitive equals here, while isSupport ignores case. A
            // lower-case photo key therefore passes the filter and skips this capability check.
            if( (FeatureItem.TOOL_MIRACAST.equals(item.key) && !mMiracastMgr.isSupportMiracast())
                || (FeatureItem.TOOL_PHOTO.equals(item.key) && !DevBridgeManager.getInstance().getDeviceBridge().isSupport("com.youku.dop.player.playLocalImage",1))) {
                continue;
            }
            View view = inflater.inflate(R.layout.function_item, this, false);
            TextView nameView = (TextView) view.findViewById(R.id.user_center_function_name);
            ImageView iconView = (ImageView) view.findViewById(R.id.user_center_function_ic);
            view.setTag(item);

            view.setOnClickListener(mOnClickListener);
            nameView.setText(item.name);
            // A bundled icon wins over the remote logo. In the else branch no placeholder is
            // passed to the loader.
            Drawable drawable = getDrawableByKey(item.key);
            if(drawable != null) {
                iconView.setImageDrawable(drawable);
            } else {
                ImageUtils.loadImage(ImageUtils.with(getContext()), iconView, item.logo, -1, false, true, false);
            }
            addViewInLayout(view, -1, view.getLayoutParams());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        View child;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = 0;
        int childHeight = 0;
        int childHeightSpec = 0;

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if(childHeight <= 0) {
                childHeight = child.getLayoutParams().height;
                childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                // The width spec is built once, together with the height, from width / 3: 1080 px
                // gives 360 px per cell.
                childWidthSpec = MeasureSpec.makeMeasureSpec(width / CLOUMN_COUNT, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        // The measured height is one cell, because all children sit on one row. With no children
        // it is 0.
        setMeasuredDimension(width, childHeight);
    }


    @Override
    public void requestLayout() {
        super.requestLayout();
        contentChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A bounds change or new children from setItems lay out again.
        if(changed || contentChanged) {
            contentChanged = false;
            int childCount = getChildCount();
            int cellHeight = 0;
            int cellWidth = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if(cellHeight <= 0) {
                    cellWidth = child.getMeasuredWidth();
                    cellHeight = child.getMeasuredHeight();
                }

                // i % childCount always equals i, so children run left to right without wrapping.
                // A fourth child would start at 3 * cellWidth, past the three measured cells.
                int x = i % childCount * cellWidth;
                int y = 0;

                child.layout(x, y, x + cellWidth, y + cellHeight);
            }
        }
    }

    /**
     * Looks up a drawable named user_center_ic_ plus the lower-cased key, so MIRRORING looks up
     * user_center_ic_mirroring. getIdentifier returns 0 when no such drawable exists, which yields
     * null. Any error during lookup is logged and also yields null.
     */
    private Drawable getDrawableByKey(String key) {
        Drawable drawable = null;
        if(key == null) {
            return drawable;
        }
        try {
            Resources resources = getResources();
            int id = resources.getIdentifier("user_center_ic_" + key.toLowerCase(), "drawable", getContext().getPackageName());
            if(id > 0) {
                drawable = resources.getDrawable(id);
            }
        } catch (Throwable e) {
            LogEx.w(TAG, "getDrawableByKey fail:" + e.getMessage());
        }
        return drawable;
    }

    /**
     * Returns a new list that keeps the input order. It is empty for null or empty input, and it
     * drops null entries and items that isSupport rejects.
     */
    private List<FeatureItem> toolsFilte(List<FeatureItem> inputItems) {
        List<FeatureItem> resItems = new ArrayList<>();
        if(!ListUtil.isEmpty(inputItems)) {
            for (FeatureItem item : inputItems) {
                if(item != null) {
                    if(item.isSupport()) {
                        resItems.add(item);
                    }
                }
            }
        }
        return resItems;
    }
}
