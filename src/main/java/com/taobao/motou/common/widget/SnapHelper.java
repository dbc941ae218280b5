/*
 * A LinearSnapHelper that snaps a horizontal list to a selected slot; the SnapLayoutManager's
 * selected-item left edge and item width drive every distance. After a fling,
 * findTargetSnapPosition moves the selection one step in the fling direction, tags the views in
 * the crossed range as "clicked" and passes the new target to the layout manager. findSnapView
 * then prefers a tagged view, and calculateDistanceToFinalSnap works out the scroll that brings
 * the target into the slot and starts that scroll itself. Attaching to a list whose layout manager
 * is not a SnapLayoutManager throws.
 */
package com.taobao.motou.common.widget;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.security.InvalidParameterException;

public class SnapHelper extends LinearSnapHelper {

    private RecyclerView mRecyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView rcToAttach) {
        super.attachToRecyclerView(rcToAttach);

        if (rcToAttach != null && !(rcToAttach.getLayoutManager() instanceof SnapLayoutManager)) {
            throw new InvalidParameterException("LayoutManager must be instance of SnapLayoutManager");
        }

        // Kept so that calculateDistanceToFinalSnap can scroll the list directly.
        mRecyclerView = rcToAttach;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        SnapLayoutManager layoutMgr = (SnapLayoutManager) layoutManager;
        final int left = layoutMgr.getDecoratedLeft(targetView);
        final int selectLeft = layoutMgr.mSelectedItemLeft;
        final int itemWidth = layoutMgr.mItemWidth;
        int[] out = new int[2];
        int nextPos = layoutMgr.getPosition(targetView);
        layoutMgr.setTargetPosition(nextPos);
        // The branch depends on whether the target sits left of the slot's midpoint, which is the
        // selected left edge plus half an item.
        if (left < itemWidth / 2 + selectLeft) {
            targetView.setTag(SnapLayoutManager.VIEW_NOT_CLICKED);
            // if the decorated view not the target position
            int pos = layoutMgr.getCurrentPos();
            // When the target is not the current position, the distance is the position difference
            // times the item width. For example, current 5, target 3 and width 100 give -200.
            if (nextPos != pos) {
                int d = -(pos - nextPos) * layoutMgr.mItemWidth;
                out[0] = d;
            } else {
                int d = left - selectLeft;
                out[0] = d;
            }
        } else{
            // A tagged view right of the midpoint scrolls straight into the slot.
            if ("clicked".equals(targetView.getTag())) {
                int d = left - selectLeft;
                out[0] = d;
            } else {
                // Aligns an untagged view one item right of the slot, less one pixel. Example:
                // selected left 50, width 100 and view left 180 give a distance of 31, which ends
                // the view at left 149.
                int d = left - (selectLeft + itemWidth);
                out[0] = d + 1;
            }
        }

        // The helper starts the scroll itself with an accelerating interpolator and still returns
        // the same distance to its caller.
        if (out[0] != 0) {
            mRecyclerView.smoothScrollBy(out[0], 0, new AccelerateInterpolator());
        }

        return new int[]{out[0], 0};
    }

    @Nullable
    @Override
    public LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        SnapLayoutManager layoutMgr = (SnapLayoutManager) layoutManager;
        return layoutMgr.getSmoothScroller(mRecyclerView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        SnapLayoutManager layoutMgr = (SnapLayoutManager) layoutManager;
        // Starts from the layout manager's top view. Any child tagged "clicked" overrides it, and
        // the last such child in child order wins.
        View snapView =  layoutMgr.mViewUpdater.getTopView();

        final int count = layoutManager.getChildCount();
        for(int i=0;i<count;i++){
            View view = layoutManager.getChildAt(i);
            if(view != null && "clicked".equals(view.getTag())){
                snapView = view;
            }
        }

        return snapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        SnapLayoutManager sm = (SnapLayoutManager) lm;
        int itemCount = sm.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) lm;
        // Used only for its sign: a negative x toward the last item means the list runs reversed,
        // so the direction flips.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        // The horizontal fling velocity is doubled before it is converted into a distance.
        int[] swipeDistance = calculateScrollDistance(velocityX * 2, velocityY);

        // Swipes shorter than one item width divide to 0 and give no target.
        int distance = swipeDistance[0] / sm.mItemWidth;
        int direction = Integer.signum(distance);

        if (vectorForEnd.x < 0) {
            direction = -direction;
        }

        if (direction == 0) {
            return RecyclerView.NO_POSITION;
        }

        int oldCountForSelected = sm.getCurrentPos();
        if (oldCountForSelected == -1) return RecyclerView.NO_POSITION;

        oldCountForSelected += direction;
        // Stepping back from position 0 yields -1, the same value as NO_POSITION.
        oldCountForSelected = oldCountForSelected < 0 ? -1 : oldCountForSelected;

        int lastNeedPos = 0;
        int firstNeedPos = 0;
        // Moving forward from 4 to 5 gives the range (4,5] and tags position 5. Moving back from 4
        // to 3 gives first 2 and last 3, which tags position 3.
        if(direction > 0) {
            firstNeedPos = oldCountForSelected - direction;
            lastNeedPos = oldCountForSelected;
        } else {
            lastNeedPos = oldCountForSelected - direction - 1;
            firstNeedPos = oldCountForSelected - 1;
            if (firstNeedPos < 0) {
                firstNeedPos = 0;
            }
        }

        int posCount = lm.getChildCount();
        for (int i = 0; i < posCount; ++i) {
            View childView = lm.getChildAt(i);
            int pos = lm.getPosition(childView);
            if (pos > firstNeedPos && pos <= lastNeedPos) {
                childView.setTag("clicked");
            }
        }
        // Records the new target and reports the selection before RecyclerView scrolls to the
        // returned position.
        sm.setTargetPosition(oldCountForSelected);
        sm.notifyItemSelected(oldCountForSelected);
        return oldCountForSelected;
    }
}
