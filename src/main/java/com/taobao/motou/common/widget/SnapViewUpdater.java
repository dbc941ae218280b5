/*
 * Turns each child's left edge, as placed by SnapLayoutManager, into scale, x translation, z and
 * alpha. It also answers which child looks selected and which one sits on top near the selected
 * slot. The manager's geometry is copied once in onLayoutManagerInitialized, so later changes on
 * the manager are not seen here. updateView walks children in index order and styles each
 * right-side item from the previous, already styled one, so that order matters.
 */
package com.taobao.motou.common.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 视图更新
 */
public class SnapViewUpdater extends ViewUpdater {

    private int mItemWidth;
    private int mSelectedItemLeft;
	private int mSelectedItemRight;
    private int mSelectedItemCenter;
    private float mItemGap;

    public SnapViewUpdater(SnapLayoutManager lm) {
        super(lm);
    }

    /**
     * Among children whose left edge is before mSelectedItemCenter, this picks the one with the
     * largest scaleX; a later child wins only with a strictly larger scale. NO_POSITION (-1) comes
     * back when none qualifies, which getCurrentPos treats as no selection.
     */
    @Override
    public int getSelectedPosition() {
        final int childCount = mLayoutManager.getChildCount();
        View selected = null;
        float largetScale = 0.0f;
        for (int index = 0; index < childCount; ++index) {
            final View child = mLayoutManager.getChildAt(index);
            final int left = mLayoutManager.getDecoratedLeft(child);
            float scale;
            if (left < mSelectedItemRight && largetScale < (scale = ViewCompat.getScaleX(child)) && left < mSelectedItemCenter) {
                selected = child;
                largetScale = scale;
            }
        }
        if (selected != null) {
            return mLayoutManager.getPosition(selected);
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * A child qualifies only if its distance to mSelectedItemRight is below mItemWidth, meaning
     * its left edge lies strictly between mSelectedItemLeft and mSelectedItemRight. The one
     * closest to the right edge wins, so a child resting exactly on the slot is never chosen.
     */
    @Override
    @Nullable
    public View getTopView() {
        final int childCount = mLayoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View selected = null;
        float rightDelta = mItemWidth;
        for (int i = 0; i < childCount; ++i) {
            final View child = mLayoutManager.getChildAt(i);
            if (mLayoutManager.getDecoratedLeft(child) < mSelectedItemRight) {
                final int left = mLayoutManager.getDecoratedLeft(child);
                final float dx = mSelectedItemRight - left;
                if (dx < rightDelta) {
                    rightDelta = dx;
                    selected = child;
                }
            }
        }
        return selected;
    }

    /**
     * 获取各项参数.
     */
    @Override
    public void onLayoutManagerInitialized() {
        mItemWidth = mLayoutManager.mItemWidth;
        mSelectedItemLeft = mLayoutManager.mSelectedItemLeft;
        mSelectedItemRight = mLayoutManager.mSelectedItemRight;
        mSelectedItemCenter = mLayoutManager.mSelectedItemCenter;
         mItemGap = mLayoutManager.mItemGap;
        
        // Generate the center transition parameters
         mTransitionEnd = mSelectedItemCenter;
         // The center-to-right transition spans mSelectedItemRight - mSelectedItemCenter, half the
         // item width.
         mTransitionDistance = mSelectedItemRight - mTransitionEnd;

        //Generate the right transition parameters
        final float scale = SCALE_RIGHT;
        final float scaleRightSpaceL= ((float)(mItemWidth) - mItemWidth * 1.0f) / 2.0f ;
        final float scaleRightPartSpace = (float) (mItemWidth) - (mItemWidth * scale) ;
        final float scaleRightSpaceR = scaleRightPartSpace / 2.0f;
        
        // This reduces to half the width lost at SCALE_RIGHT minus the gap. With width 280 and gap
        // 16 that is (280 - 238) / 2 - 16 = 5 px, the most an item in the center-to-right zone is
        // pulled left.
        mTransitionR2Center = mSelectedItemRight + scaleRightSpaceL - (mSelectedItemRight - scaleRightSpaceR) - mItemGap; 
       
    }

    /**
     * Each of these setters writes only when the value differs. The scale setter compares scaleX
     * alone but sets both axes, keeping the scale uniform.
     */
    protected void onUpdateViewAlpha(@NonNull View view, float alpha) {
        //透明度更新
        if (ViewCompat.getAlpha(view) != alpha) {
            ViewCompat.setAlpha(view, alpha);
        }
    }

    protected void onUpdateViewScale(@NonNull View view, float scale) {
        //缩放更新
        if (ViewCompat.getScaleX(view) != scale) {
            ViewCompat.setScaleX(view, scale);
            ViewCompat.setScaleY(view, scale);
        }
    }

    protected void onUpdateViewTransitionX(@NonNull View view, float transitionX) {
        //平移更新
        if (ViewCompat.getTranslationX(view) != transitionX) {
            ViewCompat.setTranslationX(view, transitionX);
        }
    }

    protected void onUpdateViewZ(@NonNull View view, float z) {
        if (ViewCompat.getZ(view) != z) {
            ViewCompat.setZ(view, z);
        }
    }

    @Override
    public void updateView() {
        final int childCount = mLayoutManager.getChildCount();
        View prevDeltaxView = null;
        for (int index = 0; index < childCount; ++index) {
            final View child = mLayoutManager.getChildAt(index);
            final int left = mLayoutManager.getDecoratedLeft(child);

            float scale = SCALE_LEFT;
            float transitionX = 0.0f;
            float translationZ = Z_CENTER_1;
            float alpha = 1.0f;
            //左侧项
            if (left < mSelectedItemLeft) {
                // Stacked items shrink and fade with distance from the slot, with s running from 1
                // at mSelectedItemLeft to 0 at the left edge. For example, left 32 of 64 gives
                // scale 0.875, alpha 0.6 and z 6.
                final float s = left * 1.0f / (mSelectedItemLeft);
                scale = SCALE_LEFT + SCALE_CENTER_TO_LEFT * s;
                alpha = 0.1f + s;
                translationZ = Z_CENTER_1 * s;
            } 
            // 未过半点，恒为中心
            else if (left < mSelectedItemCenter) {
                // An item in the first half of the slot is shown at full size with its tag
                // cleared.
                child.setTag(SnapLayoutManager.VIEW_NOT_CLICKED);
                scale = SCALE_CENTER;
            } 

            else if (left < mSelectedItemRight) {
                // Past the center, scale falls linearly to SCALE_RIGHT at mSelectedItemRight, and
                // the item is pulled left by up to mTransitionR2Center. For example, center 204,
                // right 344 and left 274 give scale 0.925 and, with mTransitionR2Center 5, a
                // translation of -2.5.
                scale = SCALE_CENTER - (left - mSelectedItemCenter) * 1.0f / (mSelectedItemRight - mSelectedItemCenter) * SCALE_CENTER_TO_RIGHT;
                translationZ = Z_CENTER_2;
                
                final float linearTransitionX = mTransitionR2Center * ((left - mTransitionEnd) * 1.0f) / mTransitionDistance;
                 transitionX = -Math.min(mTransitionR2Center, linearTransitionX);              
            }// item right of the selected item
            else {
                float transitionFirst = 0.0f;
                translationZ = Z_RIGHT;
                if (prevDeltaxView != null) {
                    int prevPivot;
                    float prevScale;
                    float prevTransitionX = 0.0f;
                    // 前一项未超过选中项右边界时，以选中项右边界为基准
                    if (mLayoutManager.getDecoratedRight(prevDeltaxView) <= mSelectedItemRight) {
                        prevPivot = mSelectedItemRight;
                        prevScale = SCALE_CENTER;
                    } else {
                        // Calc transition
                        prevScale = ViewCompat.getScaleX(prevDeltaxView);
                        prevPivot = mLayoutManager.getDecoratedRight(prevDeltaxView);
                        prevTransitionX = ViewCompat.getTranslationX(prevDeltaxView);
                    }
                    final float prevWidth = (mItemWidth - mItemWidth * prevScale) / 2.0f; 
                    final float prevDelta = left + (mItemWidth - mItemWidth * SCALE_RIGHT) / 2.0f;
                    // The translation puts this item's visible left edge, which sits half its lost
                    // width inside its left edge, exactly mItemGap after the previous visible
                    // edge, so the right-hand row stays gap-spaced whatever the previous scale.
                    final float prevOffset = prevDelta - (prevPivot - prevWidth + prevTransitionX) - mItemGap;
                    transitionFirst = -(prevOffset);
                }
                scale = SCALE_RIGHT;
                alpha = 1.0f;
                transitionX = transitionFirst;
                //向右解决重叠
                
            }
            onUpdateViewScale(child, scale);
            onUpdateViewTransitionX(child, transitionX);
            onUpdateViewZ(child, translationZ);
            onUpdateViewAlpha(child, alpha);
            prevDeltaxView = child;
        }
    }

    /**
     * Where z is honored, higher draws above: an item leaving the center zone (16) covers the
     * selected one (12), which covers the right row (8).
     */
    private static final int Z_RIGHT = 8;
    private static final int Z_CENTER_1 = 12;
    private static final int Z_CENTER_2 = 16;

    private static final float SCALE_CENTER_TO_RIGHT = 0.15f;
    private static final float SCALE_LEFT = 0.75f;
    private static final float SCALE_CENTER = 1.0f;
    private static final float SCALE_RIGHT = 0.85f;
    private static final float SCALE_CENTER_TO_LEFT = 0.25f;
    //居中变化
    private int mTransitionEnd;
    private int mTransitionDistance;
    //右侧间隔
    private float mTransitionR2Center;
}
