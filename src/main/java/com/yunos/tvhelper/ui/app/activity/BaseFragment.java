/*
 * Tracks each fragment's lifecycle position in mStat and relays lifecycle events to the views
 * inside the fragment that implement the listener interfaces. Coming up, each callback sets mStat
 * to the reached stat; going down, it sets the prevStat() of the stat being left. onViewCreated
 * tags the root view. The view-tree walks skip any tagged child root, so a fragment notifies only
 * its own views, not those of nested fragments. Creation, resume and state saving notify top-down;
 * pause and view destruction notify bottom-up. Helpers give asserted access to the activity, the
 * root view, the enclosing PageFragment and the arguments bundle.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class BaseFragment extends Fragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mStat = UiAppDef.FragmentStat.ATTACHED;
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        // Moves to whatever stat prevStat() defines as coming before ATTACHED.
        mStat = UiAppDef.FragmentStat.ATTACHED.prevStat();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStat = UiAppDef.FragmentStat.CREATED;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Clears the window left open by onDestroyView in which view() is still allowed.
        mIsViewDestroyedStat = false;
        super.onDestroy();
        mStat = UiAppDef.FragmentStat.CREATED.prevStat();
    }

    private UiAppDef.FragmentStat mStat = UiAppDef.FragmentStat.IDLE;

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mIsViewDestroyedStat = false;
        super.onViewCreated(view, savedInstanceState);
        LogEx.d(tag(), "hit: " + this.getClass().getSimpleName());

        // The flag must be set before view() is called below, because getView asserts it. It also
        // makes a parent fragment's traversals stop at this subtree.
        setRootViewFlag(view);

        mStat = UiAppDef.FragmentStat.VIEW_CREATED;

        // Top-down, so a container view hears onFragmentViewCreated before any of its children.
        traverseViewTree(view(), true, mProcessor_onViewCreated, null);
    }

    private ViewUtil.ITraverseViewTreeProcessor mProcessor_onViewCreated = new ViewUtil.ITraverseViewTreeProcessor() {

        @Override
        public void processTraversedView(View view, Object env) {
            if (view instanceof UiAppDef.IFragmentEvtListener) {
                ((UiAppDef.IFragmentEvtListener) view).onFragmentViewCreated(BaseFragment.this);
            }
        }
    };

    /**
     * True from onDestroyView until onViewCreated or onDestroy. It lets view() still return the
     * root view after mStat has dropped below a view-holding stat.
     */
    private boolean mIsViewDestroyedStat;

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogEx.d(tag(), "hit: " + this.getClass().getSimpleName());

        // mStat is lowered first, so listeners see the fragment as no longer holding a view.
        mStat = UiAppDef.FragmentStat.VIEW_CREATED.prevStat();

        // A second onDestroyView without an onViewCreated in between fails this assertion.
        AssertEx.logic(!mIsViewDestroyedStat);
        // This has to be set before view() on the next line; otherwise view()'s assertion would
        // fail, because mStat no longer reports a view.
        mIsViewDestroyedStat = true;

        traverseViewTree(view(), false, mProcessor_onDestroyView, null);
    }

    private ViewUtil.ITraverseViewTreeProcessor mProcessor_onDestroyView = new ViewUtil.ITraverseViewTreeProcessor() {

        @Override
        public void processTraversedView(View view, Object env) {
            if (view instanceof UiAppDef.IFragmentEvtListener) {
                ((UiAppDef.IFragmentEvtListener) view).onFragmentDestroyView(BaseFragment.this);
            }
        }
    };

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        LogEx.d(tag(), "hit: " + this.getClass().getSimpleName());

        mStat = UiAppDef.FragmentStat.RESUMED;
        traverseViewTree(view(), true, mProcessor_onResume, null);
    }

    private ViewUtil.ITraverseViewTreeProcessor mProcessor_onResume = new ViewUtil.ITraverseViewTreeProcessor() {

        @Override
        public void processTraversedView(View view, Object env) {
            if (view instanceof UiAppDef.IFragmentEvtListener) {
                ((UiAppDef.IFragmentEvtListener) view).onFragmentResume(BaseFragment.this);
            }
        }
    };

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        LogEx.d(tag(), "hit: " + this.getClass().getSimpleName());

        mStat = UiAppDef.FragmentStat.RESUMED.prevStat();
        traverseViewTree(view(), false, mProcessor_onPause, null);
    }

    private ViewUtil.ITraverseViewTreeProcessor mProcessor_onPause = new ViewUtil.ITraverseViewTreeProcessor() {

        @Override
        public void processTraversedView(View view, Object env) {
            if (view instanceof UiAppDef.IFragmentEvtListener) {
                ((UiAppDef.IFragmentEvtListener) view).onFragmentPause(BaseFragment.this);
            }
        }
    };

    /**
     * Backward call of {@link Activity#onSaveInstanceState(Bundle)}
     */
    public void onSaveStateToActivity(@NonNull Bundle bundle) {
        LogEx.d(tag(), "hit: " + this.getClass().getSimpleName() + ", stat: " + stat());
        // A fragment without a view contributes nothing. The bundle is shared by every fragment in
        // the activity.
        if (stat().haveView()) {
            traverseViewTree(view(), true, mProcessor_onSaveState, bundle);
        }
    }

    private ViewUtil.ITraverseViewTreeProcessor mProcessor_onSaveState = new ViewUtil.ITraverseViewTreeProcessor() {

        @Override
        public void processTraversedView(View view, Object env) {
            // Only views implementing the extended listener take part in state saving; plain
            // IFragmentEvtListener views are skipped.
            if (view instanceof UiAppDef.IFragmentEvtListenerEx) {
                Bundle bundle = (Bundle) env;
                AssertEx.logic(null != bundle);
                ((UiAppDef.IFragmentEvtListenerEx) view).onFragmentSaveStateToActivity(BaseFragment.this, bundle);
            }
        }
    };

    /**
     * Traverse the view and all the sub views under it, in top-down or
     * bottom-up manner.
     */
    private void traverseViewTree(View view, boolean topDown, ViewUtil.ITraverseViewTreeProcessor processor, Object env) {
        AssertEx.logic(null != view);
        AssertEx.logic(null != processor);

        if (topDown) {
            processor.processTraversedView(view, env);
        }

        if (view instanceof ViewGroup) {
            traverseViewTree_recur((ViewGroup) view, topDown, processor, env);
        }

        if (!topDown) {
            processor.processTraversedView(view, env);
        }
    }

    private void traverseViewTree_recur(ViewGroup viewGroup, boolean topDown, ViewUtil.ITraverseViewTreeProcessor processor, Object env) {
        AssertEx.logic(null != viewGroup);
        AssertEx.logic(null != processor);

        if (topDown) {
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View view = viewGroup.getChildAt(i);
                // A tagged child is the root of a nested fragment, which notifies its own views
                // from its own callbacks.
                if (!isRootView(view)) {
                    processor.processTraversedView(view, env);
                    if (view instanceof ViewGroup) {
                        traverseViewTree_recur((ViewGroup) view, topDown, processor, env);
                    }
                }
            }
        } else {
            for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
                View view = viewGroup.getChildAt(i);
                if (!isRootView(view)) {
                    if (view instanceof ViewGroup) {
                        traverseViewTree_recur((ViewGroup) view, topDown, processor, env);
                    }
                    processor.processTraversedView(view, env);
                }
            }
        }
    }

    private static void setRootViewFlag(View view) {
        AssertEx.logic(null != view);
        view.setTag(R.id.viewtag_fragment_rootview, true);
    }

    private static boolean isRootView(View view) {
        AssertEx.logic(null != view);
        // Comparing references works because setTag(true) autoboxes to the cached Boolean.TRUE.
        return (Boolean.TRUE == view.getTag(R.id.viewtag_fragment_rootview));
    }

    /**
     * Returns the fragment root view, checking that it carries the root view
     * flag set in {@link BaseFragment#onViewCreated(View, Bundle)}.
     */
    @CallSuper
    @Override
    public @Nullable
    View getView() {
        View view = super.getView();
        if (null != view) {
            // A root view without the flag means onViewCreated of this class did not run for it.
            AssertEx.logic("invalid root view flag: " + getClass(), isRootView(view));
        }
        return view;
    }

    public @NonNull
    UiAppDef.FragmentStat stat() {
        return mStat;
    }

    public @NonNull
    BaseActivity activity() {
        // The cast assumes the host activity extends BaseActivity.
        AssertEx.logic("did't have activity at stat: " + stat(), mStat.isActivityAttached());
        return (BaseActivity) getActivity();
    }

    public @NonNull
    <T extends View> T view(Class<T> cls) {
        // Example: during onDestroyView, mStat is below a view-holding stat but
        // mIsViewDestroyedStat is true, so access is still allowed. cls.cast throws
        // ClassCastException if the root view is not of the requested type.
        AssertEx.logic("did't have view at stat: " + stat(), stat().haveView() || mIsViewDestroyedStat);
        View v = getView();
        AssertEx.logic(null != v);
        return cls.cast(v);
    }

    public @NonNull
    View view() {
        return view(View.class);
    }

    /**
     * The search starts with this fragment and walks up through parent fragments, so a
     * PageFragment returns itself. A titlebar fragment nested in a page returns that page.
     */
    public @NonNull
    <T extends PageFragment> T page(Class<T> cls) {
        Fragment maybePage = this;
        T page = null;
        while (null != maybePage) {
            if (cls.isAssignableFrom(maybePage.getClass())) {
                page = cls.cast(maybePage);
                break;
            }
            maybePage = maybePage.getParentFragment();
        }
        AssertEx.logic("find page fragment failed for " + getClass(), null != page);
        return page;
    }

    public @NonNull
    PageFragment page() {
        return page(PageFragment.class);
    }

    /**
     * With true, the call is allowed only before the fragment is created, and a missing bundle is
     * created and attached with setArguments, so writes persist. With false, a missing bundle is
     * replaced by a detached empty Bundle, so writes to it are lost. That suits read-only use.
     */
    public @NonNull
    Bundle getArgumentsEx(boolean needRuntimeArgsBundleExist) {
        Bundle args = null;

        if (needRuntimeArgsBundleExist) {
            AssertEx.logic("cannot access at runtime stat: " + mStat, !mStat.isCreated());

            args = getArguments();
            if (null == args) {
                // install the arguments bundle lazily
                args = new Bundle();
                setArguments(args);
            }

        } else {
            args = getArguments();
            if (null == args) {
                args = new Bundle();
            }
        }

        return args;
    }

    /**
     * Return true to indicate the back press was handled and no further
     * action is required.
     */
    public boolean onBackPressed() {
        return false;
    }
}
