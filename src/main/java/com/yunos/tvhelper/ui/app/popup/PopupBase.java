/*
 * Base for popups shown over an activity, run as a small state machine: IDLE until prepare builds
 * the content inside a PopupWrapperView and configures the PopupWindow (READY), SHOW while
 * displayed, and back to READY when the window's dismiss listener runs. Callers set the activity
 * with setCaller, call prepare, then showAsPopup or showAsDropdown, and close with dismissIf,
 * whose parameter reaches the subclass in onPopupDismissedIf. Subclasses supply the single content
 * view and may hook show and dismiss. closeObj drops the activity and returns to IDLE.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupDismissParam;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupOpt;
import com.yunos.tvhelper.ui.app.popup.PopupDef.PopupStat;

public abstract class PopupBase {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Resets to IDLE and forgets the activity without calling the PopupWindow, so a later
     * setCaller and prepare can reuse this object.
     */
    public void closeObj() {
        mCaller = null;
        mStat = PopupStat.IDLE;
    }

    public void setCaller(Activity caller) {
        AssertEx.logic(caller != null);
        // The activity can only be changed in IDLE, that is before prepare or after closeObj.
        AssertEx.logic("unexpected stat " + mStat, PopupStat.IDLE == mStat);
        mCaller = caller;
    }

    @SuppressLint("InflateParams")
    public void prepare(PopupOpt opt) {
        AssertEx.logic("unexpected stat " + mStat, PopupStat.IDLE == mStat);
        AssertEx.logic(opt != null);

        mOpt = opt;

        final LayoutInflater inflater = LayoutInflater.from(mCaller);
        final PopupWrapperView prt = new PopupWrapperView(mCaller);
        // createContentView must add exactly one child to the wrapper. That child becomes
        // mContentView, which view() later casts.
        createContentView(inflater, prt);

        AssertEx.logic("popup root view should have one and only one child", 1 == prt.getChildCount());
        mContentView = prt.getChildAt(0);

        // Outside-tap and back-key cancellation is wired only when the options ask for it. Without
        // the listener, the wrapper leaves touches and keys to its children.
        if (mOpt.mCloseOnTouchOutside) {
            prt.setCancelEventListener(mCancelEventListener);
        }

        // set background
        if (mOpt.mNeedMask) {
            prt.setBackgroundResource(R.drawable.mask_bg);
        }

        // On devices that report the manufacturer "meizu", a fresh PopupWindow is built around the
        // wrapper and replaces the field's initial instance. On other devices the existing window
        // just takes the wrapper as its content.
        if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            mPW = new PopupWindow(prt);
        } else {
            mPW.setContentView(prt);
        }

        mPW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // This listener is the only thing that moves SHOW back to READY, so it must be installed
        // before any show.
        mPW.setOnDismissListener(mPopupDismissListener);
        mPW.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPW.setFocusable(true);
        mPW.setTouchable(true);

        // READY is set before onContentViewCreated runs, so canShow() already returns true inside
        // that hook.
        mStat = PopupStat.READY;

        onContentViewCreated(inflater, mContentView);
    }

    public void prepare() {
        prepare(new PopupOpt());
    }

    private PopupDef.PopupOpt mOpt;

    public void showAsPopup() {
        LogEx.i(tag(), "hit");

        boolean toShow = true;

        if (mStat != PopupStat.READY) {
            toShow = false;
            LogEx.w(tag(), "unexpected stat " + mStat);
        } else if (!checkWindowTokenAvailable()) {
            toShow = false;
            LogEx.e(tag(), "check token failed");
        }

        if (toShow) {
            mStat = PopupStat.SHOW;

            mPW.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

            // An mAnimStyle of -1 selects the DefaultDialog style, and any other value is passed
            // through unchanged.
            if (-1 == mOpt.mAnimStyle) {
                mPW.setAnimationStyle(R.style.DefaultDialog);
            } else {
                mPW.setAnimationStyle(mOpt.mAnimStyle);
            }

            // The popup is centred on the decor view with zero offsets. Because the height was set
            // to MATCH_PARENT above, the wrapper, and its mask if any, covers the activity.
            mPW.showAtLocation(mCaller.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            onPopupShow();
        }
    }

    public void showAsDropdown(View anchor, int yoff) {
        AssertEx.logic(anchor != null);

        LogEx.i(tag(), "hit, anchor view: " + ViewUtil.easyViewStr(anchor));

        boolean toShow = true;

        if (mStat != PopupStat.READY) {
            toShow = false;
            LogEx.w(tag(), "unexpected stat " + mStat);
        } else if (!checkWindowTokenAvailable()) {
            toShow = false;
            LogEx.e(tag(), "check token failed");
        }

        if (toShow) {
            mStat = PopupStat.SHOW;

            // The height is capped at the space PopupWindow reports as available below the anchor
            // after the yoff shift.
            mPW.setHeight(mPW.getMaxAvailableHeight(anchor, yoff));
            mPW.setAnimationStyle(mOpt.mAnimStyle);
            mPW.showAsDropDown(anchor, 0, yoff);

            onPopupShow();
        }
    }

    /**
     * Closing without a reason reports the dismissal as cancelled.
     */
    public void dismissIf() {
        dismissIf(PopupDef.PopupDismissParam.createCancelled());
    }

    public void dismissIf(PopupDef.PopupDismissParam param) {
        AssertEx.logic(param != null);

        boolean doDismiss = true;

        // Calls made outside SHOW do nothing, so a second dismissal after the popup has closed is
        // ignored.
        if (mStat != PopupStat.SHOW) {
            doDismiss = false;
            LogEx.i(tag(), "unexpected stat " + mStat + ", cancel");
        }

        if (doDismiss) {
            LogEx.i(tag(), "param: " + param);

            // Only one dismissal may be pending at a time. The dismiss listener clears this
            // parameter when it runs.
            AssertEx.logic(null == mDismissParam);
            mDismissParam = param;

            // Without a window token, PopupWindow.dismiss is skipped and the listener is called
            // directly, so the state still returns to READY and the subclass still gets
            // onPopupDismissedIf.
            if (checkWindowTokenAvailable()) {
                mPW.dismiss();
            } else {
                mPopupDismissListener.onDismiss();
            }
        }
    }

    abstract protected View createContentView(LayoutInflater inflater, ViewGroup root);

    abstract protected void onContentViewCreated(LayoutInflater inflater, View root);

    protected void onPopupShow() {
    }

    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
    }

    public Activity caller() {
        AssertEx.logic(null != mCaller);
        return mCaller;
    }

    @NonNull
    public <T extends View> T view(Class<T> cls) {
        // The assertion requires prepare to have run. Class.cast throws ClassCastException when
        // the content view is not a T.
        AssertEx.logic("have no content view", null != mContentView);
        return cls.cast(mContentView);
    }

    @NonNull
    public View view() {
        return view(View.class);
    }

    @NonNull
    public View rootView() {
        // Returns the PopupWrapperView installed by prepare, not the subclass's content view.
        return mPW.getContentView();
    }

    public PopupDef.PopupStat getPopupStat() {
        return mStat;
    }

    public PopupWindow getPopuWindow() {
        return mPW;
    }

    public boolean canShow() {

        return PopupDef.PopupStat.READY == getPopupStat();
    }

    /**
     * The do/while(false) lets each check break out with the first failure reason. The check
     * succeeds only when no reason was recorded, and a failure is logged with the calling site.
     */
    private boolean checkWindowTokenAvailable() {
        String failed = null;

        do {
            Window win = mCaller.getWindow();

            if (null == win) {
                failed = "no window";
                break;
            }

            View dv = win.getDecorView();

            if (null == dv) {
                failed = "no decor view";
                break;
            }

            if (null == dv.getWindowToken()) {
                failed = "get window token failed";
                break;
            }

        } while (false);

        if (!StrUtil.isValidStr(failed)) {
            return true;
        } else {
            LogEx.e(tag(), "activity: " + mCaller.getClass().getSimpleName() + ", reason: [" + failed + "], caller: " + LogEx.getCaller());
            return false;
        }
    }

    protected Activity mCaller;
    private PopupWindow mPW = new PopupWindow();
    private PopupDef.PopupStat mStat = PopupDef.PopupStat.IDLE;
    private PopupDef.PopupDismissParam mDismissParam;
    private View mContentView;
    /**
     * Runs both when the PopupWindow closes itself and when dismissIf calls it directly. A close
     * that dismissIf did not start has no parameter and is reported as cancelled. The state is
     * reset before the hook, so the subclass may show again from inside onPopupDismissedIf.
     */
    private PopupWindow.OnDismissListener mPopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (null == mDismissParam) { // fail safe
                mDismissParam = PopupDismissParam.createCancelled();
            }

            PopupDismissParam param = mDismissParam;
            mDismissParam = null;
            mStat = PopupStat.READY;
            onPopupDismissedIf(param);
        }
    };

    /**
     * The wrapper's cancel events, from an outside tap or a back key, go through dismissIf and are
     * therefore reported as cancelled.
     */
    private PopupDef.IPopupCancelEvtListener mCancelEventListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            LogEx.i(tag(), "hit");
            PopupBase.this.dismissIf();
        }
    };
}
