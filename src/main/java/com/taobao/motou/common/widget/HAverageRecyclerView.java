/*
 * A RecyclerView subclass with an item decoration that shares the horizontal gap between grid
 * columns so that every column item ends up the same width. getItemOffsets asks the
 * GridLayoutManager for each item's span size. Items spanning more than one column are recorded,
 * and single-span items are renumbered without them, so column indices stay right after full-width
 * rows. setHSpace derives the per-side margins from the gap and picks its formula from the column
 * count, so it must run after setColumnNum.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

public class HAverageRecyclerView extends RecyclerViewEx {

    public static final int COLUMEN_NUM = 3;
    public HAverageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 按列位置分配水平间隔，使各列item宽度一致
    public static class HAverageItemDecoration extends ItemDecoration {

        // 默认3列
        private int mColumnNum = 3;
        // 水平item之间的间隔，默认为0，不间隔
        private int mHSpace;
        // 垂直item之间的间隔，默认为0，不间隔
        private int mVSpace;

        /**
         * 默认情况下，3列显示，使用EdgeMargin当作总间隔，极端左边极端右边使用2/3,中间使用1/3
         */
        // 2/3
        private int mEdgeMargin;
        // 1/3
        private int mMidleMargin;

        /**
         * 多于3列时使用
         */
        private int mSeconedLeftMargin;

        /**
         * Adapter positions seen with a span size other than 1. It fills only as getItemOffsets
         * meets them, so an item is discounted only after its own offsets have been requested.
         */
        private SparseBooleanArray mFullSpanPositions = new SparseBooleanArray();

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            if (mColumnNum == COLUMEN_NUM) {
                int position = parent.getChildAdapterPosition(view);
                // The cast needs a GridLayoutManager on the parent; any other layout manager
                // throws ClassCastException.
                int spanSize = ((GridLayoutManager) (parent.getLayoutManager())).getSpanSizeLookup().getSpanSize(position);
                if (spanSize == 1) {
                    // Example: with a full-width header at position 0 already recorded, position 4
                    // becomes 3, and 3 % 3 puts it in column 0.
                    int newPosition = position - getFullSpanCountBefore(position);
                    view.setPadding(0, 0, 0, 0);
                    // With 3 columns, each item gets edge margin in total. For hSpace 30 (edge 20,
                    // middle 10): column 0 has right 20, column 1 has 10 on each side, column 2
                    // has left 20, and each gap between neighbours sums to 30.
                    if (newPosition % mColumnNum == 0) {
                        outRect.left = 0;
                        outRect.right = mEdgeMargin;
                    } else if (newPosition % mColumnNum == mColumnNum - 1) {
                        outRect.left = mEdgeMargin;
                        outRect.right = 0;
                    } else {
                        outRect.left = mMidleMargin;
                        outRect.right = mMidleMargin;
                    }
                } else {
                    // Multi-span items get no horizontal offset but are recorded so that later
                    // positions can discount them.
                    if (mFullSpanPositions.get(position) == false) {
                        mFullSpanPositions.put(position, true);
                    }
                }
            } else if (mColumnNum > COLUMEN_NUM) {
                int position = parent.getChildAdapterPosition(view);
                int spanSize = ((GridLayoutManager) (parent.getLayoutManager())).getSpanSizeLookup().getSpanSize(position);
                if (spanSize == 1) {
                    int newPosition = position - getFullSpanCountBefore(position);
                    view.setPadding(0, 0, 0, 0);
                    // Example with 4 columns and hSpace 40 (unit 10, edge 30, middle 20): the
                    // columns get (0,30), (10,20), (20,10) and (30,0), so each gap sums to 40.
                    if (newPosition % mColumnNum == 0) {
                        outRect.left = 0;
                        outRect.right = mEdgeMargin;
                    } else if (newPosition % mColumnNum == 1) {
                        outRect.left = mSeconedLeftMargin;
                        outRect.right = mMidleMargin;
                    } else if (newPosition % mColumnNum == mColumnNum - 2) {
                        outRect.left = mMidleMargin;
                        outRect.right = mSeconedLeftMargin;
                    } else  if (newPosition % mColumnNum == mColumnNum - 1) {
                        outRect.left = mEdgeMargin;
                        outRect.right = 0;
                    } else {
                        outRect.left = mMidleMargin;
                        outRect.right = mMidleMargin;
                    }
                } else {
                    if (mFullSpanPositions.get(position) == false) {
                        mFullSpanPositions.put(position, true);
                    }
                }
            }
            // Vertical spacing is applied for every column count, as half the configured space
            // below each item only.
            outRect.top = 0;
            outRect.bottom = (mVSpace / 2);
        }


        public void setColumnNum(final int columnNum) {
            this.mColumnNum = columnNum;
        }

        public void setHSpace(final int hSpace) {
            this.mHSpace = hSpace;

            if (mColumnNum > COLUMEN_NUM) {
                // hSpace / 4 is integer division before the rounding, so 42 gives 10; the other
                // margins are multiples of that unit.
                mSeconedLeftMargin = Math.round(hSpace / 4);
                mEdgeMargin = mSeconedLeftMargin * 3;// 6/8
                mMidleMargin = mSeconedLeftMargin * 2;
            } else {
                // For 3 or fewer columns, edge takes 2/3 of the gap, rounded, and middle takes the
                // rest. For example, 31 gives edge 21 and middle 10.
                mEdgeMargin = Math.round(hSpace * 2.0f / 3.0f);
                mMidleMargin = hSpace - mEdgeMargin;
            }
        }
        public void setVSpace(int space) {
            this.mVSpace = space;
        }

        /**
         * Counts the recorded full-span positions below the given one, walking every recorded
         * entry on each call.
         */
        private int getFullSpanCountBefore(int position) {
            int sz = mFullSpanPositions.size();
            int count = 0;
            for (int i = 0; i < sz; ++i) {
                if (mFullSpanPositions.keyAt(i) < position && mFullSpanPositions.valueAt(i) == true) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }
}
