/*
 * Lays out feature items as a grid of equal cells, with one inflated view per item. setItems
 * rebuilds all children, records the row count and requests layout. onMeasure gives each child an
 * equal share of the width and the first child's layout-params height. onLayout places child i at
 * column i mod 4 and row i div 4. Each child carries its FeatureItem as its tag and gets the
 * listener current at setItems time, so setOnItemClickListener must be called first to reach the
 * new views.
 */
package com.taobao.motou.common.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.share.util.ImageUtils;

import java.util.List;

public class FeatureGrid extends ViewGroup {
    private static final int DEFAULT_COLUMN = 4;

    private int mColumn = DEFAULT_COLUMN;
    private View.OnClickListener mOnClickListener;

    private int mRow;
    private boolean contentChanged;

    public FeatureGrid(Context context) {
        super(context);
    }

    public FeatureGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @UiThread
    public void setItems(List<FeatureItem> items) {
        removeAllViews();
        if(items == null || items.isEmpty()) {
            return;
        }

        // The row count rounds up: 9 items over 4 columns gives ceil(2.25) = 3 rows. An empty or
        // null list returns earlier and leaves mRow unchanged, but with no children the measured
        // height is still 0.
        mRow = (int)Math.ceil(items.size() / (float)DEFAULT_COLUMN);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FeatureItem item : items) {
            View view = inflater.inflate(R.layout.app_item, this, false);
            TextView nameView = (TextView) view.findViewById(R.id.user_center_feature_name);
            ImageView iconView = (ImageView) view.findViewById(R.id.user_center_feature_ic);
            view.setTag(item);

            view.setOnClickListener(mOnClickListener);
            nameView.setText(item.name);
            // The placeholder is shown at once and also passed to the loader, so a site item shows
            // its text icon until the logo arrives. Other types get null.
            Drawable placeHolder = item.generatePlaceHolder();
            iconView.setImageDrawable(placeHolder);
            ImageUtils.loadImage(ImageUtils.with(getContext()), iconView, item.logo, -1, placeHolder, false, true, false, null, null, new Transformation[0]);
            // addViewInLayout does not trigger a layout pass for each child; the single
            // requestLayout after the loop covers them all and sets contentChanged.
            addViewInLayout(view, -1, view.getLayoutParams());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        View child;
        int childHeight = 0;
        int childHeightSpec = 0;
        // Every cell gets the same exact width, the total width divided by the column count.
        // Leftover pixels stay unused: 1081 px gives 270 px cells.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width / mColumn, MeasureSpec.EXACTLY);

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            // Only the first child with a positive layout-params height sets the cell height. A
            // value such as MATCH_PARENT (-1) leaves childHeight non-positive, so the next child
            // is tried.
            if(childHeight <= 0) {
                childHeight = child.getLayoutParams().height;
                childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
        // The height is rows times cell height and ignores the height spec: 3 rows of 200 px
        // measure 600 px.
        setMeasuredDimension(width, mRow * childHeight);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // This flag makes the next onLayout place the children even when the grid's own bounds
        // have not changed.
        contentChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || contentChanged) {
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

                // With 4 columns, index 5 lands in column 1, row 1, that is x = cellWidth and y =
                // cellHeight.
                int x = i % mColumn * cellWidth;
                int y = i / mColumn * cellHeight;

                child.layout(x, y, x + cellWidth, y + cellHeight);
            }
        }
    }
}
