/*
 * Lays out a horizontal RecyclerView in which one selected item sits at a fixed left slot, up to
 * three earlier items are stacked to its left at half-slot steps, and later items follow edge to
 * edge to the right. Layout and scrolling move only the children's left edges. After each layout
 * pass, the SnapViewUpdater that init installs reads those edges to set scale, translation, z and
 * alpha. Its getSelectedPosition answer becomes the selection whenever a scroll has reset
 * mSelectedPos to -1. A scroll records each child's left edge in mItemLeftPivot so the next
 * onLayoutChildren can put the children back where the scroll left them, and scrollToPosition
 * clears that record. The listener hears of a new selection from scrollToPosition, from
 * notifyItemSelected, or from getCurrentPos once a smooth scroll settles on the position given to
 * setTargetPosition.
 */
package com.taobao.motou.common.widget;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ResUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * The layout manager for content. This layout manager supports:
 * <ul>
 * <li>The selected content view always at a fixed left offset;
 * <li>The items before the selected one stacked on its left side;
 * <li>The x scroll (left and right movement); no y scroll;
 * <li>Apply {@linkplain ViewUpdater} to update scale, translation, z and alpha of the children;
 * </ul>
 */
public class SnapLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Tag of a view that is not clicked.
     */
    public static final Object VIEW_NOT_CLICKED = null;
    public static final String VIEW_IS_CLICKED = "clicked";

    /**
     * 初始化
     * @param selectedItemLeft 选中项左偏移.
     * @param itemWidth The item width.
     */
    public SnapLayoutManager(int selectedItemLeft,int itemWidth) {
    	
    	// A zero width or left offset falls back to a dimension resource, and the gap between
    	// items always comes from another resource. No ViewUpdater is passed, so init installs a
    	// SnapViewUpdater.
    	if(itemWidth == 0){
    		itemWidth = ResUtils.getDimensionPixelSize(R.dimen.sketch_280);
    	}
    	
    	if(selectedItemLeft == 0){
    		selectedItemLeft = ResUtils.getDimensionPixelSize(R.dimen.sketch_64);
    	}
    	
        init(selectedItemLeft,itemWidth,ResUtils.getDimensionPixelSize(R.dimen.sketch_16), null);
    }
    
    public SnapLayoutManager(){
    	this(0, 0);
    }

    /**
     * Item选中回调
     */
    public interface OnItemSelectListener {

        /**
         * Called when the selected item changes.
         * 
         * @param position The position of the selected item.
         */
        void onItemSelected(int position);
    }

    /**
     * item宽度
     */
	int mItemWidth;

    /**
     * Offset for the item when the item is at left position.
     */
    int mSelectedItemLeft;

    /**
     * 右偏移
     */
    int mSelectedItemRight;

    /**
     * 中间偏移
     */
    int mSelectedItemCenter;
    
    /**
     * 项间隔
     */
    float mItemGap;

    /**
     * Updates scale, translation, z and alpha of the children.
     */
    ViewUpdater mViewUpdater;

    /**
     * Left positions of the children recorded after a scroll, reapplied on the next layout.
     */
    public final SparseIntArray mItemLeftPivot = new SparseIntArray();

    /**
     * Maps adapter position to child during layoutItem. It is cleared at the start of each pass,
     * and whatever is still in it after the left and right passes was not reused and gets
     * recycled.
     */
    private final SparseArray<View> mPositionToView = new SparseArray<>();

    private OnItemSelectListener mOnSelectListener;
    /**
     * 当前选择项
     */
    private int mSelectedPos = 0;
    /**
     * 前一次选择状态
     */
    private int mPrevSelectedPos;
    /**
     * 平滑滚动目标项
     */
    private int mTargetPosition;

    
    public void setItemSelectListener(OnItemSelectListener l) {
        mOnSelectListener = l;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
    }

    /**
     * Keeps mSelectedPos on the same item. A removed range wholly before the selection shifts it
     * left by itemCount, and a range starting after it leaves it alone. A range that covers it
     * moves the selection to positionStart, capped at the last item. For example, with item 5
     * selected, removing 2 items from position 2 selects 3.
     */
    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        final int position = getCurrentPos();
        if (positionStart + itemCount <= position) {
            mSelectedPos = position - itemCount;
        } else if (positionStart > position || positionStart + itemCount <= position) {
        } else {
            mSelectedPos = Math.min(positionStart, getItemCount() - 1);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // A pre-layout pass with no children attached has no removed views to look for, so it
        // returns early.
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        int anchorPos = getCurrentPos();

        // In the pre-layout pass of a predictive animation, removed children still report their
        // old positions. If the selected position is among them, the anchor is recomputed from the
        // first and last removed positions. For example, removing 3 and 4 of 10 items gives max(3,
        // min(4, 9)) = 4.
        if (state.isPreLayout()) {
            final LinkedList<Integer> removalIndexes = new LinkedList<>();
            final int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = getChildAt(i);
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (p.isItemRemoved()) {
                    removalIndexes.add(getPosition(child));
                }
            }
            final boolean online = removalIndexes.contains(anchorPos);
            if (online) {
                final int tail = removalIndexes.getLast();
                final int head = removalIndexes.getFirst();
                final int maxValidPos = Math.min(tail, getItemCount() - 1);
                anchorPos = Math.max(tail != head ? Math.max(head, 0) : maxValidPos, maxValidPos);
            }
        }
        // After scrapping, getChildCount is zero, so layoutItem has no attached children to reuse
        // and lays every visible item out at its resting slot from the anchor, taking views back
        // through the recycler.
        detachAndScrapAttachedViews(recycler);

        layoutItem(anchorPos, recycler, state);
        // If a scroll left a record of left edges, they are reapplied so a relayout in the middle
        // of a scroll does not snap the items back to their resting slots.
        if (mItemLeftPivot.size() != 0) {
            layoutAndUpdateView();
        }
    }

    /**
     * Horizontal scroll is possible whenever there are children.
     */
    @Override
    public boolean canScrollHorizontally() {
        return getChildCount() != 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Forces getCurrentPos to ask the updater which child now looks selected instead of
        // returning the stored position.
        mSelectedPos = -1;
        // A negative dx moves content to the right, bringing earlier items out of the left stack.
        if (dx < 0) {
            // Move at most one item width per call
            final int clampedDx = Math.max(dx, -mItemWidth);
            final int childCount = getChildCount();
            if (childCount > 0) {
                final int rightMostPos = childCount - 1;
                final View rightMapView = getChildAt(rightMostPos);
                // The rightmost child's step sets how far the stacked items move. That step is the
                // negative dx, or the negative distance left to its ceiling. The ceiling for
                // position p is mSelectedItemLeft + p * mItemWidth, the left edge it would have if
                // item 0 were selected, so no child is pushed past that.
                final int machedRight = offsetRight(rightMapView, clampedDx, mSelectedItemLeft + (getPosition(rightMapView) - 0) * mItemWidth);

                final List<View> rightList = new LinkedList<>();
                final List<View> leftList = new LinkedList<>();
                // Walking from the rightmost child leaves leftList, the children whose left edge
                // is before mSelectedItemRight, ordered from right to left.
                for (int i = rightMostPos; i >= 0; --i) {
                    final View each = getChildAt(i);
                    if (getDecoratedLeft(each) >= mSelectedItemRight) {
                        rightList.add(each);
                    } else {
                        leftList.add(each);
                    }
                }

                for (final View each : rightList) {
                    each.offsetLeftAndRight(-offsetRight(each, clampedDx, mSelectedItemLeft + (getPosition(each) - 0) * mItemWidth));
                }

                final int mapDelta = mSelectedItemLeft / 2;
                // Stacked items move by the rightmost step scaled by mapDelta / mItemWidth. For
                // example, a step of -140 with width 280 and left offset 64 gives floor(-140 * 32
                // / 280) = -16, so the stack slides 16 px right while full-width items slide 140.
                final int dxPivotDelta = (int) Math.floor(machedRight * 1.0f * mapDelta / mItemWidth);
                final int middleItemsSize = leftList.size();
                View prevDelta = null;
                int compensation = 0;
                for (int i = 0; i < middleItemsSize; ++i) {
                    final View each = leftList.get(i);
                    // prevDelta has already been moved, so its new left edge decides. The first
                    // item, or one whose neighbour has just passed mSelectedItemRight, moves by
                    // the full step. The rest move by the stacked step, each capped one mapDelta
                    // further left: 64, 32, 0 for a left offset of 64.
                    if (prevDelta == null || getDecoratedLeft(prevDelta) >= mSelectedItemRight) {
                        each.offsetLeftAndRight(-offsetRight(each, clampedDx, mSelectedItemLeft + (getPosition(each) - 0) * mItemWidth));
                    } else {
                        each.offsetLeftAndRight(-offsetRight(each, dxPivotDelta, mSelectedItemLeft - compensation * mapDelta));
                        compensation++;
                    }
                    prevDelta = each;
                }
            }
        } else {
            // A positive dx moves content left, pushing items into the left stack. scrollChildren
            // may shorten dx at the end of the list, and the shortened value is reported as
            // consumed.
            dx = scrollChildren(dx);
        }
        layoutItem(getCurrentPos(), recycler, state);

        // Records every child's left edge so a later onLayoutChildren, which lays items out at
        // their resting slots, can put them back.
        mItemLeftPivot.clear();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            mItemLeftPivot.put(getPosition(child), getDecoratedLeft(child));
        }
        return dx;

    }
    
    /**
     * 迁移(右移)子项.
     * @param dx 偏移量
     */
    private int scrollChildren(int dx){
        // Shifts children left by a positive dx. Items right of the selected slot move by the full
        // dx but stop at mSelectedItemLeft. From the first item at or left of that slot, it and
        // every earlier child move by the proportional step, stopping at floors mapDelta apart.
        // Returns the dx actually used.
        final int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        
        //最右侧项
        int index = childCount -1;

        final View rightChild = getChildAt(index);
        int childPos = getPosition(rightChild);
        //对象右位于列表尾部，且最右边距到选中项右边距离未超过x移动距离,取距离
        boolean atEnd = childPos == getItemCount() -1;
        if (atEnd) {
            // At the last item, dx is cut to the distance between its right edge and
            // mSelectedItemRight, so the last item cannot scroll past the selected slot. For
            // example, a right edge at 400 with mSelectedItemRight 344 allows at most 56.
            dx = Math.min(dx, getDecoratedRight(rightChild) - mSelectedItemRight);
        }

        //计算平滑相对偏移
        final int mapDelta = mSelectedItemLeft / 2;
        // Rounding up means any positive dx moves the stack by at least 1 px. For example, dx 10
        // with mapDelta 32 and width 280 gives ceil(1.14) = 2.
        final int dxPivotDelta = (int) Math.ceil(dx * 1.0f * (mapDelta) / mItemWidth);
        for (; index >= 0; index--) {
            final View child = getChildAt(index);
            if (getDecoratedLeft(child) > mSelectedItemLeft) {
                child.offsetLeftAndRight(offsetLeft(child, dx, mSelectedItemLeft));
            } else { // dx pivot kicks in to render smooth scroll from the first item on the left
                // The first item at the slot stops at mSelectedItemLeft - mapDelta and each
                // earlier one a further mapDelta left: 32, 0, -32 for a left offset of 64. The
                // inner loop uses up the remaining indexes, so the outer loop ends after it.
                int dxPivot = mSelectedItemLeft - mapDelta;
                for (; index >= 0; --index) {
                    final View dxEach = getChildAt(index);
                    dxEach.offsetLeftAndRight(offsetLeft(dxEach, dxPivotDelta, dxPivot));
                    dxPivot -= mapDelta;
                }
            }
        }
        return dx;
    }
    
    //计算左瞄点
    private int offsetLeft(@NonNull View view, int dx, int ceiling) {
        // Returns -dx while the view would still stay right of ceiling, otherwise exactly the
        // shift that lands its left edge on ceiling. For example, left 100, dx 50 and ceiling 64
        // give 50, which is not above 64, so it returns -36.
        final int left = getDecoratedLeft(view);
        final int delta = left - dx;
        if (delta > ceiling) {
            return -dx;
        } else {
            return ceiling - left;
        }
    }

    /**
     * Rebuilds the children around refer. Every child is detached, then the left stack and the
     * right run are attached again. Reused children keep their current spot, and missing positions
     * are created at their resting slot. Children left unused are recycled, and the updater then
     * restyles the result. In a pre-layout pass nothing is reattached.
     */
    private void layoutItem(int refer, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //重放视图进行展示
        mPositionToView.clear();
        {
            final int count = getChildCount();
            for (int index = 0; index < count; index++) {
                final View child = getChildAt(index);
                final int position = getPosition(child);
                mPositionToView.put(position, child);
            }
            for (int index = 0, size = mPositionToView.size(); index < size; ++index) {
                detachView(mPositionToView.valueAt(index));
            }
            if (!state.isPreLayout()) {
                layoutLeftItem(recycler, refer);
                layoutRightItem(recycler, refer);
            }

            for (int index = 0, size = mPositionToView.size(); index < size; ++index) {
                final View child = mPositionToView.valueAt(index);
                recycler.recycleView(child);
            }
        }
        mViewUpdater.updateView();
    }

    /**
     * Serves rightward moves, and callers negate the result. It returns dx while left plus |dx|
     * stays below ceiling, otherwise left - ceiling, so the negated value lands the left edge on
     * ceiling. For example, left 300, dx -50 and ceiling 324 give -24, and the view moves 24
     * right.
     */
    private int offsetRight(@NonNull View view, int dx, int ceiling) {
        final int left = getDecoratedLeft(view);
        final int delta = left + Math.abs(dx);
        if (delta < ceiling) {
            return dx;
        } else {
            return left - ceiling;
        }
    }

    /**
     * Applies the left edges saved by the last scroll while keeping each child's bottom, restyles
     * the children, and clears the record so it is applied only once.
     */
    private void layoutAndUpdateView() {
        // Restores at most as many children as there are saved entries. A position with no saved
        // entry keeps its current left edge.
        final int size = Math.min(getChildCount(), mItemLeftPivot.size());
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            final int pos = getPosition(child);
            final int left = mItemLeftPivot.get(pos, getDecoratedLeft(child));
            layoutDecorated(child, left, 0, left + mItemWidth, getDecoratedBottom(child));
        }
        mViewUpdater.updateView();
        mItemLeftPivot.clear();
    }

    //向左
    private void layoutLeftItem(RecyclerView.Recycler recycler, int refer) {
        // refer is -1 when the updater finds no selected child, and then no stack is laid out.
        if (refer == -1) {
            return;
        }
        final int itemCount = getItemCount();

        final int mapSize = 2;
        final int mapDelta = mSelectedItemLeft / 2;
        //最左侧位和锚点偏移计算
        final int leftCoupleAnchorDelta = Math.max(0, refer - mapSize - 1); //锚点
        // The starting left is chosen so the item just before refer lands at mSelectedItemLeft -
        // mapDelta. With a left offset of 64, refer 5 places items 2, 3, 4 at -32, 0, 32, refer 1
        // places item 0 at 32, and refer 0 places nothing.
        int left = Math.max(-1, mapSize - (refer - leftCoupleAnchorDelta)) * mapDelta;
        for (int index = leftCoupleAnchorDelta; index < refer && index < itemCount; ++index) {
            final View child = mPositionToView.get(index);
            if (child != null) {
                attachView(child);
                mPositionToView.remove(index);
            } else {
                // Only newly created views are measured and placed; reattached ones keep the spot
                // the scroll gave them.
                final View view = recycler.getViewForPosition(index);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                final int h = getDecoratedMeasuredHeight(view);
                layoutDecorated(view, left, 0, left + mItemWidth, h);
            }
            left += mapDelta;
        }
    }

    //向右
    private void layoutRightItem(RecyclerView.Recycler recycler, int refer) {
        if (refer == -1) {
            return;
        }
        final int width = getWidth(), itemCount = getItemCount();
        boolean toRight = true;
        //起始偏移
        int left = mSelectedItemLeft; 
        //从左到右
        for (int index = refer; toRight && index < itemCount; ++index) {
            View child = mPositionToView.get(index);
            if (child != null) {
                attachView(child);
                mPositionToView.remove(index);
            } else {
                child = recycler.getViewForPosition(index);  
                addView(child);
                measureChildWithMargins(child, 0, 0);
                final int h = getDecoratedMeasuredHeight(child);
                layoutDecorated(child, left, 0, left + mItemWidth, h);
            }
            left = getDecoratedRight(child);
            toRight = left < width + mItemWidth;
        }
    }

    /**
     * 获取当前选中项.
     */
    public int getCurrentPos() {
        // A stored position is returned as is, while -1 means a scroll made it stale and the
        // updater picks the child that looks selected. If that child is the smooth-scroll target
        // and differs from the last one reported, the listener hears of it, and the result is
        // cached. With no qualifying child, -1 is returned.
        if (mSelectedPos != -1) {
            return mSelectedPos;
        }
        int pos = mViewUpdater.getSelectedPosition();
        if (pos != -1) {
            //平滑滚动完成
            if (pos == mTargetPosition && pos != mPrevSelectedPos && mOnSelectListener != null) {
                mOnSelectListener.onItemSelected(pos);
            }
            mSelectedPos = pos;
            mPrevSelectedPos = pos;
        }
        return mSelectedPos;
    }

    /**
     * 初始化
     * @param offset 选中项左偏移
     */
    private void init(int offset,final int itemWidth, float gap, @Nullable ViewUpdater vu) {
        mItemWidth = itemWidth;
        mSelectedItemLeft = offset;
        mSelectedItemRight = mSelectedItemLeft + mItemWidth;
        // With a left offset of 64 and width 280, the right edge is 344 and the center 204. The
        // updater copies these in onLayoutManagerInitialized, so they must be set before that
        // call.
        mSelectedItemCenter = mSelectedItemLeft + (mSelectedItemRight - mSelectedItemLeft) / 2;
        mItemGap = gap;
        mViewUpdater = vu;
        if (mViewUpdater == null) {
            mViewUpdater = new SnapViewUpdater(this);
        }
        mViewUpdater.onLayoutManagerInitialized();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        final LinearSmoothScroller linearSmoothScroller = getSmoothScroller(recyclerView);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * 平滑滚动
     */
    public LinearSmoothScroller getSmoothScroller(RecyclerView rv) {
        return new LinearSmoothScroller(rv.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                // A target right of the slot needs exactly the negative distance to the slot.
                // Otherwise the distance is estimated from the top view: its own offset, plus
                // mSelectedItemLeft for each further item between it and the target. For example,
                // a top view at position 5 with left 100, target 2, left offset 64 and width 280
                // gives (280 - 100) + 64 * 2 = 308.
                final int left = getDecoratedLeft(view);
                //目标项左侧在选中项左侧
                if (left > mSelectedItemLeft) { //to left
                    return mSelectedItemLeft - left;
                }
                final View topView = mViewUpdater.getTopView();
                int topViewOffsetDelta = 0;
                int topViewPos = 0;
                if (topView != null) {
                    topViewPos = SnapLayoutManager.this.getPosition(topView);
                    if (topViewPos != getTargetPosition()) {
                        final int topViewLeft = getDecoratedLeft(topView);
                        topViewOffsetDelta = topViewLeft >= mSelectedItemLeft && topViewLeft < mItemWidth ? mItemWidth - topViewLeft : topViewLeft;
                    }
                }
                //最终偏移
                return topViewOffsetDelta + mSelectedItemLeft * Math.max(0, topViewPos - getTargetPosition() - 1);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this as milliseconds per pixel, so a 280 px move
                // takes about 140 ms.
                return 0.5f;
            }
        };
    }

    /**
     * Jumps directly: the position becomes the selection and the listener is told. Saved left
     * edges are dropped so the next layout places every item at its resting slot around it.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        mSelectedPos = position;
        if (mOnSelectListener != null) {
            mOnSelectListener.onItemSelected(mSelectedPos);
        }
        mItemLeftPivot.clear();
        requestLayout();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // A positive x points toward later positions; y stays zero since there is no vertical
        // scroll.
        return new PointF(targetPosition - getCurrentPos(), 0);
    }

    /**
     * Read by getCurrentPos, which notifies the listener only when the selection settles on this
     * position.
     */
    public void setTargetPosition(int vn) {
        mTargetPosition = vn;
    }
    
    //外部控制选择位
    public void notifyItemSelected(int next){
    	// The stored selection changes only when a listener is set, and the listener is called
    	// before the fields update.
    	if (mOnSelectListener != null) {
    		mOnSelectListener.onItemSelected(next);
            mSelectedPos = next;
            mPrevSelectedPos = next;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning true makes RecyclerView run the pre-layout pass that onLayoutChildren handles
        // for removals.
        return true;
    }

}
