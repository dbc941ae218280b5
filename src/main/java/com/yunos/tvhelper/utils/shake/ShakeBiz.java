/*
 * One-shot shake detection: enable registers the shake sensor with the stored callback and a
 * config whose shakeNeedTimes is 2, and the callback disables detection before calling the
 * listener once. Each further shake needs a new enable, and enable asserts if called while still
 * enabled.
 */
package com.yunos.tvhelper.utils.shake;

import com.taobao.android.shake.api.ShakeSensor;
import com.taobao.android.shake.api.ShakeSensor.OnShakeCallback;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.shake.ShakeDef.IOnShakeListener;

public class ShakeBiz {

    private static ShakeBiz mInst;

    private ShakeSensor.Config mShakeCfg = new ShakeSensor.Config();
    /**
     * Called by the sensor when it reports a shake; forwards to notifyShake.
     */
    private OnShakeCallback mShakeCb = new OnShakeCallback() {

        @Override
        public void onShake() {
            LogEx.i(tag(), "hit");
            notifyShake();
        }
    };

    private IOnShakeListener mShakeListener;
    private boolean mIsEnabled;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ShakeBiz();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            ShakeBiz inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static ShakeBiz getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private void closeObj() {

    }

    private ShakeBiz() {
        mShakeCfg.shakeNeedTimes = 2;
    }

    public void enable(IOnShakeListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated enabled", !mIsEnabled);
        mIsEnabled = true;
        mShakeListener = listener;

        ShakeSensor.shareInstance().registerService(LegoApp.ctx(), mShakeCb, mShakeCfg);
        ShakeSensor.shareInstance().requestDetection();

    }

    public void disableIf() {
        // Unregisters unconditionally, without checking mIsEnabled.
        ShakeSensor.shareInstance().unregisterService();
        mShakeListener = null;
        mIsEnabled = false;
    }

    private void notifyShake() {
        AssertEx.logic(null != mShakeListener);
        LogEx.i(tag(), "hit");

        // The listener is copied and detection stopped first, so onShaking can call enable again
        // without tripping the duplicate assertion.
        IOnShakeListener listener = mShakeListener;
        disableIf();

        listener.onShaking();
    }
}
