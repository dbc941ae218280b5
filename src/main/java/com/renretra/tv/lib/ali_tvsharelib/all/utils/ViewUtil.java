/*
 * Helpers for Android view hierarchies: a short debug label for a view, mapping points and
 * rectangles between a view and one of its ancestors, ancestor tests, depth-first traversal with a
 * callback, and status bar height and padding. The coordinate methods climb the parent chain from
 * the descendant until the ancestor is reached, summing each view's left, top and translation
 * minus its scroll offset. The rect methods reuse them for the top-left corner and keep the width
 * and height. Arguments are checked through AssertEx.logic, and the status bar methods read
 * resources through SharelibCtx.ctx().
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import java.util.Locale;

public class ViewUtil {

    public ViewUtil() {
    }

    /**
     * Builds "[ClassName:id:hash]". The id part is the resource entry name, or the hex id when no
     * name is found, or the index in the parent when the view has no id. The identity hash tells
     * apart views that share an id.
     */
    public static String easyViewStr(View v) {
        String ret = null;

        if (null == v) {
            ret = "[Null]";
        }
        else {
            // NOTE: id maybe not unique, so add short hashcode for debugging
            String id_str;
            if (View.NO_ID == v.getId()) {
                id_str = "NO_ID";

                // add view order
                ViewParent vp = v.getParent();
                if (null != vp && vp instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) vp;
                    int order = vg.indexOfChild(v);
                    // "NO_ID" is replaced by the child index, for example "idx=2", only when the
                    // parent is a ViewGroup.
                    id_str = "idx=" + order;
                }
            }
            else {
                try {
                    id_str = v.getResources().getResourceEntryName(v.getId());
                } catch (Resources.NotFoundException e) {
                    id_str = "id=" + Integer.toHexString(v.getId());
                }
            }

            ret = String.format(Locale.US, "[%s:%s:%x]",
                    v.getClass().getSimpleName(), id_str, System.identityHashCode(v));
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Point convertViewCoordinate_down(
            Point pt_origin_up, ViewGroup view_up, View view_down) {
        Point pt_origin_down = null;

        AssertEx.logic(null != pt_origin_up);
        AssertEx.logic(null != view_up);
        AssertEx.logic(null != view_down);

        int sum_dx = 0;
        int sum_dy = 0;
        for (View iterator = view_down; ;) {
            // Every view on the chain, including view_down and view_up themselves, adds its
            // negated scroll offset.
            sum_dx += -iterator.getScrollX();
            sum_dy += -iterator.getScrollY();

            // reach final area
            if (view_up == iterator) {
                // convert up_origin_point to down_origin_point
                pt_origin_down = new Point(pt_origin_up);
                // Subtracting the offset moves the point into view_down's frame: with view_down at
                // left 10, top 20 in an unscrolled view_up, (15, 25) maps to (5, 5).
                pt_origin_down.offset(-sum_dx, -sum_dy);
                break;
            }

            sum_dx += iterator.getLeft();
            // Layout position is added only for views below view_up, because the loop breaks
            // before this line for the ancestor itself.
            sum_dy += iterator.getTop();

            // add translation x, y for xml animation support
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The compound assignment adds the float translation and truncates the sum back to
                // int.
                sum_dx += iterator.getTranslationX();
                sum_dy += iterator.getTranslationY();
            }

            ViewParent vp = iterator.getParent();
            if (null != vp && vp instanceof ViewGroup) {
                iterator = (ViewGroup) vp;
                continue;
            }
            else {
                LogEx.e("", "from view: " + view_up + ", target view: " + view_down);
                // The chain ended at a parent that is not a ViewGroup without meeting view_up,
                // which is reported through a false assertion.
                AssertEx.logic("the from view is not the ancestor of the target view", false);
                iterator = null;
            }
        }

        return pt_origin_down;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Point convertViewCoordinate_up(
            Point pt_origin_down, View view_down, ViewGroup view_up) {
        Point pt_origin_up = null;

        AssertEx.logic(null != pt_origin_down);
        AssertEx.logic(null != view_down);
        AssertEx.logic(null != view_up);

        int sum_dx = 0;
        int sum_dy = 0;
        for (View iterator = view_down; ;) {
            sum_dx += -iterator.getScrollX();
            sum_dy += -iterator.getScrollY();

            // reach final area
            if (view_up == iterator) {
                // convert from to target_origin_x,y relative parent
                pt_origin_up = new Point(pt_origin_down);
                // Adding the same offset that convertViewCoordinate_down subtracts gives the
                // reverse mapping: (5, 5) in a view_down at 10, 20 becomes (15, 25).
                pt_origin_up.offset(sum_dx, sum_dy);
                break;
            }

            sum_dx += iterator.getLeft();
            sum_dy += iterator.getTop();

            // add translation x, y for xml animation support
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sum_dx += iterator.getTranslationX();
                sum_dy += iterator.getTranslationY();
            }

            ViewParent vp = iterator.getParent();
            if (null != vp && vp instanceof ViewGroup) {
                iterator = (ViewGroup) vp;
                continue;
            }
            else {
                LogEx.e("", "from view: " + view_down + ", target view: " + view_up);
                AssertEx.logic("the target view is not the ancestor of the from view", false);
                iterator = null;
            }
        }

        return pt_origin_up;
    }

    public static Rect convertViewRect_down(
            Rect rt_origin_up, ViewGroup view_up, View view_down) {
        Rect rt_origin_down = null;

        AssertEx.logic(null != rt_origin_up);
        AssertEx.logic(null != view_up);
        AssertEx.logic(null != view_down);

        // create rt_origin_down accordingly
        rt_origin_down = new Rect();

        // convert original point
        Point pt_origin_up = new Point(rt_origin_up.left, rt_origin_up.top);
        // Only the top-left corner goes through the hierarchy; right and bottom are rebuilt from
        // the original width and height, so the size is carried over unchanged.
        Point pt_origin_down = convertViewCoordinate_down(pt_origin_up, view_up, view_down);
        rt_origin_down.left = pt_origin_down.x;
        rt_origin_down.top = pt_origin_down.y;

        // fill right, bottom edge
        rt_origin_down.right = rt_origin_down.left + rt_origin_up.width();
        rt_origin_down.bottom = rt_origin_down.top + rt_origin_up.height();

        return rt_origin_down;
    }

    public static Rect convertViewRect_up(
            Rect rt_origin_down, View view_down, ViewGroup view_up) {
        Rect rt_origin_up = null;

        AssertEx.logic(null != rt_origin_down);
        AssertEx.logic(null != view_down);
        AssertEx.logic(null != view_up);

        // create rt_origin_up accordingly
        rt_origin_up = new Rect();

        // convert original point
        Point pt_origin_down = new Point(rt_origin_down.left, rt_origin_down.top);
        // As in convertViewRect_down, only the corner is mapped, and the width and height of
        // rt_origin_down are reused.
        Point pt_origin_up = convertViewCoordinate_up(pt_origin_down, view_down, view_up);
        rt_origin_up.left = pt_origin_up.x;
        rt_origin_up.top = pt_origin_up.y;

        // fill right, bottom edge
        rt_origin_up.right = rt_origin_up.left + rt_origin_down.width();
        rt_origin_up.bottom = rt_origin_up.top + rt_origin_down.height();

        return rt_origin_up;
    }

    /**
     * True when parent is the view itself or any ancestor of it; the climb stops at the first
     * parent that is not a ViewGroup.
     */
    public static boolean isChildOf(
            View view, ViewGroup parent) {
        boolean result = false;

        AssertEx.logic(null != view);
        AssertEx.logic(null != parent);

        View child = view;
        while (true) {
            if (child == parent) {
                result = true;
                break;
            }

            ViewParent vp = child.getParent();
            if (null != vp && vp instanceof ViewGroup) {
                child = (View) vp; // test parent's parent
                continue;
            }
            else {
                break; // test finished, a parent who is not a view group
            }
        }

        return result;
    }

    /**
     * Callback that receives each visited view together with the caller's user_data object.
     */
    public interface ITraverseViewTreeProcessor {
        void processTraversedView(View traversed_view, Object user_data);
    }

    // NOTE: view tree maybe change while traverse
    public static void traverseViewTree(ViewGroup root, boolean pre_order,
            ITraverseViewTreeProcessor processor, Object user_data) {
        // pre-order process
        if (pre_order) {
            // In pre-order the root goes to the processor before any child; in post-order it goes
            // after all of them.
            processor.processTraversedView(root, user_data);
        }

        // child traverse
        traverseViewTree_recur(root, pre_order, processor, user_data);

        // postorder process
        if (!pre_order) {
            processor.processTraversedView(root, user_data);
        }
    }


    private static void traverseViewTree_recur(ViewGroup root, boolean pre_order,
            ITraverseViewTreeProcessor processor, Object user_data) {
        AssertEx.logic(null != root);
        AssertEx.logic(null != processor);

        // child view
        for (int i = 0, total = root.getChildCount(); i < total; i ++) {
            View child = root.getChildAt(i);

            // 1. pre-order process
            if (pre_order) {
                processor.processTraversedView(child, user_data);
            }

            // 2. iterator
            if (child instanceof ViewGroup) {
                // Recursion descends into every nested ViewGroup, so the call depth follows the
                // depth of the view tree.
                traverseViewTree_recur((ViewGroup) child, pre_order, processor, user_data);
            }

            // 3. post-order process
            if (!pre_order) {
                processor.processTraversedView(child, user_data);
            }
        }
    }

    /**
     * Returns pixels. It uses the platform's status_bar_height dimension when it exists, and
     * otherwise a fixed 25 dp before Android M or 24 dp from M on, converted by MetricsUtil.
     */
    public static int getStatusbarHeight() {
        int status_bar_height = 0;

        int res_id = SharelibCtx.ctx().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found
        if (0 != res_id) {
            status_bar_height = SharelibCtx.ctx().getResources().getDimensionPixelSize(res_id);
        }
        else {
            status_bar_height =  MetricsUtil.dpToPixel_int(SharelibCtx.ctx(),
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 25f : 24f);
        }

        return status_bar_height;
    }

    // on KitKat and above, pad the top of the view by the status bar height
    public static void makeFitsSystemWindow(View view) {
        AssertEx.logic(null != view);
        LogEx.i("", "view: " + ViewUtil.easyViewStr(view));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each call adds the height to the current top padding, so calling it twice on the
            // same view pads it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusbarHeight(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
