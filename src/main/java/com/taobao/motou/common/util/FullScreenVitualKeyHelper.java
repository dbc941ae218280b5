/*
 * Keeps a view's height equal to the window's visible display frame, so content is not hidden
 * under on-screen navigation keys in full-screen mode. assistActivity attaches a helper that stays
 * alive through its global-layout listener. On each layout pass the listener measures the visible
 * frame and, only when the height changed, writes it into the view's layout params and requests a
 * new layout. isNavigationBarExist separately scans a root's direct children for one whose
 * resource entry name is "navigationBarBackground".
 */
package com.taobao.motou.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Android全屏模式虚拟按键被挡住内容布局
 *
 */
public class FullScreenVitualKeyHelper {
    private static final String NAVIGATION = "navigationBarBackground";
    private View mViewObserved;// 被监听的视图
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always applies it.
     */
    private int usableHeightPrevious;// 视图发生变化前的视图区域高度
    private ViewGroup.LayoutParams frameLayoutParams;// 视图的布局参数

    /**
     * 能动态的改变被监听视图的高度
     */
    public static void assistActivity(View contentView) {
        new FullScreenVitualKeyHelper(contentView);
    }

    private FullScreenVitualKeyHelper(View contentView) {
        // 监听视图树的全局布局变化
        mViewObserved = contentView;
        mViewObserved.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resetLayoutByUsableHeight(computeUsableHeight());
            }
        });
        // These params are edited in place, so the view must already have layout params when
        // assistActivity is called.
        frameLayoutParams = mViewObserved.getLayoutParams();
    }

    /**
     * 重置视图
     *
     * @param usableHeight 视图可用高度
     */
    private void resetLayoutByUsableHeight(int usableHeight) {
        if (usableHeight != usableHeightPrevious) {
            frameLayoutParams.height = usableHeight;
            mViewObserved.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }

    /**
     * 计算视图可用高度
     *
     * @return 全屏模式：视图高度，非全屏模式：视图高度-状态栏高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mViewObserved.getWindowVisibleDisplayFrame(r);
        // Height of the visible frame: top 0 and bottom 1794 gives 1794.
        return (r.bottom - r.top);
    }

    public static boolean isNavigationBarExist(ViewGroup root) {
        boolean result = false;
        if (root != null) {
            // 遍历判断View的Id
            for (int i = 0; i < root.getChildCount(); i++) {
                String pkName = root.getChildAt(i).getContext().getPackageName();
                // Children without an id are skipped, since getResourceEntryName needs a real
                // resource id.
                if (root.getChildAt(i).getId() != View.NO_ID && NAVIGATION.equals(root.getResources().getResourceEntryName(root.getChildAt(i).getId()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
